/*
 * Shows the signed-in user's notes in a two-column staggered grid, paging them 50 at a time from
 * the local ObjectBox store in descending order of the sort property. The list is kept current by
 * a Firestore snapshot listener on the "notes" collection, by EventBus note events and by the note
 * editor's result callback. notes and selectedNotes are the same lists NoteAdapter draws from, and
 * NotesSnapshotListener and DeleteNotesConfirmListener change them through indexOfNote,
 * addOrUpdateNote and removeNoteAt. A long press enters selection mode, with an action mode whose
 * delete item asks for confirmation. When online and connected, loadNotes also queues a server
 * restore until a preference marks it complete.
 */
package app.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.alravio.withu.R;
import com.alravio.withu.application.WITHU;
import com.alravio.withu.model.EventIntent;
import com.alravio.withu.model.Note;
import com.alravio.withu.model.NoteEntityInfo;
import com.alravio.withu.modules.customviews.CustomTextView;
import com.alravio.withu.ui.activities.MainActivity;
import com.alravio.withu.ui.activities.NotepadActivity;
import com.alravio.withu.workers.RestoreNotesWorker;

import app.adapters.AppUtils;
import app.adapters.NoteAdapter;
import app.adapters.RecyclerGestureListener;
import network.NetworkMonitor;
import app.dialog.GenericDialog;
import app.emoticon.CoupleHelper;
import app.emoticon.MediaFiles;
import app.requests.NoteSyncManager;
import app.store.DataStore;
import app.ui.AppPrefs;

