/*
 * Shows the events of one selected day below a compact month calendar, matching stored events by
 * day and month whatever their year. setSelectedDate turns a picked date into the startDate and
 * endDate bounds of that day. When those bounds change, it has loadEvents refill the events list
 * from the local ObjectBox store and rebuilds the calendar's indicators. Later changes, from
 * EventBus messages, the edit screen's result and the add dialog, go through addOrUpdateEvent and
 * deleteEvent, which edit events in place and notify eventsAdapter by position. onViewCreated
 * builds the views, the lists and a Firestore snapshot listener that passes changes to
 * EventHandler, so the view-touching methods rely on it having run; EventBus registration spans
 * onAttach to onDetach.
 */
package app.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.alravio.withu.R;
import com.alravio.withu.application.WITHU;
import com.alravio.withu.helper.CircularProgressBar;
import com.alravio.withu.model.Event;
import com.alravio.withu.model.EventEntityInfo;
import com.alravio.withu.model.EventIntent;
import com.alravio.withu.modules.compactcalendarview.CompactCalendarView;
import com.alravio.withu.modules.customviews.CustomTextView;
import com.alravio.withu.workers.RestoreEventWorker;

import app.adapters.AppUtils;
import app.adapters.DividerItemDecoration;
import app.adapters.IconSpinnerAdapter;
import app.adapters.RecyclerGestureListener;
import app.adapters.TimelineAdapter;
import callbacks.EventCallback;
import calendar.CalendarEventList;
import container.CalendarStore;
import app.dialog.EventDialog;
import app.delete.EventHandler;
import event.Event2;
import network.NetworkMonitor;
import app.ui.AppPrefs;
import app.store.DataStore;
import app.emoticon.CoupleHelper;
import app.emoticon.MediaFiles;

