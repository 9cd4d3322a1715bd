/*
 * Collects a link address and display text, and on OK inserts the link into the notepad's rich
 * editor by running its createLink script; the back icon just closes the dialog. The host passed
 * to the constructor must be a NotepadColorListener whose activity holds the editor, because
 * submitLink casts it to that type.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.alravio.withu.R;
import com.alravio.withu.modules.customviews.CustomEditText;
import com.alravio.withu.ui.activities.NotepadActivity;

import java.util.Objects;

import app.adapters.MediaHelpers;
import app.editor.WebViewController;
import app.ui.listeners.NotepadColorListener;

public class HyperlinkDialog extends Dialog {

    public CustomEditText addressInput, displayTextInput;

    public Context context;
    public NotepadHost host;

    public HyperlinkDialog(Context context, NotepadHost host) {
        super(context);
        this.context = context;
        this.host = host;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Objects.requireNonNull(inflater);
        View localView = inflater.inflate(R.layout.dialog_edit_hyperlink, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(localView);
        Objects.requireNonNull(getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        addressInput = localView.findViewById(R.id.et_address);
        displayTextInput = localView.findViewById(R.id.et_display_text);

        localView.findViewById(R.id.btn_ok).setOnClickListener(new HyperlinkOkListener(HyperlinkDialog.this));

        localView.findViewById(R.id.btn_ok).setOnClickListener(v -> submitLink(HyperlinkDialog.this));

        localView.findViewById(R.id.iv_back).setOnClickListener(v -> dismiss());
    }


    /**
     * Declares no methods; submitLink casts the host to NotepadColorListener to reach the
     * activity.
     */
    public interface NotepadHost {
    }

    /**
     * With a null host it does nothing, not even a toast. Both fields are trimmed and must be
     * non-empty; otherwise a toast asks for the link and the dialog stays open.
     */
    public static void submitLink(HyperlinkDialog that) {
        if (that.host != null) {
            String address = that.addressInput.getText().toString().trim();
            String displayText = that.displayTextInput.getText().toString().trim();
            if (address != null && !address.isEmpty() && displayText != null && !displayText.isEmpty()) {
                NotepadActivity activity = ((NotepadColorListener) that.host).activity;
                WebViewController editor = activity.richEditorAction;
                // Escape the user text so it stays inside the quoted script arguments
                String safeAddress = address.replace("\\", "\\\\").replace("'", "\\'");
                String safeDisplayText = displayText.replace("\\", "\\\\").replace("'", "\\'");
                // The script takes the display text first and the address second.
                editor.runScript("javascript:createLink('" + safeDisplayText + "','" + safeAddress + "')");
                that.dismiss();
            } else {
                MediaHelpers.showResourceToast(that.context, R.string.please_enter_hyperlink, that.context, 0);
            }
        }
    }
}
