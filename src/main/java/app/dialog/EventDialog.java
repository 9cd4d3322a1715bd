/*
 * Lets the user compose an event from a title, a type chosen in an icon spinner, an optional note,
 * and a date and time, then saves it to Firestore. The constructor opens the form on the given day
 * at the current time of day and stores that in the shared year, month, day, hour, minute and
 * selectedDate fields. The date and time pickers update those same fields. Saving checks for a
 * network connection and a signed-in user and validates the title. It then turns the access button
 * into a spinner and writes the event under a generated key. On success it stores the event
 * locally, tells the callback, sends a partner notification and dismisses the dialog.
 */
package app.dialog;

import android.animation.ValueAnimator;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.alravio.withu.R;
import com.alravio.withu.model.Event;
import com.alravio.withu.modules.customviews.CustomEditText;
import com.alravio.withu.modules.customviews.CustomTextInputEditText;
import com.alravio.withu.modules.customviews.CustomTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import app.adapters.IconSpinnerAdapter;
import app.adapters.MediaHelpers;
import network.NetworkMonitor;
import app.emoticon.CoupleHelper;
import app.emoticon.JsonUtils;
import app.emoticon.KeyboardUtils;
import app.emoticon.MediaFiles;
import callbacks.EventCallback;
import helpers.IdGenerator;
import app.notify.PartnerNotifier;
import app.store.DataStore;
import app.ui.AppPrefs;
import app.ui.FontUtils;
import app.ui.FormValidator;

/**
 * Serves as both the dialog and the click listener for its four buttons; the save step reads the
 * fields below, which the constructor and the pickers keep in step.
 */
public class EventDialog extends Dialog implements View.OnClickListener {
    public TextInputLayout titleLayout;
    public CustomTextInputEditText titleInput;
    public Spinner typeSpinner;
    public CustomTextView insertDateButton, insertTimeButton;
    public LinearLayoutCompat rootView;
    public FormValidator validator;
    /**
     * Handed to IconSpinnerAdapter with eventTypes; it has six entries, and two of them use the
     * same only_we_icon.
     */
    public Integer[] eventTypeIcons;
    public String[] eventTypes;
    public CustomEditText noteInput;
    public CustomTextView dateLabel, timeLabel;
    public FrameLayout accessButton;
    public CustomTextView accessText;
    public ProgressBar progressBar;
    public Context context;
    public FirebaseUser currentUser;
    public AppCompatImageView backButton;
    /**
     * May be null; when set, it is told of each event after Firestore accepts it and DataStore has
     * stored it.
     */
    public EventCallback callback;

    public CollectionReference eventsCollection;
    /**
     * Hold -1 until the constructor fills them; month is zero-based like Calendar.MONTH, so March
     * is 2.
     */
    public int year = -1, month = -1, day = -1, hour = -1, minute = -1;

    /**
     * The calendar whose millis become eDate; at first it is the very object passed to the
     * constructor, so setting its hour and minute also changes the caller's Calendar.
     */
    public Calendar selectedDate;