import io.objectbox.query.QueryBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TodayFragment extends Fragment {

    /**
     * Holds the full date and time last picked, keeping its time of day, and is handed to
     * EventDialog as the starting point for a new event.
     */
    public Calendar pickerDate;
    /**
     * setSelectedDate reuses this to compute the day bounds, so after a call it holds the day's
     * last millisecond; it stays null until onViewCreated gets past its early returns, which
     * handleEvents relies on.
     */
    public Calendar selectedDate;
    public TimelineAdapter eventsAdapter;
    public DataStore eventRepository;
    public CollectionReference colEventRef;
    public CollectionReference couplesRef;
    public ListenerRegistration eventsListener;
    public String[] optionLabels;
    /**
     * Read from preferences in onViewCreated; deleteEvent uses it to delete the couple room's copy
     * of an event.
     */
    public String coupleRoomKey = null;

    /**
     * Paired position by position with optionLabels (edit, delete) inside optionsAdapter.
     */
    public Integer[] optionIcons = {R.string.edit_text, R.string.trash_icon};
    public static final int DEFAULT_POSITION = 0;
    /**
     * Formats the picked date for the header, e.g. "5 March 2024", with English month names
     * whatever the device locale.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy", Locale.ENGLISH);
    /**
     * Created in onViewCreated and handed to eventsAdapter; later changes edit this list in place
     * and then notify the adapter by position.
     */
    public List<Event> events;
    public IconSpinnerAdapter optionsAdapter;

    //UI STATE
    public CompactCalendarView compactCalendarView;
    public CircularProgressBar progressBar;
    public RecyclerView eventsRecyclerView;
    public AppBarLayout appBarLayout;
    public CustomTextView datePickerText;
    public AppCompatImageView addEventImg;
    public LinearLayoutCompat noEventContainer;
    public CustomTextView errorText;
    public AppCompatImageView errorImage;

    //PROGRAMMING STATE
    public long startDate = System.currentTimeMillis();
    /**
     * startDate and endDate bound the selected day, from midnight to its last millisecond, once
     * setSelectedDate runs. Starting from the creation time, they cannot both equal today's
     * bounds, so the first call from onViewCreated finds them changed and loads.
     */
    public long endDate = System.currentTimeMillis();

    /**
     * Registration happens in onAttach, so messages can arrive before the views exist;
     * MAIN_ORDERED delivers them on the main thread, queued behind the current work.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void handleEvents(EventIntent eventIntent) {
        if (eventIntent == null || eventIntent.getMessageIntent() == null || eventIntent.getMessageIntent().getAction() == null)
            return;
        // selectedDate and events are only set once onViewCreated has built the views that
        // addOrUpdateEvent and loadEvents touch.
        if (selectedDate == null || events == null) return;

        // A locally created event is shown and the calendar jumps to its day, which reloads the
        // list when that day differs from the current one.
        if (AppUtils.isMessageAction(eventIntent, "com.example.withu.message.local.event")) {
            Event event = eventIntent.getMessageIntent().getParcelableExtra("incoming_event");
            if (event != null) {
                addOrUpdateEvent(event);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(event.geteDate());
                setSelectedDate(calendar.getTime());
            }
        }

        if (AppUtils.isMessageAction(eventIntent, "com.example.withu.message.event")) {
            String eventType = eventIntent.getMessageIntent().getStringExtra("event_type");
            try {
                // Remote create and update share addOrUpdateEvent, while a remote delete goes
                // through deleteEvent and its full local and remote deletion. Any exception is
                // printed, and the check below still runs.
                if (MediaFiles.isValidString(eventType)) {
                    if (eventType.equals("event_create") ||
                            eventType.equals("event_update")) {

                        Event event = eventIntent.getMessageIntent().getParcelableExtra("incoming_event");
                        if (event != null) addOrUpdateEvent(event);

                    } else if (eventType.equals("event_delete")) {
                        String key = eventIntent.getMessageIntent().getStringExtra("delete_event");
                        deleteEvent(key);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // This is checked apart from the block above, so one message may both carry an event and
        // signal that the server fetch finished; the signal reloads the day from the local store.
        if (AppUtils.isMessageAction(eventIntent, "com.example.withu.message.event")) {
            if (eventIntent.getMessageIntent().getBooleanExtra("fetch_server_event_complete", false)) {
                if (getActivity() != null && !getActivity().isFinishing()) loadEvents();
            }
        }
    }

    /**
     * Applies one incoming event to the shown day. The in-range test uses the raw timestamp with
     * strict bounds: with 5 March selected, an event at 10:00 that day is updated in place by key
     * or inserted at the top with a calendar indicator, while one at exactly 00:00:00.000 falls to
     * the else branch.
     */
    public final void addOrUpdateEvent(Event event) {

        if (event.geteDate() > startDate && event.geteDate() < endDate) {

            progressBar.setVisibility(View.GONE);
            eventsRecyclerView.setVisibility(View.VISIBLE);
            noEventContainer.setVisibility(View.GONE);

            int eventIndex = indexOfEvent(event.getKey());

            // Fields are copied onto the listed object instead of swapping objects, so the same
            // instance stays at that position.
            if (eventIndex != -1) {
                events.get(eventIndex).setContent(event.getContent());
                events.get(eventIndex).setSubContent(event.getSubContent());
                events.get(eventIndex).setKey(event.getKey());
                events.get(eventIndex).seteDate(event.geteDate());
                events.get(eventIndex).seteType(event.geteType());
                eventsAdapter.notifyItemChanged(eventIndex);
            } else {
                events.add(0, event);
                compactCalendarView.addEvent(new Event2(-1, event.geteDate()));
                eventsAdapter.notifyItemInserted(0);
            }
        } else {
            // The else branch only removes. The date is moved into the selected year, and if it
            // then falls outside the day the listed copy is dropped, e.g. an event edited from 5
            // to 6 March while 5 March is shown; an event from 5 March 2020, seen with 5 March
            // 2024 selected, stays listed as it was.
            int eventIndex = indexOfEvent(event.getKey());
            Calendar startCal = Calendar.getInstance();
            startCal.setTimeInMillis(startDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(event.geteDate());
            calendar.set(Calendar.YEAR, startCal.get(Calendar.YEAR));
            if (eventIndex != -1 && (calendar.getTimeInMillis() < startDate || calendar.getTimeInMillis() > endDate)) {
                events.remove(eventIndex);
                eventsAdapter.notifyItemRemoved(eventIndex);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 118 is the request code EventOptionsListener2 uses for the edit screen; the result's
        // "events" extra holds the edited event, whose day then becomes selected.
        if (requestCode == 118) {
            if (data != null) {
                Event event = data.getParcelableExtra("events");
                if (event != null) {
                    addOrUpdateEvent(event);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(event.geteDate());
                    setSelectedDate(calendar.getTime());
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_today, container, false);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        // Removing the snapshot listener and nulling it lets a later onViewCreated attach a fresh
        // one. While the fragment stays attached, a recreated view keeps the existing listener
        // because of the null check there.
        if (eventsListener != null) {
            eventsListener.remove();
            eventsListener = null;
        }
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a signed-in user or a live activity nothing is set up, leaving selectedDate and
        // events null so handleEvents ignores messages.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) return;
        if (getActivity() == null || getActivity().isFinishing()) return;
        optionLabels = new String[]{getString(R.string.edit), getString(R.string.delete)};
        appBarLayout = view.findViewById(R.id.app_bar_layout);
        appBarLayout.setExpanded(true);
        addEventImg = view.findViewById(R.id.add_calendar_img);
        datePickerText = view.findViewById(R.id.date_picker_text_view);
        compactCalendarView = view.findViewById(R.id.compactcalendar_view);
        noEventContainer = view.findViewById(R.id.no_event_container);
        errorText = view.findViewById(R.id.tv_error);
        errorImage = view.findViewById(R.id.img_error);
        progressBar = view.findViewById(R.id.progress_download);
        eventsRecyclerView = view.findViewById(R.id.recycler_event_view);
        eventRepository = DataStore.getInstance();
        colEventRef = FirebaseFirestore.getInstance().collection("events");
        couplesRef = FirebaseFirestore.getInstance().collection("couples");
        coupleRoomKey = AppPrefs.getStringPrefOrNull("coupleRoomKey");
        // My events and, when connected, my partner's are listened to as the notes are; each change
        // goes to EventHandler as created (102), updated (103) or deleted (101).
        if (eventsListener == null) {
            List<String> userIds = new ArrayList<>();
            userIds.add(FirebaseAuth.getInstance().getCurrentUser().getUid());
            String partnerId = AppPrefs.getStringPrefOrNull("partner_USER_ID");
            // The partner is queried only when connected and a partner id is stored; otherwise
            // whereIn gets just the user's own id.
            if (CoupleHelper.isConnected() && MediaFiles.isValidString(partnerId)) userIds.add(partnerId);
            EventHandler eventHandler = new EventHandler();
            eventsListener = colEventRef.whereIn("uid", userIds).addSnapshotListener((snapshots, e) -> {
                // A listener error or a missing snapshot drops that update without notice.
                if (e != null || snapshots == null) return;
                for (DocumentChange change : snapshots.getDocumentChanges()) {
                    int docType = change.getType() == DocumentChange.Type.ADDED ? 102
                            : change.getType() == DocumentChange.Type.MODIFIED ? 103 : 101;
                    eventHandler.handleSnapshot(change.getDocument(), docType, false);
                }
            });
        }
        events = new ArrayList<>();
        eventsAdapter = new TimelineAdapter(events, getActivity(), true);
        optionsAdapter = new IconSpinnerAdapter(getActivity(), optionLabels, optionIcons);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        eventsRecyclerView.setLayoutManager(layoutManager);
        eventsRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        eventsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        eventsRecyclerView.setAdapter(eventsAdapter);

        //Calendar setup
        selectedDate = Calendar.getInstance();
        pickerDate = Calendar.getInstance();
        compactCalendarView.controller.shouldDrawIndicatorsBelowSelectedDays = true;

        compactCalendarView.setListener(new CompactCalendarView.CalendarListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                setSelectedDate(dateClicked);
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {

            }
        });

        eventsRecyclerView.addOnItemTouchListener(new RecyclerGestureListener(getActivity(), eventsRecyclerView, new RecyclerGestureListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }

            @Override
            public void onItemLongClick(View view, int position) {
                // The options dialog receives the pressed event; picking an entry calls
                // EventOptionsListener2 with that entry's position.
                Event event = events.get(position);
                if (event == null || getActivity() == null) return;

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setAdapter(optionsAdapter, new EventOptionsListener2(TodayFragment.this, event)).show();
            }
        }));

        // New events start at pickerDate, the last picked date with its time of day; once created,
        // the event is shown and its day selected.
        addEventImg.setOnClickListener(view1 -> {
            if (getActivity() == null || getActivity().isFinishing()) return;
            Dialog dialog = new EventDialog(getActivity(), new EventCallback() {
                @Override
                public void onEventCreated(Event event) {
                    addOrUpdateEvent(event);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(event.geteDate());
                    setSelectedDate(calendar.getTime());
                }
            }, pickerDate);
            if (!getActivity().isFinishing() && !dialog.isShowing()) dialog.show();
        });

        // runOnUiThread runs this at once when already on the main thread; this first call sets
        // today's bounds and loads the list.
        getActivity().runOnUiThread(() -> setSelectedDate(selectedDate.getTime()));
    }

    /**
     * Makes date the selected day, with pickerDate keeping it whole and selectedDate truncated to
     * compute the bounds. For 5 March 2024 14:30 local time, startDate becomes 5 March
     * 00:00:00.000 and endDate 5 March 23:59:59.999. Picking the same day again changes neither
     * bound, so nothing reloads, though the header and calendar are still updated.
     */
    public final void setSelectedDate(Date date) {

        boolean changed = false;
        pickerDate.setTime(date);
        selectedDate.setTime(date);

        selectedDate.set(Calendar.HOUR_OF_DAY, 0);
        selectedDate.set(Calendar.MINUTE, 0);
        selectedDate.set(Calendar.SECOND, 0);
        selectedDate.set(Calendar.MILLISECOND, 0);

        if (startDate != selectedDate.getTimeInMillis()) {
            startDate = selectedDate.getTimeInMillis();
            changed = true;
        }

        selectedDate.set(Calendar.HOUR_OF_DAY, 23);
        selectedDate.set(Calendar.MINUTE, 59);
        selectedDate.set(Calendar.SECOND, 59);
        selectedDate.set(Calendar.MILLISECOND, 999);

        if (endDate != selectedDate.getTimeInMillis()) {
            endDate = selectedDate.getTimeInMillis();
            changed = true;
        }

        String text = dateFormat.format(date);
        if (datePickerText != null) datePickerText.setText(text);
        if (compactCalendarView != null) compactCalendarView.setCurrentDate(date);
        // The indicators are rebuilt from every stored event moved into the selected year, so an
        // event from any year marks its day and month; if the query returns nothing, the old
        // indicators stay in place.
        if (changed) {
            loadEvents();
            QueryBuilder builder = DataStore.boxStore.boxFor(Event.class).query();
            builder.U(EventEntityInfo.statusFlag, 1);
            List<Event> eventList = builder.build().q();
            if (eventList != null && !eventList.isEmpty()) {
                ((Map) compactCalendarView.controller.eventsContainer.eventsMap).clear();
                compactCalendarView.invalidate();
                for (Event ev : eventList) {
                    if (ev != null) {
                        Calendar startCal = Calendar.getInstance();
                        startCal.setTimeInMillis(startDate);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(ev.geteDate());
                        calendar.set(Calendar.YEAR, startCal.get(Calendar.YEAR));
                        compactCalendarView.addEvent(new Event2(-1, calendar.getTimeInMillis()));
                    }
                }
            }
        }
    }

    /**
     * Removes an event from the shown list, the calendar indicators, the local store and
     * Firestore's events collection, and when connected with a room key also from the couple room.
     * A key not in the list is ignored entirely, and nothing is deleted anywhere.
     */
    public final void deleteEvent(String key) {
        if (!MediaFiles.isValidString(key)) return;

        int eventIndex = indexOfEvent(key);

        if (eventIndex != -1 && events != null && !events.isEmpty() &&
                events.size() > eventIndex && events.get(eventIndex) != null) {

            Event event = events.get(eventIndex);
            // The indicator is built like the ones setSelectedDate adds, from the event's time
            // moved into the selected year with -1 as the first argument, so indexOf compares like
            // with like.
            Calendar startCal = Calendar.getInstance();
            startCal.setTimeInMillis(startDate);
            Calendar eventCal = Calendar.getInstance();
            eventCal.setTimeInMillis(event.geteDate());
            eventCal.set(Calendar.YEAR, startCal.get(Calendar.YEAR));
            long eventDate = eventCal.getTimeInMillis();
            Event2 event2 = new Event2(-1, eventDate);

            // Remove the calendar indicator stored under this event's day
            CalendarStore eventStore = compactCalendarView.controller.eventsContainer;
            eventStore.calendar.setTimeInMillis(eventDate);
            String dayKey = eventStore.getKey(eventStore.calendar);
            List dayEvents = (List) ((Map) eventStore.eventsMap).get(dayKey);
            if (dayEvents != null) {
                // Only the first list containing the indicator is touched. A list holding just
                // that one is removed whole, otherwise only the matching entry, so a day with two
                // such indicators keeps one.
                Iterator iterator = dayEvents.iterator();
                while (iterator.hasNext()) {
                    CalendarEventList eventList = (CalendarEventList) iterator.next();
                    int index = eventList.events.indexOf(event2);
                    if (index < 0) {
                        continue;
                    }
                    if (eventList.events.size() == 1) {
                        iterator.remove();
                    } else {
                        eventList.events.remove(index);
                    }
                    break;
                }
                // A day left with no lists is dropped from the map, and invalidate redraws the
                // calendar without it.
                if (dayEvents.isEmpty()) {
                    ((Map) eventStore.eventsMap).remove(dayKey);
                }
            }
            compactCalendarView.invalidate();

            // The local store, the list and the adapter change first so the screen updates at
            // once; the Firestore deletes are not awaited.
            eventRepository.deleteEvent(key);
            events.remove(eventIndex);
            eventsAdapter.notifyItemRemoved(eventIndex);
            colEventRef.document(key).delete();

            if (CoupleHelper.isConnected() && MediaFiles.isValidString(coupleRoomKey))
                couplesRef.document(coupleRoomKey).collection("events").document(key).delete();

            // An emptied list expands the app bar; with fewer than 10 left, the whole day is
            // reloaded from the local store.
            if (events != null) {
                if (events.isEmpty()) {
                    appBarLayout.setExpanded(true);
                } else if (events.size() < 10) {
                    loadEvents();
                }
            }
        }
    }

    /**
     * Refills events with every stored event whose day and month match the selected day, in any
     * year, then shows either the list or an empty state.
     */
    public final void loadEvents() {
        progressBar.setVisibility(View.VISIBLE);
        eventsRecyclerView.setVisibility(View.GONE);
        noEventContainer.setVisibility(View.GONE);

        // Clearing and notifying first keeps the adapter in step before the list is rebuilt.
        if (events != null && !events.isEmpty()) {
            events.clear();
            eventsAdapter.notifyDataSetChanged();
        }

        // Events whose day, moved into the selected year, falls inside the selected range
        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(startDate);
        List<Event> eventList = new ArrayList<>();
        QueryBuilder builder = DataStore.boxStore.boxFor(Event.class).query();
        builder.U(EventEntityInfo.statusFlag, 1);
        List<Event> storedEvents = new ArrayList<>(builder.build().q());
        if (!storedEvents.isEmpty()) {
            for (Event storedEvent : storedEvents) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(storedEvent.geteDate());
                calendar.set(Calendar.YEAR, startCal.get(Calendar.YEAR));
                // Bounds are inclusive here, unlike in addOrUpdateEvent; an event from 5 March
                // 2019 09:00, moved to 2024, lands inside 5 March 2024's bounds and is listed.
                if (calendar.getTimeInMillis() >= startDate && calendar.getTimeInMillis() <= endDate) {
                    eventList.add(storedEvent);
                }
            }
        }
        if (!eventList.isEmpty()) {
            for (Event nextEvent : eventList) {
                if (nextEvent != null) {
                    // Inserting at 0 lists the matches in reverse order of the query result.
                    events.add(0, nextEvent);
                    progressBar.setVisibility(View.GONE);
                    eventsRecyclerView.setVisibility(View.VISIBLE);
                    noEventContainer.setVisibility(View.GONE);
                }
            }

            // RecyclerView rejects adapter notifications while it computes layout, so the
            // notification is skipped then.
            if (!eventsRecyclerView.isComputingLayout()) eventsAdapter.notifyDataSetChanged();

            // This compares against today's day and month, and every listed event shares the
            // selected day, so it scrolls only when today's day and month are selected, and only
            // to positions found by key.
            if (events != null && !events.isEmpty()) {
                Calendar calendar = Calendar.getInstance();
                for (Event event : events) {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(event.geteDate());
                    if (c.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH) &&
                            c.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
                        int eventIndex = indexOfEvent(event.getKey());
                        if (eventIndex != -1 && eventsRecyclerView != null) {
                            try {
                                // Scroll failures are ignored, and the list is still shown.
                                eventsRecyclerView.smoothScrollToPosition(eventIndex);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }
        } else {

            // For an empty day, the no-event message is shown first and replaced below when
            // offline.
            progressBar.setVisibility(View.GONE);
            eventsRecyclerView.setVisibility(View.GONE);
            errorText.setText(R.string.no_event_found);
            errorImage.setImageResource(R.drawable.no_event_calendar);
            noEventContainer.setVisibility(View.VISIBLE);

            // When online and connected, and until the fetch_server_event_complete preference is
            // set, each empty load enqueues RestoreEventWorker as unique work under one name with
            // REPLACE, so a pending request is swapped rather than duplicated. handleEvents
            // reloads the day when a message with that flag arrives.
            if (NetworkMonitor.getInstance().isOnline()) {
                if (CoupleHelper.isConnected() && getActivity() != null && !getActivity().isFinishing()) {
                    boolean fetchServerEventComplete = AppPrefs.getBooleanPref("fetch_server_event_complete");
                    if (!fetchServerEventComplete) {
                        OneTimeWorkRequest.Builder restoreEventWorker = new OneTimeWorkRequest.Builder(RestoreEventWorker.class);
                        restoreEventWorker.addTag("restoreEventWorker");
                        OneTimeWorkRequest eventWorker = restoreEventWorker.build();
                        WorkManagerImpl.getInstance(WITHU.getInstance()).beginUniqueWork("restoreEventWorker", ExistingWorkPolicy.REPLACE, eventWorker).enqueue();
                    }
                }
            } else {
                progressBar.setVisibility(View.GONE);
                eventsRecyclerView.setVisibility(View.GONE);
                errorText.setText(getString(R.string.check_internet));
                errorImage.setImageResource(R.drawable.no_internet_connection);
                noEventContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A linear scan returns the first position whose key equals the given one, or -1 when the key
     * is missing or the list is null or empty.
     */
    public final int indexOfEvent(String key) {
        if (events != null && !events.isEmpty()) {
            for (int i = 0; i < events.size(); i++) {
                if (events.get(i).getKey().equals(key))
                    return i;
            }
        }
        return -1;
    }
}
