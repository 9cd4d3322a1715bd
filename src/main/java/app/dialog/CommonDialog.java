/*
 * Shows a full-width message dialog with an image, a message and up to two buttons, and reports
 * the button choice to a ConnectionCallback. The constructor hides the title card, shows the image
 * from the given drawable resource, and only replaces layout text where the matching argument is
 * non-null. Either button notifies the listener, if one is set, and then dismisses the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import app.callback.ConnectionCallback;

import com.alravio.withu.R;
import com.alravio.withu.modules.customviews.CustomTextView;

public class CommonDialog extends Dialog implements View.OnClickListener {
    public CardView titleLayout;
    public CustomTextView titleText;
    public CustomTextView messageText;

    public AppCompatButton cancelButton, connectButton;
    public AppCompatImageView photoView;

    public ConnectionCallback listener;


    public CommonDialog(Context context, String title, int resource, String url, String message,
                        String btnConnect, String btnCancel,  ConnectionCallback listener) {
        super(context);

        this.listener = listener;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_common, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        titleText    = layout.findViewById(R.id.tv_title);
        messageText  = layout.findViewById(R.id.tv_message);

        cancelButton = layout.findViewById(R.id.bt_cancel);
        connectButton     = layout.findViewById(R.id.bt_connect);

        photoView = layout.findViewById(R.id.iv_photo);
        titleLayout = layout.findViewById(R.id.title_layout);



        connectButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The title card is hidden whatever title is passed.
        titleLayout.setVisibility(View.GONE);


        photoView.setVisibility(View.VISIBLE);
        photoView.setImageResource(resource);


        // A null message or null connect label keeps whatever text the layout defines.
        if(message != null)
            messageText.setText(message);

        if(btnConnect != null)
            connectButton.setText(btnConnect);

        // A null cancel label removes the cancel button with GONE, so it takes no space; otherwise
        // the label replaces its text.
        if(btnCancel == null)
            cancelButton.setVisibility(View.GONE);

        if(btnCancel != null)
            cancelButton.setText(btnCancel);
    }

    @Override
    public void onClick(View v) {
        // The listener runs before dismiss; with a null listener the tap still closes the dialog.
        switch (v.getId()){
            case R.id.bt_connect:
                if(listener != null)
                    listener.onConnect();
                dismiss();
                break;
            case R.id.bt_cancel:
                if(listener != null)
                    listener.onCancel();
                dismiss();
                break;
        }
    }
}
