/*
 * Shows the couple's saved events as a timeline, read page by page from the local ObjectBox store
 * held by DataStore, and keeps that list in step with incoming event messages. Messages arrive
 * through EventBus between onAttach and onDetach and go to addOrUpdateEvent or removeEvent, which
 * find rows by key with indexOfEvent. Swipe-to-refresh loads the next page, and a long press opens
 * an edit/delete menu handled by EventOptionsListener. Removal deletes the event locally, from the
 * events collection and, when connected, from the couple's events subcollection.
 */
package app.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.alravio.withu.R;
import com.alravio.withu.model.Event;
import com.alravio.withu.model.EventEntityInfo;
import com.alravio.withu.model.EventIntent;

import app.adapters.DividerItemDecoration;
import app.adapters.IconSpinnerAdapter;
import app.adapters.RecyclerGestureListener;
import app.adapters.TimelineAdapter;
import app.emoticon.CoupleHelper;
import app.emoticon.MediaFiles;
import app.store.DataStore;
import app.ui.AppPrefs;

import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EventsFragment extends Fragment {

    /**
     * Insertion position used by loadEvents, so each loaded event goes to the front of the list.
     */
    public static final int DEFAULT_INDEX = 0;

    public DataStore store;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public List<Event> events;
    public TimelineAdapter adapter;
    public CollectionReference couplesRef;
    public LinearLayoutCompat emptyContainer;

    /**
     * Read once in onViewCreated; a room key saved later is not seen until the view is created
     * again.
     */
    public String coupleRoomKey = null;
    public String[] optionLabels;
    public CollectionReference eventsRef;
    public IconSpinnerAdapter optionsAdapter;
    /**
     * Parallel to optionLabels: index 0 is edit and 1 is delete, matching the which values handled
     * by EventOptionsListener.
     */
    public Integer[] optionIcons = {R.string.edit_text, R.string.trash_icon};

    /**
     * MAIN_ORDERED delivers on the main thread after the post returns, so list and adapter changes
     * happen on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void handleEvents(EventIntent eventIntent) {
        Intent intent = eventIntent.getMessageIntent();
        if (intent != null  && intent.getAction() != null) {
            if (intent.getAction().equalsIgnoreCase("com.example.withu.message.local.event")) {
                Event ep = intent.getParcelableExtra("incoming_event");
                if (ep != null) {
                    addOrUpdateEvent(ep);
                }
            }

            // This action carries an event_type: create and update share the upsert path, delete
            // passes the key in delete_event, and other types are ignored.
            if (intent.getAction().equalsIgnoreCase("com.example.withu.message.event")) {
                final String action = intent.getStringExtra("event_type");

                try {
                    if (MediaFiles.isValidString(action)) {
                        if (action.equals("event_create") || action.equals("event_update")) {
                            Event ep = intent.getParcelableExtra("incoming_event");
                            if (ep != null) {
                                addOrUpdateEvent(ep);
                            }
                        } else if (action.equals("event_delete")) {
                            removeEvent(intent.getStringExtra("delete_event"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Paired with the unregister in onDetach so the bus drops its reference when the fragment
        // leaves the activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_special_days, container, false);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup is skipped entirely for a gone or finishing activity, leaving every view field
        // unset.
        if (getActivity() == null || getActivity().isFinishing())
            return;

        store = DataStore.getInstance();
        recyclerView = view.findViewById(R.id.recycler_event_view);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        emptyContainer = view.findViewById(R.id.empty_container);

        optionLabels = new String[]{getString(R.string.edit), getString(R.string.delete)};
        eventsRef = FirebaseFirestore.getInstance().collection("events");
        couplesRef = FirebaseFirestore.getInstance().collection("couples");
        coupleRoomKey = AppPrefs.getStringPrefOrNull("coupleRoomKey");
        events = new ArrayList<>();
        adapter = new TimelineAdapter(events, getActivity(), false);
        optionsAdapter = new IconSpinnerAdapter(getActivity(), optionLabels, optionIcons);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        if (events != null && !events.isEmpty()) {
            events.clear();
            adapter.notifyDataSetChanged();
        }

        // The empty view is shown first, then loadEvents fills the first page of up to 20 events.
        updateEmptyState();
        loadEvents();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadEvents();
            }
        });

        // A long press opens the options dialog for the event at that adapter position; plain
        // clicks do nothing.
        recyclerView.addOnItemTouchListener(new RecyclerGestureListener(getActivity(), recyclerView, new RecyclerGestureListener.ItemClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                final Event event = events.get(position);
                if (event != null && getActivity() != null) {
                    new AlertDialog.Builder(getActivity()).setAdapter(optionsAdapter, new EventOptionsListener(EventsFragment.this, event)).show();
                }
            }

            @Override
            public void onItemClick(View view, int position) {
            }
        }));
    }

    /**
     * Upserts by key: a known key copies content, subcontent, key, date and type onto the existing
     * object and redraws that row, while an unknown one is appended at the end. Only the append
     * can change emptiness, so only it calls updateEmptyState.
     */
    public final void addOrUpdateEvent(final Event event) {
        final int index = indexOfEvent(event.getKey());
        if (index != -1) {
            events.get(index).setContent(event.getContent());
            events.get(index).setSubContent(event.getSubContent());
            events.get(index).setKey(event.getKey());
            events.get(index).seteDate(event.geteDate());
            events.get(index).seteType(event.geteType());
            adapter.notifyItemChanged(index);
        } else {
            events.add(event);
            adapter.notifyItemInserted(events.size() - 1);
            updateEmptyState();
        }
    }

    /**
     * Toggles between the placeholder and the list; a null list counts as empty.
     */
    public final void updateEmptyState() {
        if (events == null || events.isEmpty()) {
            emptyContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Deletes only events currently in the loaded list; a key not found there is not removed from
     * the store or Firestore either. The local copy goes first so the row disappears before the
     * remote deletes are issued.
     */
    public final void removeEvent(final String key) {
        if (MediaFiles.isValidString(key)) {
            final int index = indexOfEvent(key);

            if (index != -1 && events != null && !events.isEmpty() && events.size() > index && events.get(index) != null) {
                store.deleteEvent(key);
                events.remove(index);
                adapter.notifyItemRemoved(index);
                updateEmptyState();

                eventsRef.document(key).delete();

                // Also remove the event from the couple's shared collection
                if (CoupleHelper.isConnected() && MediaFiles.isValidString(coupleRoomKey))
                    couplesRef.document(coupleRoomKey).collection("events").document(key).delete();
            }
        }
    }

    public final void loadEvents() {
        // The offset is the number of rows already shown, so each call fetches the next 20 events
        // by date, newest first: with 20 shown, the second call reads rows 20 to 39.
        final int index = (events != null && !events.isEmpty()) ? events.size() : 0;
        final QueryBuilder<Event> messageQueryBuilder = store.boxStore.boxFor(Event.class).query();
        messageQueryBuilder.order(EventEntityInfo.eDateProperty, QueryBuilder.DESCENDING);
        final Query<Event> messageQuery = messageQueryBuilder.build();
        final List<Event> events = messageQuery.find(index, 20L);

        // The spinner stops whether or not anything was found.
        refreshLayout.setRefreshing(false);

        if (events != null && !events.isEmpty()) {
            for (Event event : events) {
                if (event != null) {
                    // Each event is put at index 0, which reverses the page: dates 30, 20, 10
                    // arrive in that order and end up as 10, 20, 30 ahead of the rows already
                    // there.
                    this.events.add(DEFAULT_INDEX, event);
                }
            }

            // A full refresh is not allowed while RecyclerView is laying out, so the redraw and
            // the empty check are skipped this time.
            if (!recyclerView.isComputingLayout()) {
                adapter.notifyDataSetChanged();
                updateEmptyState();
            }

            if (this.events != null && !this.events.isEmpty()) {
                final Calendar now = Calendar.getInstance();
                for (Event event : this.events) {
                    Calendar eventDate = Calendar.getInstance();
                    eventDate.setTimeInMillis(event.geteDate());

                    // Matches on day of month and month only, so an event from any year on today's
                    // date counts; each match scrolls, so the last match in list order wins.
                    if (eventDate.get(Calendar.DATE) == now.get(Calendar.DATE) && eventDate.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
                        final int position = indexOfEvent(event.getKey());
                        if (position != -1 && recyclerView != null) {
                            try {
                                recyclerView.smoothScrollToPosition(position);
                            } catch (Exception ignored) { }
                        }
                    }
                }
            }
        } else {
            updateEmptyState();
        }
    }

    /**
     * Linear scan returning the first row whose key equals the given one, or -1 for no match or an
     * empty list.
     */
    public final int indexOfEvent(final String key) {
        if (events != null && !events.isEmpty()) {
            for (int i = 0; i < this.events.size(); i++) {
                if (this.events.get(i).getKey().equals(key)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
