package com.alravio.withu.ui.activities;

import android.animation.ValueAnimator;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.alravio.withu.R;
import com.alravio.withu.model.Event;
import com.alravio.withu.modules.customviews.CustomEditText;
import com.alravio.withu.modules.customviews.CustomTextInputEditText;
import com.alravio.withu.modules.customviews.CustomTextView;

import app.adapters.IconSpinnerAdapter;
import app.delete.EventHandler;
import app.dialog.LoadingDialog;
import app.emoticon.CoupleHelper;
import app.emoticon.JsonUtils;
import app.emoticon.KeyboardUtils;
import app.emoticon.MediaFiles;
import network.NetworkMonitor;
import app.notify.PartnerNotifier;
import app.store.DataStore;
import app.ui.AppPrefs;
import app.ui.FontUtils;
import app.ui.FormValidator;
import app.ui.listeners.EditEventAnimationUpdateListener;
import app.ui.listeners.EditEventAnimatorListener;
import app.ui.listeners.EditEventAnimatorStartListener;
import app.ui.listeners.EditEventFailureListener;
import app.ui.listeners.EditEventSuccessListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

/*
 * Lets the user edit an existing event and export it to Google Calendar.
 */
public class EditEventActivity extends BaseActivity implements View.OnClickListener {

    public CustomTextInputEditText titleInput;
    public TextInputLayout titleLayout;
    public CustomEditText noteInput;
    public CustomTextView dateText;
    public CustomTextView timeText;
    public CardView exportCard;
    public CustomTextView dateButton;
    public CustomTextView timeButton;
    public Spinner typeSpinner;
    public Integer[] eventIcons;
    public LoadingDialog progressDialog;
    // Event type labels shown in the spinner
    public String[] eventTypes;
    public LinearLayoutCompat rootLayout;
    public CustomTextView headerTitle;
    public CollectionReference eventsCollection;
    public EventHandler helper;
    public Event event;

    // Header buttons
    public AppCompatImageView backButton;
    public CustomTextView accessText;
    public ProgressBar progressBar;
    public FrameLayout accessButton;

    // Validator for the form fields
    public FormValidator validator;
    public AppCompatActivity activity = this;
    public Handler handler;

    /* Date picker values kept for the lifetime of this activity so that a date chosen with the
    date picker is retained */
    public Calendar calendar;
    public int year;
    public int month;
    public int day;

    /* Time picker values kept for the lifetime of this activity so that a time chosen with the
    time picker is retained */
    public int hour;
    public int minute;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A value of -1 selects the default theme; otherwise it indexes themeStyles. Either way it
        // must be set before setContentView inflates the layout.
        int themeValue = AppPrefs.getIntPref("theme");
        if (themeValue == -1) {
            setTheme(R.style.AppTheme);
        }
        else {
            setTheme(AppPrefs.themeStyles[themeValue]);
        }
        setContentView(R.layout.activity_edit_event);

        // Reference all views
        titleLayout = findViewById(R.id.textInputLayoutTitle);
        titleInput = findViewById(R.id.textInputEditTextTitle);
        typeSpinner = findViewById(R.id.choose_type);
        dateButton = findViewById(R.id.insert_date);
        timeButton = findViewById(R.id.insert_time);
        rootLayout = findViewById(R.id.root_event_view);
        validator = new FormValidator(activity);
        noteInput = findViewById(R.id.textInputEditTextNote);
        dateText = findViewById(R.id.date_text);
        timeText = findViewById(R.id.time_text);
        exportCard = findViewById(R.id.g_export);
        accessButton = findViewById(R.id.access_button);
        accessText = findViewById(R.id.access_text);
        progressBar = findViewById(R.id.progress_bar);
        backButton = findViewById(R.id.back_button);
        headerTitle = findViewById(R.id.header_title);

        // Set Click Listeners
        dateButton.setOnClickListener(this);
        timeButton.setOnClickListener(this);
        accessButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Initialize resources
        DataStore.getInstance();
        progressDialog = new LoadingDialog(activity);
        progressDialog.setCancelable(false);

        // Each icon matches the label at the same index in event_types, and the spinner position
        // is stored as the event type, so both arrays must keep the same order.
        eventIcons = new Integer[]{R.string.birthday_icon, R.string.only_we_icon, R.string.kiss,
                R.string.only_we_icon, R.string.engagement_icon, R.string.border_heart};

        eventTypes = getResources().getStringArray(R.array.event_types);

        // Event handler
        helper = new EventHandler();

