/*
 * Acts on the choice made in an event's long-press menu: item 0 opens EditEventActivity with the
 * event passed as the "events" extra, and item 1 asks for confirmation and then removes the event
 * through the fragment.
 */
package app.chat;

import android.content.DialogInterface;
import android.content.Intent;

import com.alravio.withu.R;
import com.alravio.withu.model.Event;
import com.alravio.withu.ui.activities.EditEventActivity;

import app.dialog.GenericDialog;

public class EventOptionsListener implements DialogInterface.OnClickListener {

    public final Event event;
    public final EventsFragment eventsFragment;

    public EventOptionsListener(final EventsFragment eventsFragment, final Event event) {
        this.eventsFragment = eventsFragment;
        this.event = event;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Nothing starts when the host activity is gone or finishing, since both branches need it.
        if (eventsFragment.getActivity() == null || eventsFragment.getActivity().isFinishing())
            return;

        // which is the row index in the options adapter, whose labels run edit then delete.
        switch (which) {
            case 0:
                final Intent intent = new Intent(eventsFragment.getActivity(), EditEventActivity.class);
                intent.putExtra("events", event);
                eventsFragment.startActivity(intent);
                break;

            case 1:
                // The event is removed whenever onConfirm is called; isConfirmed is not looked at,
                // and cancelling does nothing.
                final GenericDialog genericDialog = new GenericDialog(eventsFragment.getActivity(), 2, new GenericDialog.GenericDialogListener() {
                    @Override
                    public void onConfirm(boolean isConfirmed) {
                        eventsFragment.removeEvent(event.getKey());
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                genericDialog.setIconForFlags(4);
                genericDialog.confirmText = eventsFragment.getString(R.string.delete);
                genericDialog.cancelText = eventsFragment.getString(R.string.cancel);
                genericDialog.message = eventsFragment.getString(R.string.want_to_delete_event);
                genericDialog.show();
                break;
        }
    }
}