import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoteListFragment extends Fragment {
    public FirebaseUser currentUser;
    public StaggeredGridLayoutManager layoutManager;
    public static final int INITIAL_POSITION = 0;
    public DataStore noteRepository;
    public CollectionReference notesCollection, couplesCollection;
    public boolean selectionMode = false;
    public RecyclerView recyclerView;
    /**
     * Both lists are handed to NoteAdapter in initViews. Whenever selectedNotes is replaced with a
     * new list, refreshAdapter must run so the adapter points at it again.
     */
    public List<Note> notes, selectedNotes;
    public SwipeRefreshLayout refreshLayout;
    public LinearLayoutCompat emptyContainer;
    public FloatingActionButton addButton;
    public NoteAdapter adapter;
    public ActionMode actionMode;
    /**
     * Number of local rows already read; the next page starts here. Pull-to-refresh on an empty
     * list resets it to 0.
     */
    public int loadOffset = 0;
    /**
     * True from queuing the restore worker until an event reports the fetch complete. While it is
     * set, pull-to-refresh and scroll paging do not load.
     */
    public boolean fetchingServerNotes = false;
    /**
     * Created once in onViewCreated and removed only in onDetach.
     */
    public ListenerRegistration notesListener;
    /**
     * Read from preferences in onViewCreated; DeleteNotesConfirmListener uses it to delete the
     * couple room's copy of a note.
     */
    public String coupleRoomKey;
    public ActivityResultLauncher<Intent> noteEditorLauncher;
    public NoteSyncManager noteConverter;

    /**
     * Reacts only to events whose message action matches the note action, on the main thread in
     * posting order. A fetch-complete event clears fetchingServerNotes and reloads the list, but
     * only while the activity is alive; any other event just refreshes the empty view. The
     * note_type extra then upserts a parcelled note or removes one by key.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void handleEvents(EventIntent intent) {
        if (intent != null && intent.getMessageIntent() != null &&
                intent.getMessageIntent().getAction() != null &&
                AppUtils.isMessageAction(intent, "com.example.withu.note")) {
            // The spinner is stopped for every note event, whether or not the event carries a
            // note.
            refreshLayout.setRefreshing(false);
            String noteAction = intent.getMessageIntent().getStringExtra("note_type");
            try {
                if (intent.getMessageIntent().getBooleanExtra("fetch_server_note_complete", false)) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        fetchingServerNotes = false;
                        loadNotes();
                    }
                } else {
                    updateEmptyState();
                }
                if (MediaFiles.isValidString(noteAction)) {
                    if (noteAction.equals("note_create") ||
                            noteAction.equals("note_update")) {
                        Note noteItem = intent.getMessageIntent().getParcelableExtra("incoming_note");
                        if (noteItem != null) addOrUpdateNote(noteItem);
                    } else if (noteAction.equals("note_delete")) {
                        String noteItemId = intent.getMessageIntent().getStringExtra("delete_note");
                        if (noteItemId != null && !noteItemId.isEmpty()) {
                            int index = indexOfNote(noteItemId);
                            if (index != -1) removeNoteAt(index);
                        }
                    }
                }
            } catch (Exception exception) {
                // Any exception while reading extras or updating the list falls back to syncing
                // the empty view with the current list.
                updateEmptyState();
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
        // Registering during attach meets the Activity Result API rule that launchers be
        // registered before the fragment is created.
        noteEditorLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new NoteResultCallback(this));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_note, container, false);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        if (notesListener != null) {
            notesListener.remove();
            notesListener = null;
        }
        if (noteEditorLauncher != null) noteEditorLauncher.unregister();
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        noteConverter = new NoteSyncManager(1);
        notesCollection = FirebaseFirestore.getInstance().collection("notes");
        couplesCollection = FirebaseFirestore.getInstance().collection("couples");
        coupleRoomKey = AppPrefs.getStringPrefOrNull("coupleRoomKey");
        noteRepository = DataStore.getInstance();
        // Without a signed-in user the layout is inflated, but no views, listeners or loads are
        // set up.
        if (currentUser != null) {
            initViews(view);
            // The null check stops a second snapshot listener from being added when the view is
            // recreated while the fragment stays attached, since the listener is removed only in
            // onDetach.
            if (CoupleHelper.hasFirebaseUser() && notesListener == null) {
                if (currentUser != null && MediaFiles.isValidString(currentUser.getUid())) {
                    Query notesQuery = notesCollection.whereEqualTo("uid", currentUser.getUid());
                    // when connected, the partner's notes are listened to as well
                    if (CoupleHelper.isConnected() && MediaFiles.isValidString(AppPrefs.getStringPrefOrNull("partner_USER_ID"))) {
                        String partnerId = AppPrefs.getStringPrefOrNull("partner_USER_ID");
                        List<String> userIds = new ArrayList<>();
                        userIds.add(currentUser.getUid());
                        userIds.add(partnerId);
                        // whereIn with the two uids matches notes owned by either user. Without a
                        // partner id the query keeps the plain uid match.
                        notesQuery = notesCollection.whereIn("uid", userIds);
                    }
                    notesListener = notesQuery.addSnapshotListener(new NotesSnapshotListener(this));
                }
            }
            loadNotes();
            refreshLayout.setOnRefreshListener(() -> {
                // Refresh reloads only when the list exists, is empty and no server fetch is
                // running. For example, a list of 3 notes just stops the spinner, while an empty
                // list resets the offset and reads the first page again.
                if ((notes == null || !notes.isEmpty()) || fetchingServerNotes) {
                    refreshLayout.setRefreshing(false);
                } else {
                    loadOffset = 0;
                    loadNotes();
                }
            });
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                    super.onScrolled(view, dx, dy);
                    // Paging is checked only on downward scrolls over a non-empty list with an
                    // adapter, outside a layout pass.
                    if (recyclerView != null && !notes.isEmpty() && recyclerView.getAdapter() != null &&
                            !recyclerView.isComputingLayout() && dy > 0) {
                        boolean isLoadMore = false;
                        if (notes != null && !notes.isEmpty() && notes.size() > 5) {
                            // last visible position of each span
                            int[] positions = layoutManager.findLastVisibleItemPositions(null);
                            try {
                                // Loads the next page when that position is within the last three
                                // notes. With 50 notes, a position of 47 or more triggers it,
                                // while 46 does not.
                                if (positions[0] != -1 && notes.size() > positions[0]
                                        && positions[0] >= (notes.size() - 3)) {
                                    isLoadMore = true;
                                }
                            } catch (IndexOutOfBoundsException ie) {
                                // ignored
                            }
                        }
                        if (isLoadMore && !fetchingServerNotes) {
                            // Posting runs the load after the current scroll callback returns
                            // rather than inside it.
                            recyclerView.post(new Runnable() {
                                public void run() {
                                    loadNotes();
                                }
                            });
                        }
                    }
                }
            });
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), NotepadActivity.class);
                    // The editor is told to create a new note; item clicks instead pass the note's
                    // key with "update".
                    intent.putExtra("_edit_type", "new");
                    noteEditorLauncher.launch(intent, null);
                }
            });
            recyclerView.addOnItemTouchListener(new RecyclerGestureListener(getActivity(), recyclerView, new RecyclerGestureListener.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (getActivity() != null && !getActivity().isFinishing() && notes != null && !notes.isEmpty()
                            && notes.size() > position) {
                        // In selection mode a tap toggles the note. Outside it, the editor opens
                        // only when no note is selected.
                        if (selectionMode) {
                            toggleSelection(position);
                        } else if (selectedNotes == null || selectedNotes.isEmpty()) {
                            Intent intent = new Intent(getActivity(), NotepadActivity.class);
                            intent.putExtra("key", notes.get(position).getKey());
                            intent.putExtra("_edit_type", "update");
                            noteEditorLauncher.launch(intent, null);
                        }
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    if (notes != null && !notes.isEmpty() && notes.size() > position) {
                        // The first long press starts a fresh selection, hides the add button and
                        // navigation bar, and starts the action mode; later long presses only
                        // toggle. If the navigation bar is missing, no action mode starts and
                        // toggleSelection then does nothing.
                        if (!selectionMode) {
                            selectedNotes = new ArrayList<>();
                            selectionMode = true;
                            if (actionMode == null) {
                                if (getActivity() != null && ((MainActivity) getActivity()).getNavigationBar() != null) {
                                    addButton.hide();
                                    ((MainActivity) getActivity()).getNavigationBar().hide();
                                    actionMode = getActivity().startActionMode(actionModeCallback);
                                }
                            }
                        }
                        toggleSelection(position);
                    }
                }
            }));
        }
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_note_view);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        emptyContainer = view.findViewById(R.id.empty_container);
        addButton = view.findViewById(R.id.add_note);
        CustomTextView alertText = view.findViewById(R.id.tv_alert);
        notes = new ArrayList<>();
        selectedNotes = new ArrayList<>();
        // The adapter receives these same list objects, so changes made through notes and
        // selectedNotes show up once it is notified.
        adapter = new NoteAdapter(getActivity(), notes, selectedNotes);
        recyclerView.setHasFixedSize(true);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Matches by key: an existing entry is replaced in place. Otherwise the note goes to the top,
     * and the grid scrolls there unless a layout pass is running. A null note is ignored.
     */
    public final void addOrUpdateNote(Note noteReceived) {
        if (noteReceived != null) {
            int index = indexOfNote(noteReceived.getKey());
            if (index != -1) {
                notes.set(index, noteReceived);
                notifyNoteChanged(index);
            } else {
                notes.add(0, noteReceived);
                notifyNoteInserted(0);
                if (!recyclerView.isComputingLayout()) {
                    layoutManager.scrollToPosition(0);
                }
            }
        }
    }

    public final void updateEmptyState() {
        // A null list counts as empty and shows the empty container instead of the grid.
        if (notes == null || notes.isEmpty()) {
            emptyContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public final void loadNotes() {
        // Reads up to 50 local notes starting at loadOffset. The offset grows by the number of
        // rows read, so the first call reads rows 0 to 49 and the next reads rows 50 to 99. A note
        // whose key is already listed is replaced in place; others are appended.
        QueryBuilder<Note> builder = DataStore.boxStore.boxFor(Note.class).query();
        builder.order(NoteEntityInfo.sortProperty, QueryBuilder.DESCENDING);
        List<Note> loadedNotes = builder.build().find(loadOffset, 50L);
        if (loadedNotes != null && !loadedNotes.isEmpty()) {
            loadOffset += loadedNotes.size();
            for (Note note : loadedNotes) {
                if (note != null) {
                    int index = indexOfNote(note.getKey());
                    if (index != -1) {
                        notes.set(index, note);
                        notifyNoteChanged(index);
                    } else {
                        notes.add(note);
                        notifyNoteInserted(notes.size() - 1);
                    }
                }
            }
        }
        refreshLayout.setRefreshing(false);
        updateEmptyState();
        // Starts the server restore only when online, connected, the activity is alive and the
        // fetch_server_note_complete preference is not set.
        if (NetworkMonitor.getInstance().isOnline() && CoupleHelper.isConnected() && getActivity() != null &&
                !getActivity().isFinishing() && !AppPrefs.getBooleanPref("fetch_server_note_complete")) {
            refreshLayout.setRefreshing(true);
            fetchingServerNotes = true;
            OneTimeWorkRequest restoreNotesWorker =
                    new OneTimeWorkRequest.Builder(RestoreNotesWorker.class)
                            .addTag("restoreNotesWorker").build();
            // Unique work with REPLACE means a new request replaces any queued or running
            // restoreNotesWorker instead of running beside it.
            WorkManager.getInstance(WITHU.getInstance()).beginUniqueWork("restoreNotesWorker", ExistingWorkPolicy.REPLACE, restoreNotesWorker).enqueue();
        }
    }

    /**
     * Linear search by key; returns -1 for a null or empty list, or when no note matches.
     */
    public final int indexOfNote(String noteItemKey) {
        if (notes == null || notes.isEmpty()) return -1;
        for (int i = 0; i < notes.size(); i++) {
            if (notes.get(i).getKey().equals(noteItemKey)) {
                return i;
            }
        }
        return -1;
    }

    public final void notifyNoteChanged(int index) {
        // The notify helpers skip their work during a RecyclerView layout pass, when adapter
        // notifications would throw IllegalStateException. Here the caller has already changed the
        // list, so only the notification and empty-view update are skipped.
        if (!recyclerView.isComputingLayout()) {
            if (notes != null && !notes.isEmpty() && notes.size() > index) {
                adapter.notifyItemChanged(index);
            }
            updateEmptyState();
        }
    }

    public final void notifyNoteInserted(int index) {
        if (!recyclerView.isComputingLayout()) {
            if (notes != null && !notes.isEmpty() && notes.size() > index) {
                adapter.notifyItemInserted(index);
            }
            updateEmptyState();
        }
    }

    public final void removeNoteAt(int index) {
        // Unlike the notify helpers, this skips the removal itself during a layout pass, so the
        // note stays listed.
        if (!recyclerView.isComputingLayout()) {
            if (notes != null && !notes.isEmpty() && notes.size() > index) {
                notes.remove(index);
                adapter.notifyItemRemoved(index);
            }
            updateEmptyState();
        }
    }

    /**
     * Does nothing without an active action mode. It adds or removes the note at position, refuses
     * a 101st selection with a toast, and shows the count as the title, e.g. "3". It finishes the
     * action mode once nothing is selected.
     */
    public void toggleSelection(int position) {
        if (actionMode != null) {
            if (selectedNotes.contains(notes.get(position)))
                selectedNotes.remove(notes.get(position));
            else if (selectedNotes.size() < 100)
                selectedNotes.add(notes.get(position));
            else {
                Toast.makeText(getActivity(), getString(R.string.max_limit_reached), Toast.LENGTH_SHORT).show();
            }
            if (!selectedNotes.isEmpty()) {
                actionMode.setTitle(new StringBuilder().append("").append(selectedNotes.size()).toString());
                actionMode.invalidate();
                refreshAdapter(position);
            } else {
                actionMode.setTitle("");
                if (actionMode != null) actionMode.finish();
            }
        }
    }

    public void refreshAdapter(int position) {
        // Reassigns the adapter's lists because selectedNotes may have been replaced by a new
        // list; -1 asks for a full redraw instead of a single item.
        adapter.selectedNotes = selectedNotes;
        adapter.notes = notes;
        if (position == -1) adapter.notifyDataSetChanged();
        else adapter.notifyItemChanged(position);
    }

    /**
     * Inflates the multi-select menu and routes its delete item to deleteNotes. On destroy it
     * restores the add button and navigation bar, clears the selection and redraws every item.
     * Finishing the mode, as DeleteNotesConfirmListener and toggleSelection do, runs that cleanup.
     */
    public ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.note_multi_select, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.action_delete) {
                deleteNotes();
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            addButton.show();
            if (getActivity() != null)
                ((MainActivity) getActivity()).getNavigationBar().show();
            actionMode = null;
            selectionMode = false;
            selectedNotes = new ArrayList<>();
            refreshAdapter(-1);
        }
    };

    private void deleteNotes() {
        // Asks only when the activity is alive and something is selected; the deletion itself
        // happens in DeleteNotesConfirmListener.
        if (getActivity() != null && !getActivity().isFinishing() && selectedNotes != null
                && !selectedNotes.isEmpty()) {
            GenericDialog want2DeleteNotesDialog = new GenericDialog(getActivity(), 2,
                    new DeleteNotesConfirmListener(this));
            want2DeleteNotesDialog.setIconForFlags(4);
            want2DeleteNotesDialog.confirmText = getString(R.string.delete);
            want2DeleteNotesDialog.cancelText = getString(R.string.cancel);
            want2DeleteNotesDialog.message = getString(R.string.want_to_delete_note);
            want2DeleteNotesDialog.show();
        }
    }
}