    /**
     * The calendar must be non-null; only its date is kept, and its hour and minute are
     * overwritten with the current time of day.
     */
    public EventDialog(Context context, EventCallback callback, Calendar calendar) {
        super(context);
        this.context = context;
        this.callback = callback;
        currentUser = FirebaseAuth.getInstance().getCurrentUser();

        LayoutInflater localInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Objects.requireNonNull(localInflater);
        View localView = localInflater.inflate(R.layout.dialog_date, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(localView);
        Objects.requireNonNull(getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        titleLayout = localView.findViewById(R.id.textInputLayoutTitle);
        titleInput = localView.findViewById(R.id.textInputEditTextTitle);
        typeSpinner = localView.findViewById(R.id.choose_type);
        insertDateButton = localView.findViewById(R.id.insert_date);
        insertTimeButton = localView.findViewById(R.id.insert_time);
        rootView = localView.findViewById(R.id.root_event_view);
        validator = new FormValidator(context);
        noteInput = localView.findViewById(R.id.textInputEditTextNote);
        dateLabel = localView.findViewById(R.id.date_text);
        timeLabel = localView.findViewById(R.id.time_text);
        accessButton = localView.findViewById(R.id.access_button);
        accessText = localView.findViewById(R.id.access_text);
        progressBar = localView.findViewById(com.facebook.login.R.id.progress_bar);
        backButton = localView.findViewById(R.id.iv_back);

        // Set buttons on click listeners
        insertDateButton.setOnClickListener(this);
        insertTimeButton.setOnClickListener(this);
        accessButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        //Set the font for calendar icon
        Typeface typeface = FontUtils.loadTypeface(context, "fonts/fontawesome-webfont.ttf");
        dateLabel.setTypeface(typeface);
        timeLabel.setTypeface(typeface);

        //Load the event type icons
        eventTypeIcons = new Integer[]{R.string.birthday_icon, R.string.only_we_icon, R.string.kiss, R.string.only_we_icon, R.string.engagement_icon,
                R.string.border_heart};

        //Load the event type strings
        eventTypes = context.getResources().getStringArray(R.array.event_types);

        //Load the icon adapter for the event type spinner
        IconSpinnerAdapter spinnerAdapter = new IconSpinnerAdapter(context, eventTypes, eventTypeIcons);

        //Apply the adapter to the spinner
        typeSpinner.setAdapter(spinnerAdapter);

        // Saved events go into this collection, each as a document named by its generated key.
        eventsCollection = FirebaseFirestore.getInstance().collection("events");

        // Use the current time of day on the given date
        Calendar currentDate = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, currentDate.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, currentDate.get(Calendar.MINUTE));
        // Seeding the fields here makes both pickers open on this date and time instead of on -1.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        selectedDate = calendar;

        updateDateLabel(selectedDate);
        updateTimeLabel(selectedDate);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.insert_date:  // Open date picker
                // The picker opens on the current year, month and day fields.
                DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                        year = y;
                        // Kept zero-based, as the date picker expects
                        month = m;
                        day = d;
                        // The new calendar starts at 00:00, so until the time picker runs or the
                        // save step reapplies hour and minute, its millis carry midnight even
                        // though the time label still shows the earlier time.
                        selectedDate = new GregorianCalendar(year, m, day);
                        updateDateLabel(selectedDate);
                    }
                }, year, month, day);
                dialog.show();

                break;

            case R.id.insert_time:   // Open time picker
                TimePickerDialog timeDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int h, int min) {
                        hour = h;
                        minute = min;

                        // Changes only the time, so the date picked earlier stays in selectedDate.
                        selectedDate.set(Calendar.HOUR_OF_DAY, hour);
                        selectedDate.set(Calendar.MINUTE, minute);

                        updateTimeLabel(selectedDate);
                    }
                }, hour, minute, false);
                timeDialog.show();
                break;

            case R.id.iv_back:
                dismiss();
                break;

            case R.id.access_button: // Save the moments

                //Hide keyboard
                KeyboardUtils.hideKeyboardLater(view);

                //Check if network is available
                if (NetworkMonitor.getInstance().isConnected() && currentUser != null && MediaFiles.isValidString(currentUser.getUid())) {
                    // Check if title is valid
                    if (validator.validateRequiredField(titleLayout, titleInput, context.getString(R.string.enter_title)) && insertDateButton.getText() != null && selectedDate != null) {

                        // 1-initialize a variable named valueAnimator
                        ValueAnimator valueAnimator = ValueAnimator.ofInt(accessButton.getMeasuredWidth(), (int) context.getResources().getDimension(R.dimen.fab_size));
                        valueAnimator.addUpdateListener(new WidthUpdateListener(this));
                        valueAnimator.setDuration(250);
                        valueAnimator.start();

                        // 2-fade out the access text, then show the progress bar
                        accessText.animate().alpha(0).setDuration(250).setListener(new ProgressShowListener(this)).start();
                        // 3-initialize selected date variables

                        selectedDate.set(Calendar.HOUR_OF_DAY, hour);
                        selectedDate.set(Calendar.MINUTE, minute);

                        // Get the event data
                        String eventTitle = titleInput.getText().toString().trim();

                        String eventNote = noteInput.getText().toString().trim();

                        // The same key names the Firestore document, the local Event, the
                        // notification and the couple copy, so all four refer to one event.
                        String key = IdGenerator.generateId();

                        Map<String, Object> eventObject = new HashMap<>();
                        eventObject.put("e_title", eventTitle);
                        eventObject.put("uid", currentUser.getUid());
                        // eType stores the spinner position, so reordering the event_types array
                        // would change what stored values mean.
                        eventObject.put("eType", typeSpinner.getSelectedItemPosition());
                        eventObject.put("eDate", selectedDate.getTimeInMillis());
                        // The server fills this timestamp, while the local Event uses the device
                        // clock, so the two times can differ.
                        eventObject.put("time", FieldValue.serverTimestamp());
                        // A note is sent only when it has two or more characters; a one-character
                        // note such as "x" is left out here, although eObj still keeps it.
                        if(eventNote.length() > 1) eventObject.put("sContent", eventNote);

                        //Local object
                        Event eObj = new Event(currentUser.getUid(), eventTitle, eventNote, key,
                                typeSpinner.getSelectedItemPosition(), selectedDate.getTimeInMillis(), System.currentTimeMillis());

                        // The write is asynchronous and the dialog stays open until a listener
                        // runs; both listeners reset the form and restore the button.
                        eventsCollection.document(key).set(eventObject).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // The event is stored first, so the caller's reload of its day
                                // finds it; the caller hears of it before the partner
                                // notification is attempted.
                                DataStore.getInstance().saveEvent(eObj, true);
                                if (callback != null)
                                    callback.onEventCreated(eObj);

                                // A failure here is only printed. The reset, snackbar and dismiss
                                // still run.
                                try {
                                    // The notification title is the new_event_add text followed
                                    // directly by the event title.
                                    String holder = context.getString(R.string.new_event_add) + eventTitle;
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("e_title", holder);
                                    map.put("key", key);
                                    map.put("uid", currentUser.getUid());

                                    PartnerNotifier client = new PartnerNotifier();
                                    client.sendPartnerNotification(JsonUtils.toJson(map));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // resetForm runs before dismiss so the fields are cleared and the
                                // date fields match selectedDate.
                                resetForm(EventDialog.this);
                                finishAccessAnimation(EventDialog.this);

                                MediaHelpers.showResourceToast(context, R.string.moment_set_success, context, 0);

                                dismiss();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // On failure the title and note are cleared as well, but the
                                // dialog stays open on the same date and time.
                                resetForm(EventDialog.this);
                                finishAccessAnimation(EventDialog.this);
                                Snackbar.make(rootView, context.getString(R.string.failed_create_event), Snackbar.LENGTH_SHORT).show();
                            }
                        });
                        // The couple's copy, which a new device restores from
                        String coupleRoomKey = AppPrefs.getStringPrefOrNull("coupleRoomKey");
                        // Issued right after the main write without waiting for its result, and
                        // with no listener attached; skipped when not connected as a couple or
                        // when no room key is stored.
                        if (CoupleHelper.isConnected() && MediaFiles.isValidString(coupleRoomKey))
                            FirebaseFirestore.getInstance().collection("couples").document(coupleRoomKey).collection("events").document(key).set(eventObject);

                    } else {
                        // A failed validation leaves the animation untouched and only shows this
                        // snackbar.
                        Snackbar.make(rootView, context.getString(R.string.please_required_fields), Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    MediaHelpers.showResourceToast(context, R.string.check_internet, context, 0);
                }
                break;
        }
    }

    // Update date label upon changes
    public final void updateDateLabel(Calendar date) {
        // Prints a two-digit day, the full month name and a two-digit year; Locale.ENGLISH keeps
        // month names in English on any device.
        DateFormat dateFormat = new SimpleDateFormat("dd MMMM yy", Locale.ENGLISH);
        insertDateButton.setText(dateFormat.format(date.getTime()));
    }

    // Update time label upon changes
    public final void updateTimeLabel(Calendar date) {
        // 12-hour time with an AM/PM marker, so 16:05 shows as 04:05 PM.
        DateFormat dateFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        insertTimeButton.setText(dateFormat.format(date.getTime()));
    }

    /**
     * Clears the inputs and sets the date fields from selectedDate. It leaves selectedDate, hour and minute
     * unchanged.
     */
    public static void resetForm(EventDialog that) {
        // Needs selectedDate to be non-null, which the save path has already checked.
        that.titleInput.setText(null);
        that.year = that.selectedDate.get(Calendar.YEAR);
        that.month = that.selectedDate.get(Calendar.MONTH);
        that.day = that.selectedDate.get(Calendar.DAY_OF_MONTH);
        that.updateDateLabel(that.selectedDate);
        // Position 0 is the first entry in eventTypes.
        that.typeSpinner.setSelection(0);
        that.noteInput.setText(null);
    }

    /**
     * Undoes the save animation: the spinner fades out, the text returns, and the button gets its
     * elevation and full width back.
     */
    public static void finishAccessAnimation(EventDialog that) {
        //Reset the progress bar visibility
        that.progressBar.animate().alpha(0).setDuration(200).setListener(new NoopAnimationListener(that)).start();

        that.accessText.setVisibility(View.VISIBLE);
        that.accessText.setAlpha(1.0f);

        //Reset the elevation of access button
        that.accessButton.setElevation(4);

        //Reset the width after transition ends
        that.accessButton.getLayoutParams().width = (int) (250 * that.context.getResources().getDisplayMetrics().density);
        that.accessButton.requestLayout();
    }
}
