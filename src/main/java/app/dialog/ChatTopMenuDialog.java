/*
 * Shows a menu pinned to the top of the screen without dimming what lies behind it, and reports
 * which entry was tapped. The six menu rows and a blank filler view all share one onClick: the
 * filler only cancels, while a row passes its own view id to the ChatMenuListener and then
 * cancels. The icon font is loaded once and handed to FontUtils.applyTypeface with the whole menu
 * container.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.LinearLayoutCompat;

import app.callback.ChatMenuListener;
import app.ui.FontUtils;

import com.alravio.withu.R;

public class ChatTopMenuDialog extends Dialog implements View.OnClickListener {
    public ChatMenuListener listener;
    public LinearLayoutCompat menuContainer;
    public LinearLayoutCompat searchChatsLayout, viewDateLayout, mediaManagerLayout, changeBackgroundLayout, favouritesLayout,
            disappearMsgLayout;
    public View blankSpaceView;

    public ChatTopMenuDialog(Context context, ChatMenuListener listener) {
        super(context);

        this.listener = listener;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_chat_top_menu, null);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);

        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            window.setGravity(Gravity.TOP);
            // A transparent window background and zero dim keep the screen behind visible, so the
            // blank space view serves as the tap-outside area.
            window.setBackgroundDrawableResource(android.R.color.transparent);

            window.setDimAmount(0.0f);

        }

        menuContainer = layout.findViewById(R.id.ll_menu_container);

        searchChatsLayout = layout.findViewById(R.id.search_chats);
        viewDateLayout = layout.findViewById(R.id.view_date);
        mediaManagerLayout = layout.findViewById(R.id.ll_media_manager);
        changeBackgroundLayout = layout.findViewById(R.id.change_background);
        favouritesLayout = layout.findViewById(R.id.favourites);
        disappearMsgLayout = layout.findViewById(R.id.dissappear_msg);
        blankSpaceView = layout.findViewById(R.id.blank_space);

        searchChatsLayout.setOnClickListener(this);
        viewDateLayout.setOnClickListener(this);
        mediaManagerLayout.setOnClickListener(this);
        changeBackgroundLayout.setOnClickListener(this);
        favouritesLayout.setOnClickListener(this);
        disappearMsgLayout.setOnClickListener(this);
        blankSpaceView.setOnClickListener(this);


        Typeface tf = FontUtils.loadTypeface(context, "fonts/fontawesome-webfont.ttf");

        FontUtils.applyTypeface(menuContainer, tf);

    }

    @Override
    public void onClick(View v) {
        // A tap on the blank area cancels without telling the listener. A row tap forwards
        // v.getId(), so the listener has to match on the same layout ids, for example
        // R.id.search_chats; with a null listener a row tap does nothing and the menu stays open.
        if(v.getId() == R.id.blank_space){
            cancel();
        }
        else if(listener != null){
            listener.onMenuItemClick(v.getId());
            cancel();
        }
    }
}
