/*
 * Ends a user's session through three independent static helpers, none of which calls another.
 * clearSession empties the "WithU_SharedPrefs" preferences and removes every stored User, Content,
 * Event, Note and Alert. signOutAll resets two app flags and signs out of Google Sign-In and
 * Firebase Auth. redirectToLogin opens the login screen as the only task on the back stack.
 */
package app.delete;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.alravio.withu.application.WITHU;
import com.alravio.withu.model.Alert;
import com.alravio.withu.model.Content;
import com.alravio.withu.model.Event;
import com.alravio.withu.model.Note;
import com.alravio.withu.model.User;
import com.alravio.withu.ui.activities.LoginActivity;

import app.store.DataStore;
import app.ui.AppPrefs;
import database.EntityBox;

import java.util.Objects;

public class SessionUtils {

    public static void clearSession() {
        SharedPreferences prefs = WITHU.getInstance().getSharedPreferences("WithU_SharedPrefs", Context.MODE_PRIVATE);
        // apply() writes asynchronously, so the in-memory preferences are cleared at once but the
        // disk write may finish later.
        prefs.edit().clear().apply();

        // This throws NullPointerException if getInstance() returns null, before the static
        // boxStore field is read.
        Objects.requireNonNull(DataStore.getInstance());
        EntityBox<User> userBox = DataStore.boxStore.getBox(User.class);
        EntityBox<Content> cBox = DataStore.boxStore.getBox(Content.class);
        EntityBox<Event> eBox = DataStore.boxStore.getBox(Event.class);
        EntityBox<Note> noteBox = DataStore.boxStore.getBox(Note.class);
        EntityBox<Alert> alrtBox = DataStore.boxStore.getBox(Alert.class);

        eBox.removeAll();
        noteBox.removeAll();
        userBox.removeAll();
        cBox.removeAll();
        alrtBox.removeAll();
    }

    public static void signOutAll(Context context) {
        AppPrefs.putBooleanPref("connection", false);
        AppPrefs.putBooleanPref("first_run_timeline", false);
        // The client is built with default sign-in plus email, and signOut() returns a Task that
        // is not awaited here.
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(context, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build());
        if (mGoogleSignInClient != null)
            mGoogleSignInClient.signOut();
        if (FirebaseAuth.getInstance() != null)
            FirebaseAuth.getInstance().signOut();
    }

    public static void redirectToLogin(AppCompatActivity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes the calling activity and everything else in its task,
        // so pressing back from login cannot reach signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
}
