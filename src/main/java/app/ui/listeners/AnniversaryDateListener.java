/*
 * Handles the date picked in an anniversary date picker and applies it to one of two screens,
 * chosen by kind: 0 targets a ProfileActivity, any other value a HomeFragment held in owner. In
 * both paths the picked day becomes a GregorianCalendar kept on the screen. It is shown formatted
 * in a date field, and its millisecond value is written to the user and saved through the screen's
 * DataStore. The home path also needs a connection, refreshes the anniversary display and pushes
 * the value to the signed-in user's Firestore document.
 */
package app.ui.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.chat.HomeFragment;
import app.store.DataStore;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.alravio.withu.R;
import com.alravio.withu.model.User;
import com.alravio.withu.modules.customviews.CustomTextInputEditText;
import com.alravio.withu.modules.customviews.CustomTextView;
import com.alravio.withu.ui.activities.ProfileActivity;
import dates.DateUtils2;
import ids.ResourceIds;
import network.NetworkMonitor;
import runtime.Checks;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * owner is cast according to kind, so a kind that does not match the owner's actual type fails
 * with ClassCastException when a date is set.
 */
public final class AnniversaryDateListener implements DatePickerDialog.OnDateSetListener {
    public final int kind;
    public final Object owner;

    public AnniversaryDateListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        int kind = this.kind;
        Object obj = this.owner;
        switch (kind) {
            case 0:
                Checks.checkNotNullParameter((ProfileActivity) obj, "this$0");
                ProfileActivity profileActivity = (ProfileActivity) obj;
                // DatePicker reports the month zero-based (January is 0), which is also what the
                // GregorianCalendar constructor expects, so it is passed unchanged; the time of
                // day is midnight in the default time zone.
                profileActivity.minCalendar = new GregorianCalendar(year, month, dayOfMonth);
                EditText editText = (CustomTextInputEditText) profileActivity.findCachedView(ResourceIds.tv_anni_date);
                Checks.checkNotNull(editText);
                Calendar calendar = profileActivity.minCalendar;
                Checks.checkNotNull(calendar);
                editText.setText(DateUtils2.formatDate(calendar.getTimeInMillis()));
                // Only the user's own profile is persisted; on another profile the date is shown
                // in the field but not stored.
                if (profileActivity.isOwnProfile) {
                    User user = profileActivity.user;
                    Checks.checkNotNull(user);
                    Calendar calendar2 = profileActivity.minCalendar;
                    Checks.checkNotNull(calendar2);
                    user.annidate = calendar2.getTimeInMillis();
                    DataStore dataStore = profileActivity.userRepository;
                    Checks.checkNotNull(dataStore);
                    dataStore.saveUser(profileActivity.user);
                    // The flag is raised only on this own-profile path, and only after saveUser
                    // has been called.
                    profileActivity.shouldUpdateEvents = true;
                }
                return;
            default:
                Checks.checkNotNullParameter((HomeFragment) obj, "this$0");
                // Without a connection nothing is stored or shown; the user only sees the
                // check_internet toast.
                if (NetworkMonitor.getInstance().isConnected()) {
                    HomeFragment homeFragment = (HomeFragment) obj;
                    homeFragment.calendar = new GregorianCalendar(year, month, dayOfMonth);
                    TextView textView = (CustomTextView) homeFragment.findCachedView(ResourceIds.tv_anni_date_input);
                    Checks.checkNotNull(textView);
                    Calendar calendar3 = homeFragment.calendar;
                    Checks.checkNotNull(calendar3);
                    textView.setText(DateUtils2.formatDate(calendar3.getTimeInMillis()));
                    User user2 = homeFragment.myUser;
                    Checks.checkNotNull(user2);
                    Calendar calendar4 = homeFragment.calendar;
                    Checks.checkNotNull(calendar4);
                    // The same millisecond value is stored on the user, saved locally, rendered by
                    // bindAnniversary and sent to Firestore, so all of them agree.
                    user2.setAnnidate(calendar4.getTimeInMillis());
                    DataStore dataStore2 = homeFragment.userRepository;
                    Checks.checkNotNull(dataStore2);
                    dataStore2.saveUser(homeFragment.myUser);
                    homeFragment.bindAnniversary();
                    CollectionReference collectionReference = homeFragment.usersCollection;
                    Checks.checkNotNull(collectionReference);
                    FirebaseUser firebaseUser = homeFragment.currentUser;
                    Checks.checkNotNull(firebaseUser);
                    // The document is keyed by the signed-in user's uid, and update changes only
                    // the anniversary field; as with any Firestore update, it fails if the
                    // document does not exist.
                    DocumentReference document = collectionReference.document(firebaseUser.getUid());
                    Calendar calendar5 = homeFragment.calendar;
                    Checks.checkNotNull(calendar5);
                    // DispatchSuccessListener with kind 1 runs only once the write succeeds; no
                    // failure listener is attached here.
                    document.update("anniversary", Long.valueOf(calendar5.getTimeInMillis())).addOnSuccessListener(
                            new DispatchSuccessListener(homeFragment, 1));
                    return;
                }
                Toast.makeText(((HomeFragment) obj).getActivity(), ((HomeFragment) obj).getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
