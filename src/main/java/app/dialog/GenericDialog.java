/*
 * Shows a full-screen, dimmed confirmation dialog with an optional animation, message, header and
 * custom button texts, and reports the choice to a GenericDialogListener. Callers construct it
 * with a flag value and a listener, set the public fields or call setIconForFlags, and then show
 * it. onCreate reads those fields once, when the dialog is first created, so later changes do not
 * reach the views. Confirm and cancel notify the listener and dismiss, while the
 * delete-for-everyone button first checks both partners' subscriptions in DataStore.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.snackbar.Snackbar;
import com.alravio.withu.R;
import com.alravio.withu.modules.customviews.CustomTextView;
import com.alravio.withu.ui.activities.PlanActivity;

import app.store.DataStore;
import app.util.FlagUtils;

public class GenericDialog extends Dialog implements View.OnClickListener {
    //Listener for confirm and cancel event
    public interface GenericDialogListener {
        //callback on confirm event
        public void onConfirm(boolean isDeleteAll);

        //callback on cancel event
        public void onCancel();
    }

    /**
     * Used to read strings and to start PlanActivity.
     */
    public Context context = null;

    public CardView cardContainer;

    //listener to handle confirm and cancel events
    public GenericDialogListener listener = null;


    /**
     * Holds the constructor's type value; onCreate hides the cancel button when hasFlag(flags, 1)
     * passes.
     */
    public int flags = 0;

    public LinearLayout messageContainer = null;

    public LottieAnimationView progressAnimation = null;

    public CustomTextView messageText = null, headerText = null;

    public AppCompatButton confirmButton = null, deleteEveryoneButton = null, cancelButton = null;

    /**
     * The Lottie raw resource played on creation; -1 leaves the animation view hidden.
     */
    public int iconRes = R.raw.love_hearts;

    /**
     * A null value keeps whatever the layout defines for that view.
     */
    public String message = null, header = null, confirmText = null, cancelText = null;

    /**
     * Both default to true; false makes the animation view or the message container INVISIBLE, so
     * it keeps its space.
     */
    public boolean showAnimation = true, showMessage = true;

    /**
     * Constructor.
     *
     * @param context  the related context
     * @param type     the type of dialog box which is to be displayed
     * @param listener listener for events
     */
    public GenericDialog(@NonNull Context context, int type, GenericDialogListener listener) {
        super(context);
        this.context = context;
        this.flags = type;
        this.listener = listener;
    }

    /**
     * The tests run from 4 down to 1 and the first one that passes decides, so a value that
     * matches both 4 and 2 gets the delete animation, and no match falls back to love_hearts.
     * Returns this so it can be chained before show().
     */
    public GenericDialog setIconForFlags(int flagsIcon){
        if(FlagUtils.hasFlag(flagsIcon, 4)){
            iconRes = R.raw.delete;
        }else if(FlagUtils.hasFlag(flagsIcon, 2)){
            iconRes = R.raw.love_hearts;
        }else if(FlagUtils.hasFlag(flagsIcon, 1)){
            iconRes = R.raw.info;
        }else{
            iconRes = R.raw.love_hearts;
        }

        return this;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_confirm:
                // With no listener the dialog still dismisses.
                if (listener != null) listener.onConfirm(false);
                dismiss();
                break;
            case R.id.bt_cancel:
                if (listener != null) listener.onCancel();
                dismiss();
                break;
            case R.id.bt_delete_everyone:
                    DataStore dataStore = DataStore.getInstance();
                    // Without the user's own subscription it opens PlanActivity; with it but
                    // without the partner's, a snackbar explains. In both cases the dialog stays
                    // open, and only when both are subscribed does onConfirm(true) fire.
                    if(dataStore.isMineSubscribed()) {
                        if (dataStore.isPartnerSubscribed()) {
                            if (listener != null) listener.onConfirm(true);
                            dismiss();
                        } else {
                            Snackbar.make(cardContainer, context.getString(R.string.upgrade_WithU_plus_partner), Snackbar.LENGTH_LONG).show();
                        }
                    }else{
                        context.startActivity(new Intent(context, PlanActivity.class));
                    }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_generic);
        // The transparent decor lets the card's own background show, and 0.5 dims what lies behind
        // it.
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        getWindow().setDimAmount(0.5f);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);


        messageContainer = (LinearLayout) findViewById(R.id.message_container);
        progressAnimation = (LottieAnimationView) findViewById(R.id.progressBar);
        messageText = (CustomTextView) findViewById(R.id.dialog_msg_tv);
        headerText = (CustomTextView) findViewById(R.id.tv_header);

        cardContainer = (CardView) findViewById(R.id.cv_container);

        LinearLayoutCompat deleteDialogLayout = (LinearLayoutCompat) findViewById(R.id.ll_delete);

        confirmButton = (AppCompatButton) findViewById(R.id.bt_confirm);
        deleteEveryoneButton = (AppCompatButton) findViewById(R.id.bt_delete_everyone);
        cancelButton = (AppCompatButton) findViewById(R.id.bt_cancel);

        // Hidden by default; it becomes visible only when showAnimation is true and iconRes is not
        // -1.
        progressAnimation.setVisibility(View.GONE);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        deleteEveryoneButton.setOnClickListener(this);

        //If animation is disabled
        if (!showAnimation) {
            // INVISIBLE replaces the GONE set above, so the animation's space stays reserved.
            progressAnimation.setVisibility(View.INVISIBLE);
        } else {
            if (iconRes != -1) {
                progressAnimation.setAnimation(iconRes);
                progressAnimation.setVisibility(View.VISIBLE);
            }
        }

        //If message is disabled
        if (!showMessage) {
            messageContainer.setVisibility(View.INVISIBLE);
        } else {
            // If showMessage is true but message is null, the container keeps the visibility given
            // in the layout.
            if (message != null) {
                messageText.setText(message);
                messageText.setVisibility(View.VISIBLE);
                messageContainer.setVisibility(View.VISIBLE);
            }
        }

        if (header != null) {
            headerText.setText(header);
            headerText.setVisibility(View.VISIBLE);
        }

        if (confirmText != null) {
            confirmButton.setText(confirmText);
        }

        if (cancelText != null) {
            cancelButton.setText(cancelText);
        }

        // Hides the cancel button but keeps its layout space.
        if(FlagUtils.hasFlag(flags, 1)){
            cancelButton.setVisibility(View.INVISIBLE);
        }

        // Taps outside do not close the dialog; the back key still cancels it, which calls neither
        // listener method.
        setCanceledOnTouchOutside(false);
    }
}
