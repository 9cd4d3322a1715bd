/*
 * Lets the user pick bubble text and background colours while watching a two-message chat preview.
 * The constructor inflates the layout, gives each of the three ColorPaletteView instances a
 * listener object that saves one AppPrefs value and then calls applyColours, and fills the preview
 * with sample text and times. applyColours is the one repaint path: it reads the stored colours
 * and pushes them onto the left ("your") bubble, the right ("my") bubble and their texts. Reset
 * writes default values and repaints through the same method, while close and done only dismiss.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;

import app.emoticon.DefaultEmoticonProvider;
import app.ui.AppPrefs;
import app.ui.FontUtils;
import dates.DateUtils2;

import com.alravio.withu.R;
import com.alravio.withu.helper.FlexBoxLayout;
import com.alravio.withu.modules.customviews.CustomTextView;
import com.alravio.withu.modules.emoticongifkeyboard.widget.EmoticonTextView;
import com.alravio.withu.modules.widget.ColorPaletteView;

public class ChatBubbleDialog extends Dialog implements View.OnClickListener {
    public Context context;
    public AppCompatImageButton closeButton;
    public AppCompatButton doneButton;
    public CustomTextView resetText;
    public CustomTextView statusText;
    public FlexBoxLayout leftTextContainer;
    public FlexBoxLayout rightTextContainer;
    public ColorPaletteView chatTextPalette, myBgPalette, yourBgPalette;
    public CustomTextView leftTimeText, rightTimeText;
    public EmoticonTextView leftMessageText, rightMessageText;



    /**
     * Theme colour resolved from R.attr.base_color in the constructor; it tints the status icon
     * text.
     */
    public int baseColour;
    public ChatBubbleDialog(Context context) {
        super(context);

        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater the constructor returns here, before any view is looked up, so every
        // view field stays null.
        if (inflater == null) return;

        View layout = inflater.inflate(R.layout.dialog_chat_bubble, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);

        Window window = getWindow();
        if (window != null) {
            // Full screen width, with height wrapping the inflated content.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            wlp.x = 100;
            wlp.y = 100;
        }

        /** Get the buttons */
        doneButton = layout.findViewById(R.id.btn_done);
        closeButton = layout.findViewById(R.id.btn_close);

        leftTextContainer = layout.findViewById(R.id.flex_left_text_container);
        rightTextContainer = layout.findViewById(R.id.flex_right_text_container);

        chatTextPalette = layout.findViewById(R.id.chat_text_cpv);
        myBgPalette = layout.findViewById(R.id.my_cbg_cpv);
        yourBgPalette = layout.findViewById(R.id.your_cbg_cpv);


        leftTimeText = layout.findViewById(R.id.time_text_left);
        rightTimeText = layout.findViewById(R.id.time_text_right);
        leftMessageText = layout.findViewById(R.id.txt_msg_left);
        rightMessageText = layout.findViewById(R.id.txt_msg_right);
        resetText = layout.findViewById(R.id.tv_reset);

        statusText = layout.findViewById(R.id.tv_status_right);
        // The status view shows a string resource meant to be drawn in this icon font, so the
        // typeface is set on it before its text is assigned below.
        Typeface tf = FontUtils.loadTypeface(this.context, "fonts/fontawesome-webfont.ttf");
        statusText.setTypeface(tf);


        resetText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        // Each palette gets its own listener holding this dialog; the listener stores the picked
        // hex string under one AppPrefs key and then calls applyColours.
        chatTextPalette.setOnColorChangeListener(new TextColourListener(this));
        myBgPalette.setOnColorChangeListener(new BubbleMyBgListener(this));
        yourBgPalette.setOnColorChangeListener(new BubbleYourBgListener(this));


        // Resolve the theme's base colour
        TypedValue typedValue = new TypedValue();
        // Passing true resolves references, so when the attribute points at a colour resource,
        // typedValue.data holds the final ARGB value rather than a resource id.
        this.context.getTheme().resolveAttribute(R.attr.base_color, typedValue, true);
        baseColour = typedValue.data;

        // The left sample time is 10000 ms (ten seconds) before the right one, so the two preview
        // times differ and the left message is the earlier.
        leftTimeText.setText(DateUtils2.formatTime(System.currentTimeMillis() - 10000L));
        rightTimeText.setText(DateUtils2.formatTime(System.currentTimeMillis()));

        statusText.setText(this.context.getResources().getString(R.string.fill_heart));
        statusText.setTextColor(ColorStateList.valueOf(baseColour));

        // The provider is set before setText, so it is already in place when each sample string is
        // applied.
        rightMessageText.setEmoticonProvider(new DefaultEmoticonProvider());
        rightMessageText.setText(" Me \uD83D\uDE18\uD83D\uDE17\uD83D\uDE19");

        leftMessageText.setEmoticonProvider(new DefaultEmoticonProvider());
        leftMessageText.setText(" You \uD83D\uDC93\u2764\uFE0F\uD83D\uDC96");

    }

    /**
     * Repaints from AppPrefs: the left container takes the "_BUBBLE_YOUR_BG_COLOUR" value, the
     * right takes "_BUBBLE_MY_BG_COLOUR", and all four texts share AppPrefs.getBubbleTextColour.
     * Each stored string must be a form Color.parseColor accepts, such as "#ffffff" or
     * "#ff000000", or it throws IllegalArgumentException; the casts also require both container
     * backgrounds to be GradientDrawable. The palette listeners and reset call it right after
     * storing a value.
     */
    public final void applyColours(){
        // Apply the stored bubble colours to the preview
        ((GradientDrawable)leftTextContainer.getBackground()).setColor(Color.parseColor(AppPrefs.getStringPref("_BUBBLE_YOUR_BG_COLOUR")));

        ((GradientDrawable)rightTextContainer.getBackground()).setColor(Color.parseColor(AppPrefs.getStringPref("_BUBBLE_MY_BG_COLOUR")));

        rightTimeText.setTextColor(Color.parseColor(AppPrefs.getBubbleTextColour()));
        leftTimeText.setTextColor(Color.parseColor(AppPrefs.getBubbleTextColour()));

        rightMessageText.setTextColor(Color.parseColor(AppPrefs.getBubbleTextColour()));
        leftMessageText.setTextColor(Color.parseColor(AppPrefs.getBubbleTextColour()));
    }
    /**
     * Closes the dialog on close or done, restores the default colours on reset.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_close:
            // Close and done behave the same: every palette pick was saved when it was made, so
            // dismissing leaves nothing more to store.
            case R.id.btn_done:{
                dismiss();
                break;
            }
            // Writes the defaults (black text, white backgrounds on both sides) and repaints at
            // once, so the preview matches what is stored without reopening the dialog.
            case R.id.tv_reset:{
                AppPrefs.putStringPref("_BUBBLE_TEXT_COLOUR", "#000000");
                AppPrefs.putStringPref("_BUBBLE_MY_BG_COLOUR", "#ffffff");
                AppPrefs.putStringPref("_BUBBLE_YOUR_BG_COLOUR", "#ffffff");

                applyColours();
                break;
            }
        }
    }
}