        // References to events collection
        eventsCollection = FirebaseFirestore.getInstance().collection("events");

        // Use FontAwesome for the icon text views
        Typeface iconFont = FontUtils.loadTypeface(activity, "fonts/fontawesome-webfont.ttf");
        dateText.setTypeface(iconFont);
        timeText.setTypeface(iconFont);

        // Set custom Spinner adapter
        IconSpinnerAdapter iconAdapter = new IconSpinnerAdapter(activity, eventTypes, eventIcons);
        typeSpinner.setAdapter(iconAdapter);

        // The event can arrive whole under "events" or as a Firestore key under "key"; with
        // neither, the screen closes.
        if (getIntent() != null) {
            // Get the event passed with the intent
            event = getIntent().getParcelableExtra("events");
            // Only a key was passed: load the event from Firestore
            if (event == null) {
                String key = getIntent().getStringExtra("key");
                if (key != null) {
                    NetworkMonitor monitor = NetworkMonitor.getInstance();
                    if (monitor.isConnected()) {
                        // Show a progress dialog while the event is loaded
                        if (!isFinishing()) {
                            if (progressDialog != null) {
                                if (!progressDialog.isShowing()) {
                                    progressDialog.show();
                                }
                            }
                        }
                        // Retrieve the events object from FireStore
                        eventsCollection.document(key).get().addOnSuccessListener(new EditEventSuccessListener(this))
                                .addOnFailureListener(new EditEventFailureListener(this));
                    }
                    else {
                        // Without a connection the event cannot be loaded, so the screen closes.
                        Toast.makeText(activity, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                }
                else {
                    onBackPressed();
                }
            }
            else {
                // Populate fields with existing entries from the database
                populateFields();
            }
        }
        else {
            onBackPressed();
        }
    }

    // Populate all fields with the values of the current event
    public final void populateFields() {
        headerTitle.setText(getString(R.string.edit_event));
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(event.geteDate());
        year = calendar.get(Calendar.YEAR);
        // Stored one-based, like the value set by the date picker
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        setDateText(calendar);
        setTimeText(calendar);
        // Other required details of the event obj
        titleInput.setText(event.getContent());
        // The stored type is used directly as the spinner position, so it must be below the number
        // of labels.
        typeSpinner.setSelection((int) event.geteType(), true);
        if (event.getSubContent() != null) {
            // Notes that contain the team text are not shown; on save they are removed from the
            // document.
            if (!event.getSubContent().toLowerCase().contains(getString(R.string.withu_team))) {
                noteInput.setText(event.getSubContent());
            }
        }

        /* Logic for showing the export button. If Google Calendar is installed, set it to visible
        otherwise set it to gone */
        boolean isInstalled = true;
        // getPackageInfo throws NameNotFoundException when the package is absent; that exception
        // is the only check used.
        try {
            activity.getPackageManager().getPackageInfo("com.google.android.calendar", PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        if (isInstalled && event != null) {
            exportCard.setVisibility(View.VISIBLE);
            exportCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Create a calendar object and pass the event time to it
                    Calendar cal1 = Calendar.getInstance();
                    cal1.setTimeInMillis(event.geteDate());
                    // Now create another calendar object that points to one day after
                    // the event time
                    Calendar cal2 = Calendar.getInstance();
                    // The calendar entry always ends one day after it starts; a start of 1,000,000
                    // ms gives an end of 87,400,000 ms.
                    long extendedTimeMillis = event.geteDate() + DateUtils.DAY_IN_MILLIS;
                    cal2.setTimeInMillis(extendedTimeMillis);

                    // Get the event name and the description from event objects and pass them here
                    Intent intent = new Intent(Intent.ACTION_INSERT)
                            .setData(CalendarContract.Events.CONTENT_URI)
                            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal1.getTimeInMillis())
                            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, cal2.getTimeInMillis())
                            .putExtra(CalendarContract.Events.TITLE, event.getContent())
                            .putExtra(CalendarContract.Events.DESCRIPTION, event.getSubContent())
                            .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_TENTATIVE)
                            .putExtra(Intent.EXTRA_EMAIL, event.getUserID());
                    startActivity(intent);
                }
            });
        }
        else {
            exportCard.setVisibility(View.GONE);
        }
    }

    // Callback once the back button is pressed
    @Override
    public void onBackPressed() {
        KeyboardUtils.hideKeyboardFromFocus(activity);

        // Drops a delayed back navigation posted after a save, so it cannot run again once this
        // screen is leaving.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        // Started as the task root: open MainActivity on the calendar
        if (isTaskRoot()) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("key", "Calendar");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else {
            // Return the edited event to the caller
            Intent intent = new Intent();
            intent.putExtra("events", event);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /* Processes the click events on views and direct it to appropriate methods. Default case should
    never be executed as we are handling all views properly */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Navigate back to the previous activity
            case R.id.back_button: {
                onBackPressed();
                break;
            }
            // The access button saves the changes
            case R.id.access_button: {
                KeyboardUtils.hideKeyboardLater(v);
                NetworkMonitor monitor = NetworkMonitor.getInstance();
                if (monitor.isConnected()) {
                    boolean isValid = false;
                    // Values the event had before this save, put back if the update fails
                    final String oldContent = event != null ? event.getContent() : null;
                    final String oldSubContent = event != null ? event.getSubContent() : null;
                    final int oldType = event != null ? (int) event.geteType() : 0;
                    final long oldDate = event != null ? event.geteDate() : 0L;
                    // Get form values beforehand
                    String title = titleInput.getText() != null ? titleInput.getText().toString().trim() : null;
                    String subNote = noteInput.getText() != null ? noteInput.getText().toString().trim() : null;
                    // Null when the date fields are zero, as they are after clearForm, or when no
                    // calendar exists yet, so saving needs a picked date again.
                    String chosenDate = (dateButton.getText() != null && year != 0 && month != 0 && day != 0 && calendar != null)
                            ? dateButton.getText().toString() : null;

                    // Only the title shows an error message; an empty date blocks saving silently.
                    if (validator.validateRequiredField(titleLayout, titleInput, getString(R.string.enter_title)) &&
                            !TextUtils.isEmpty(chosenDate)) {
                        isValid = true;
                        // Set all event values
                        event.setContent(title);
                        // An empty note leaves the previous subContent unchanged rather than
                        // clearing it.
                        if (subNote != null && !TextUtils.isEmpty(subNote)) {
                            event.setSubContent(subNote);
                        }
                        // Set event type
                        event.seteType(typeSpinner.getSelectedItemPosition());
                        // Set time in millis
                        event.seteDate(calendar.getTimeInMillis());
                    }
                    // Update the event in Firestore
                    if (isValid && currentUser != null && MediaFiles.isValidString(currentUser.getUid()) &&
                            event != null) {

                        // Shrink the access button to the FAB size
                        ValueAnimator anim = ValueAnimator.ofInt(accessButton.getMeasuredWidth(), (int) getResources().getDimension(R.dimen.fab_size));
                        anim.addUpdateListener(new EditEventAnimationUpdateListener(this));
                        anim.setDuration(250);
                        anim.start();
                        // Fade out the access text
                        accessText.animate().alpha(0).setDuration(250).setListener(new EditEventAnimatorStartListener(this))
                                .start();
                        // Now that the animation has started, update the Events in Firestore
                        final HashMap<String, Object> eventMap = new HashMap<>();
                        eventMap.put("e_title", event.getContent());
                        eventMap.put("uid", currentUser.getUid());
                        eventMap.put("eType", event.geteType());
                        eventMap.put("eDate", event.geteDate());
                        if (event.getSubContent() != null && !TextUtils.isEmpty(event.getSubContent())
                                && !event.getSubContent().toLowerCase().contains(getString(R.string.withu_team))) {
                            eventMap.put("sContent", event.getSubContent());
                        }
                        else {
                            // FieldValue.delete() removes the sContent field from the document
                            // instead of writing an empty value.
                            eventMap.put("sContent", FieldValue.delete());
                        }

                        // This is where Firestore will finally update the events
                        eventsCollection.document(event.getKey()).update(eventMap).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // Check the signed-in user again
                                if (currentUser != null && MediaFiles.isValidString(currentUser.getUid()) && event != null) {
                                    // Send notifications to the partner that the event has been edited (updated)
                                    try {
                                        String message = getString(R.string.event_updated) + event.getContent();
                                        final HashMap<String, Object> notificationMap = new HashMap<>();
                                        notificationMap.put("e_title", message);
                                        notificationMap.put("key", event.getKey());
                                        notificationMap.put("uid", currentUser.getUid());
                                        new PartnerNotifier().sendPartnerNotification(JsonUtils.toJson(notificationMap));
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    DataStore.getInstance().saveEvent(event, false);
                                    // Restore the access button
                                    Snackbar.make(rootLayout, getString(R.string.event_update), Snackbar.LENGTH_SHORT)
                                            .show();
                                    resetAccessButton(EditEventActivity.this);
                                    // Go back after a short delay
                                    handler = new Handler();
                                    // The short delay lets the snackbar appear before the screen
                                    // closes.
                                    handler.postDelayed(new BackNavigationRunnable(EditEventActivity.this), 200);
                                }
                                else {
                                    Snackbar.make(rootLayout, getString(R.string.failed_create_event), Snackbar.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                event.setContent(oldContent);
                                event.setSubContent(oldSubContent);
                                event.seteType(oldType);
                                event.seteDate(oldDate);
                                resetAccessButton(EditEventActivity.this);
                                // After a failure the title and date are cleared, so the user must
                                // enter both again before retrying.
                                clearForm(EditEventActivity.this);
                                Snackbar.make(rootLayout, getString(R.string.failed_create_event), Snackbar.LENGTH_SHORT)
                                        .show();
                            }
                        });
                        // The couple's copy, which a new device restores from
                        String coupleRoomKey = AppPrefs.getStringPrefOrNull("coupleRoomKey");
                        if (CoupleHelper.isConnected() && MediaFiles.isValidString(coupleRoomKey))
                            FirebaseFirestore.getInstance().collection("couples").document(coupleRoomKey).collection("events").document(event.getKey()).update(eventMap);

                    }
                    else if (isValid) {
                        Snackbar.make(rootLayout, getString(R.string.no_user_found), Snackbar.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(activity, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case R.id.insert_date: {
                DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        EditEventActivity.this.year = year;
                        month = monthOfYear + 1;
                        day = dayOfMonth;
                        // The new calendar keeps the hour and minute already chosen.
                        calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth, hour, minute);
                        setDateText(calendar);
                    }
                };
                // The picker expects a zero-based month
                DatePickerDialog datePickerDialog = new DatePickerDialog(activity, dateListener,
                        year, month - 1, day);
                datePickerDialog.show();
                break;
            }

            case R.id.insert_time: {
                TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        EditEventActivity.this.hour = hour;
                        EditEventActivity.this.minute = minute;
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, EditEventActivity.this.minute);
                        setTimeText(calendar);
                    }
                };
                TimePickerDialog timePickerDialog = new TimePickerDialog(activity, timeSetListener,
                        hour, minute, false);
                timePickerDialog.show();
                break;
            }
            default:
                break;
        }
    }

    // Sets the "dateButton" text from the given calendar
    public final void setDateText(Calendar calendar) {
        // Locale.ENGLISH keeps month names in English on every device. The pattern shows a
        // two-digit day, the full month name and a two-digit year.
        DateFormat dateFormat = new SimpleDateFormat("dd MMMM yy", Locale.ENGLISH);
        String selectedDate = dateFormat.format(calendar.getTime());
        dateButton.setText(selectedDate);
    }

    // Sets the "timeButton" text from the given calendar
    public final void setTimeText(Calendar calendar) {
        // 12-hour format; 14:05 is shown as "02:05 PM".
        DateFormat dateFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        String selectedTime = dateFormat.format(calendar.getTime());
        timeButton.setText(selectedTime);
    }

    /* Restores the access button after the update finished or failed */
    public static void resetAccessButton(EditEventActivity newEventActivity) {
        // Dismiss the progressBar
        newEventActivity.progressBar.animate().alpha(0)
                .setDuration(200).setListener(new EditEventAnimatorListener(newEventActivity))
                .start();
        // Make the text visible again
        newEventActivity.accessText.setVisibility(View.VISIBLE);
        newEventActivity.accessText.setAlpha(1.0f);
        // Reset the elevation of the button
        newEventActivity.accessButton.setElevation(4f);
        // Reset the width to the initial width
        newEventActivity.accessButton.getLayoutParams().width = (int) (250 * newEventActivity.getResources().getDisplayMetrics().density);
        newEventActivity.accessButton.requestLayout();
    }

    /* Clears the form fields */
    public static void clearForm(EditEventActivity newEventActivity) {
        newEventActivity.titleInput.setText(null);
        // Set dates to 0 versions; the "calendar" instance is left as it is
        newEventActivity.year = 0;
        newEventActivity.month = 0;
        newEventActivity.day = 0;
        newEventActivity.dateButton.setText(null);
        newEventActivity.typeSpinner.setSelection(0);
        newEventActivity.noteInput.setText(null);
    }
}
