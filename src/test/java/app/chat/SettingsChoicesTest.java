/*
 * Drives the settings screen through Robolectric and checks that each choice reaches the place
 * that uses it. The choices covered are the enter-to-send switch in the chat input, the theme worn
 * by the restarted main and chat screens, bubble colours in their preview dialog, preferences
 * imported from a file, and photo quality. Before each test a signed-in, paired couple is set up,
 * so every screen opens as it would for a connected user, and a fresh settings activity is built.
 * Choices are written to AppPrefs as the dialogs are clicked, so screens built later in the same
 * test read them back.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.alravio.withu.R;
import com.alravio.withu.model.Content;
import com.alravio.withu.ui.activities.ChatActivity;
import com.alravio.withu.ui.activities.MainActivity;
import com.alravio.withu.ui.activities.SettingsActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.dialog.ChatBubbleDialog;
import app.dialog.GenericDialog;
import app.dialog.PhotoQualityDialog;
import app.store.DataStore;
import app.ui.AppPrefs;

/** Choices made on the settings screen, followed to the screens that use them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsChoicesTest {

    /**
     * Gives the import test a scratch directory that JUnit deletes after each test.
     */
    @Rule
    public TemporaryFolder files = new TemporaryFolder();

    private SettingsActivity settings;

    @Before
    public void openSettings() {
        // Runs first so the preferences, store and signed-in user exist before SettingsActivity
        // reads them during its setup.
        SignedInCouple.start();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Resolves colorPrimary through the given context's theme with references followed, so
     * value.data holds the final colour int; the tests tell one theme from another by comparing
     * these ints.
     */
    private static int primaryColour(android.content.Context themed) {
        TypedValue value = new TypedValue();
        themed.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    private static void pressEnter(View view) {
        // Key down and key up are both sent, as a real key press would send them, so the input
        // reacts whichever of the two events its listener acts on.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void withEnterSendsOnTheEnterKeySendsTheMessage() {
        // The settings screen saves the switch, and only a chat screen built after this click
        // reads it.
        settings.findViewById(R.id.switch_enter_send).performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        EditText input = chat.findViewById(R.id.et_message);

        input.setText("On my way");
        pressEnter(input);
        // An emptied field and a new last item in messages show the text was sent; the store
        // records that message as pending.
        assertEquals("", input.getText().toString());
        int shown = chat.messages.size();
        Content sent = chat.messages.get(shown - 1);
        assertEquals("On my way", sent.getContent());
        assertEquals("pending", DataStore.getInstance().getContentByKey(sent.getKey()).getStatus());

        pressEnter(input); // an empty field sends nothing
        assertEquals(shown, chat.messages.size());
    }

    @Test
    public void aChosenThemeIsWornByTheRestartedMainAndChatScreens() {
        settings.findViewById(R.id.ll_theme).performClick();
        GridView swatches = ShadowDialog.getLatestDialog().findViewById(R.id.grid_view);
        // Picks the swatch at position 3 with id 3, which the assertions below match to
        // AppPrefs.themeStyles[3].
        swatches.performItemClick(null, 3, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
        // Confirming does not recolour the open screens: it starts MainActivity, and that intent
        // is used to build the restarted main screen.
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        int swatch = primaryColour(new ContextThemeWrapper(settings, AppPrefs.themeStyles[3]));
        // Guards the check: if swatch 3 had the default primary colour, the equalities below would
        // pass even if the choice had no effect.
        assertTrue(swatch != primaryColour(new ContextThemeWrapper(settings, R.style.AppTheme)));
        assertEquals(swatch, primaryColour(Robolectric.buildActivity(MainActivity.class, restart).setup().get()));
        assertEquals(swatch, primaryColour(Robolectric.buildActivity(ChatActivity.class).setup().get()));

        settings.findViewById(R.id.ll_theme).performClick();
        // The dark button is expected to select themeStyles[16], so the next chat screen wears
        // that entry's primary colour.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dark).performClick();
        assertEquals(primaryColour(new ContextThemeWrapper(settings, AppPrefs.themeStyles[16])),
                primaryColour(Robolectric.buildActivity(ChatActivity.class).setup().get()));
    }

    @Test
    public void bubbleColoursArePreviewedAndSavedAndResetRestoresTheDefaults() {
        settings.findViewById(R.id.ll_chat_bubble_bg).performClick();
        ChatBubbleDialog dialog = (ChatBubbleDialog) ShadowDialog.getLatestDialog();

        // Clicks swatch 5 of the own-bubble palette and swatch 10 of the text palette; the
        // assertions tie them to the colour strings below.
        dialog.myBgPalette.row.getChildAt(5).performClick();
        dialog.chatTextPalette.row.getChildAt(10).performClick();
        // The preference is written on the swatch click itself, before the dialog closes.
        assertEquals("#f44336", AppPrefs.getStringPref("_BUBBLE_MY_BG_COLOUR"));
        // The drawable is fetched once and checked again after the reset, so the reset has to
        // recolour this same background object.
        GradientDrawable mine = (GradientDrawable) dialog.rightTextContainer.getBackground();
        assertEquals(Color.parseColor("#f44336"), mine.getColor().getDefaultColor());
        assertEquals(Color.parseColor("#2196f3"), dialog.rightMessageText.getCurrentTextColor());

        dialog.resetText.performClick();
        assertEquals(Color.WHITE, mine.getColor().getDefaultColor());
        assertEquals(Color.BLACK, dialog.leftMessageText.getCurrentTextColor());
    }

    @Test
    public void settingsAreImportedFromAPickedFile() throws Exception {
        settings.findViewById(R.id.ll_import_settings).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        File file = files.newFile("settings.txt");
        // Two valid key=value lines and one with no '=': the import still succeeds, so a line that
        // is not a setting is passed over rather than failing the whole file.
        Files.write(file.toPath(), "sort_order=2\nshow_notch=true\nnot a setting\n".getBytes());
        // The same pick request is answered with a file URI, as if a file picker had returned it.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(2, AppPrefs.getIntPref("sort_order"));
        assertTrue(AppPrefs.getBooleanPref("show_notch"));
        assertEquals(settings.getString(R.string.settings_imported_successfully), ShadowToast.getTextOfLatestToast());

        Files.write(file.toPath(), "nothing to import\n".getBytes()); // a file of the wrong kind
        // The file is rewritten and fed through the same request, and this time the no-entries
        // toast is expected.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(settings.getString(R.string.no_entries_for_importing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPickedPhotoQualityIsSavedAndIsTheOnlyOneChecked() {
        settings.findViewById(R.id.ll_photo_quality).performClick();
        PhotoQualityDialog dialog = (PhotoQualityDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.highRadio.isChecked()); // the default

        // One click both saves the choice and closes the dialog, as the last assertion checks.
        dialog.mediumRadio.performClick();
        assertEquals("medium", AppPrefs.getSelectedPhotoQuality());
        assertTrue(dialog.mediumRadio.isChecked());
        assertFalse("the old choice stays checked", dialog.highRadio.isChecked());
        assertFalse(dialog.isShowing());
    }
}
