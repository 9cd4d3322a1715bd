/*
 * Opens the chat screen and the main screen after a sign-in and checks that every listed image
 * view has a drawable.
 */
package app.chat;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.ImageView;

import com.alravio.withu.R;
import com.alravio.withu.ui.activities.ChatActivity;
import com.alravio.withu.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The icon buttons of the chat and main screens, whose images no code sets, draw something. */
@RunWith(RobolectricTestRunner.class)
public class IconsTest {

    private static void assertIcons(Activity screen, int... ids) {
        for (int id : ids) {
            // Uses each id's resource entry name as the failure message, so a missing icon names
            // its view. Every id passed in must belong to an ImageView, or the cast fails.
            assertNotNull(screen.getResources().getResourceEntryName(id),
                    ((ImageView) screen.findViewById(id)).getDrawable());
        }
    }

    @Test
    public void chatAndMainScreenButtonsShowAnIcon() {
        SignedInCouple.start();
        assertIcons(Robolectric.buildActivity(ChatActivity.class).setup().get(),
                R.id.iv_back, R.id.iv_menu, R.id.btn_emoji, R.id.btn_attach, R.id.btn_mic, R.id.btn_send,
                R.id.btn_camera, R.id.btn_document, R.id.btn_close_reveal);
        assertIcons(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.iv_menu, R.id.fab_chat);
    }
}
