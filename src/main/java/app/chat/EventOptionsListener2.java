/*
 * Acts on the entry picked from the options list TodayFragment shows when an event is
 * long-pressed. Position 0 (edit) opens EditEventActivity for the event, and position 1 (delete)
 * asks for confirmation before TodayFragment.deleteEvent removes it; the positions follow the
 * order of TodayFragment's optionLabels.
 */
package app.chat;

import android.content.DialogInterface;
import android.content.Intent;

import app.dialog.GenericDialog;

import com.alravio.withu.R;
import com.alravio.withu.model.Event;
import com.alravio.withu.ui.activities.EditEventActivity;

public class EventOptionsListener2 implements DialogInterface.OnClickListener {

    public final TodayFragment fragment;
    public final Event event;

    public EventOptionsListener2(TodayFragment fragment, Event event) {
        this.fragment = fragment;
        this.event = event;
    }

    @Override
    public void onClick(DialogInterface dialog, int option) {
        // Both branches need a live activity, one for the Intent and one for the dialog.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing())
            return;
        switch (option) {
            case 0:
                Intent intent = new Intent(fragment.getActivity(), EditEventActivity.class);
                intent.putExtra("events", event);
                // Request code 118 and the "events" extra are what TodayFragment.onActivityResult
                // looks for to take the edited event back.
                fragment.startActivityForResult(intent, 118);
                break;
            case 1:
                GenericDialog.GenericDialogListener deleteListener = new GenericDialog.GenericDialogListener() {
                    @Override
                    public void onConfirm(boolean checked) {
                        fragment.deleteEvent(event.getKey());
                    }

                    // Cancelling only closes the dialog and leaves the event as it is.
                    @Override
                    public void onCancel() {

                    }
                };
                GenericDialog dialog1 = new GenericDialog(fragment.getActivity(), 2, deleteListener);
                dialog1.setIconForFlags(4);
                dialog1.confirmText = fragment.getString(R.string.delete);
                dialog1.cancelText = fragment.getString(R.string.cancel);
                dialog1.message = fragment.getString(R.string.want_to_delete_event);
                dialog1.show();
                break;
        }
    }
}
