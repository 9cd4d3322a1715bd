/*
 * A screen where a signed-in user finds a partner by email, sees matches as a swipeable card
 * stack, and creates, accepts or deletes couple requests in the Firestore "couples" collection.
 * Setup either looks for requests addressed to the user's email or loads a known partner; a search
 * fills the users list, and a right swipe or like checks for a request from that person, then one
 * sent by the user, while a left swipe or delete does the same checks but ends in a delete dialog.
 * The users list, the partner fields (connectionId, partnerName, partnerUid) and emptyState are
 * shared by the async callbacks and read by updateEmptyView, which every path ends in to pick what
 * is visible. A non-empty users list always wins over emptyState. EventBus registration is tied to
 * attach and detach, and a couple that is already connected is sent home.
 */
package app.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.airbnb.lottie.LottieAnimationView;
import com.ferfalk.simplesearchview.SimpleSearchView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.alravio.withu.R;
import com.alravio.withu.model.EventIntent;
import com.alravio.withu.model.User;
import com.alravio.withu.modules.cardstackview.CardStackLayoutManager;
import com.alravio.withu.modules.cardstackview.CardStackView;
import com.alravio.withu.modules.customviews.CustomTextView;
import com.alravio.withu.ui.activities.MainActivity;

import app.adapters.AppUtils;
import app.adapters.SearchResultAdapter;
import app.cardstack.CardStackListener;
import app.cardstack.RewindAnimationSetting;
import app.cardstack.SwipeAnimationSetting;
import app.cardstack.SwipeDirection;
import app.dialog.CommonDialog;
import app.dialog.LoadingDialog;
import app.emoticon.CoupleHelper;
import app.emoticon.MediaFiles;
import network.NetworkMonitor;
import app.store.DataStore;
import app.ui.AppPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A fragment containing connection related interface.
 */
public class ConnectionFragment extends Fragment implements View.OnClickListener, CardStackListener {

    // Views
    public LinearLayoutCompat mainContent, emptyContainer, emptyInstructionsContainer, instruction1Container;
    public RelativeLayout mainContainer;
    public AppCompatTextView emptyTitle, emptyMessage;
    public AppCompatButton instructionsButton;
    public CardStackView cardStackView;
    /**
     * Rebuilt on each setupCardStack call; onClick reads its state.topPosition to know which card
     * the like and delete buttons act on.
     */
    public CardStackLayoutManager layoutManager;
    /**
     * Wraps the list that users pointed to when setupCardStack ran; fetchUsers notifies it by
     * index after changing users.
     */
    public SearchResultAdapter adapter;
    public FloatingActionButton likeButton, deleteButton;
    public CardView messageTitleLayout;
    public CustomTextView messageTitle, instruction1, instruction2, instruction3;
    public LottieAnimationView animationView;

    // Collections
    public List<User> users;

    // Database references
    public CollectionReference usersRef, couplesRef;
    public DataStore userStore;

    // Other
    public String connectionId, partnerName, partnerUid, statusMessage = "";
    /**
     * Holds whichever accept or delete dialog was built last, so onDetach can dismiss it.
     */
    public CommonDialog confirmDialog;
    public LoadingDialog loadingDialog;
    /**
     * Read from FirebaseAuth in onViewCreated; its email is the match key in every couples query
     * and is used to reject searching for oneself.
     */
    public FirebaseUser currentUser;
    public boolean searching = false;
    public boolean connected;
    // Empty view state: 8 instructions, 5 waiting for partner, 6 partner not open for connection, 2 no user found
    public int emptyState = 8;

    /**
     * Opens home screen once the couple is connected
     */
    public final void goHome() {
        // Navigates only when CoupleHelper reports a connection and the fragment still has an
        // activity; the new-task and clear-task flags make MainActivity the only task root, so
        // Back cannot return to this screen.
        if (CoupleHelper.isConnected() && getActivity() != null) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("key", "Home");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Paired with the unregister in onDetach, so handleEvents receives EventIntent posts only
        // while the fragment is attached.
        EventBus.getDefault().register(this);
        // Checked right at attach, so an already-connected couple leaves before any view or query
        // work starts.
        goHome();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_connect, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All setup is skipped when the activity is gone or finishing, which leaves every view
        // field null.
        if (getActivity() != null && !getActivity().isFinishing()) {

            currentUser = FirebaseAuth.getInstance().getCurrentUser();

            // Must exist before setupCardStack below, because the adapter is built around this
            // list object.
            users = new ArrayList<>();

            // Database references
            couplesRef = FirebaseFirestore.getInstance().collection("couples");
            usersRef = FirebaseFirestore.getInstance().collection("users");
            // Initiate data store reference
            userStore = DataStore.getInstance();

            // Find views
            emptyInstructionsContainer = view.findViewById(R.id.empty_container_instructions);
            mainContent = view.findViewById(R.id.main_content);
            messageTitle = view.findViewById(R.id.tv_message_title);
            messageTitleLayout = view.findViewById(R.id.tv_message_title_layout);
            instruction1Container = view.findViewById(R.id.iv_inst_01_container);
            LinearLayoutCompat instructionsContainer2 = view.findViewById(R.id.hidden_instructions);
            instruction1 = view.findViewById(R.id.tv_inst_01);
            instruction2 = view.findViewById(R.id.tv_inst_02);
            instruction3 = view.findViewById(R.id.tv_inst_03);
            likeButton = view.findViewById(R.id.like_button);

            mainContainer = view.findViewById(R.id.main_container_wrapper);

            emptyContainer = view.findViewById(R.id.ll_empty_container);
            animationView = view.findViewById(R.id.img_empty);
            emptyTitle = view.findViewById(R.id.tv_empty_title);
            emptyMessage = view.findViewById(R.id.tv_empty_message);
            instructionsButton = view.findViewById(R.id.btn_instructions);
            cardStackView = view.findViewById(R.id.card_stack_view);
            likeButton = view.findViewById(R.id.like_button);
            deleteButton = view.findViewById(R.id.delete_button);

            // Click listeners
            instruction1Container.setOnClickListener(this);
            messageTitle.setOnClickListener(this);
            likeButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            instructionsButton.setOnClickListener(this);

            // Default text for empty state 6; sendConnectionRequest replaces it with the partner's
            // name and the not-open message.
            statusMessage = getString(R.string.not_open_connection_message);

            // Set instructions
            instruction1.setText(getString(R.string.download_app_from_url));
            instruction2.setText(getString(R.string.signup_with_email));
            instruction3.setText(String.format(getString(R.string.connect_with_this_email), currentUser.getEmail()));

            // Loading dialog
            loadingDialog = new LoadingDialog(getActivity());
            // Not cancellable by the user; only updateEmptyView and onDetach dismiss it, so each
            // async path must end in updateEmptyView.
            loadingDialog.setCancelable(false);

            // Initiate card stack view
            setupCardStack();

            // 8 is the instructions state, the fallback for any state updateEmptyView does not
            // name.
            emptyState = 8;

            // Checks if connected to network
            if (NetworkMonitor.getInstance().isConnected() && getActivity() != null && !getActivity().isFinishing()) {

                // With no stored partner uid or name, the code looks for requests that name this
                // user as user_two; otherwise it loads the known partner directly.
                if (!MediaFiles.isValidString(partnerUid) || !MediaFiles.isValidString(partnerName)) {

                    final String email;
                    if (currentUser != null && currentUser.getEmail() != null) {
                        email = currentUser.getEmail();
                    } else {
                        email = "";
                    }

                    // Matches couple documents where this user is the receiving side;
                    // UserOneConnectionListener gets the email it used, and
                    // ConnectionFailureListener handles query failure.
                    couplesRef.whereEqualTo("user_two_email", email).get()
                            .addOnCompleteListener(new UserOneConnectionListener(this, email))
                            .addOnFailureListener(new ConnectionFailureListener(this));

                } else {

                    // Display loading dialog
                    if (loadingDialog != null && !loadingDialog.isShowing()) loadingDialog.show();

                    // Find user details
                    fetchUsers(usersRef.whereEqualTo("email", partnerName), false);

                    // Fetch partner's user document
                    usersRef.document(partnerUid).get().addOnCompleteListener(new DocumentCompleteListener(this))
                            .addOnFailureListener(new ConnectFailureListener2(this));

                }
            } else {

                // updateEmptyView checks NetworkMonitor again, so with no network it shows the
                // no-internet placeholder.
                updateEmptyView();

                // getString and Snackbar need an attached fragment, so the error is only shown
                // while it is added.
                if (isAdded()) {
                    // Show error
                    Snackbar.make(mainContent, getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
                }
            }

            // The search field belongs to MainActivity; submitting a query here runs a partner
            // lookup by email.
            if (getActivity() != null && !getActivity().isFinishing()) {
                // Set events for SearchView widget
                if (((MainActivity) Objects.requireNonNull(getActivity())).searchView != null) {
                    ((MainActivity) getActivity()).searchView.setOnQueryTextListener(new SimpleSearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            // Submit flow: read and normalize the text, reject an empty query or
                            // the user's own email, reset the user's own availability, then run a
                            // fresh users query.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                ((MainActivity) Objects.requireNonNull(getActivity())).searchView.clearFocus();

                                String queryMessage;
                                if (getActivity() != null
                                        && ((MainActivity) getActivity()).searchView.getSearchEditText().getText() != null) {
                                    // whereEqualTo is an exact match, so after lowercasing and
                                    // trimming, only emails stored in that same form will match.
                                    queryMessage = ((MainActivity) getActivity()).searchView.getSearchEditText().getText()
                                            .toString().toLowerCase().trim();
                                    // An empty query shows a prompt and returns true, so the
                                    // submit is consumed without any database call.
                                    if (!MediaFiles.isValidString(queryMessage)) {
                                        Toast.makeText(getActivity(), getString(R.string.please_enter_partner_details), Toast.LENGTH_SHORT).show();
                                        return true;
                                    }
                                } else {
                                    queryMessage = "";
                                }

                                FirebaseUser user = currentUser;
                                // Each search first sets the user's own availability to
                                // "available"; sendConnectionRequest treats a partner as open only
                                // when availability is null or "available".
                                if (user != null) {

                                    // Reset current availability state
                                    usersRef.document(user.getUid()).update("availability", "available");

                                    // Check if entered email is current user's email
                                    if (user.getEmail() != null && user.getEmail().equalsIgnoreCase(queryMessage.trim().toLowerCase())) {
                                        // The comparison ignores case, so entering one's own email
                                        // in any casing is refused before the query runs.
                                        Toast.makeText(getActivity(),
                                                getString(R.string.enter_partner_email_not_yours),
                                                Toast.LENGTH_SHORT).show();
                                        return true;
                                    }
                                }

                                // Initiate search-result card-stack view layout
                                users = new ArrayList<>();
                                // A new list plus a new adapter drops all earlier search cards, so
                                // the result of this search is the only card.
                                setupCardStack();

                                // fromRequestDialog false marks the found user as not reached from
                                // a request dialog.
                                fetchUsers(usersRef.whereEqualTo("email", queryMessage), false);
                            }
                            // Returning true tells the search view the submit was handled,
                            // including when the guards above skipped the query.
                            return true;
                        }

                        @Override
                        public boolean onQueryTextChange(String newText) {
                            // Returning false leaves text changes and clearing to
                            // SimpleSearchView's own handling.
                            return false;
                        }

                        @Override
                        public boolean onQueryTextCleared() {
                            return false;
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows the card stack, or the empty view matching the current state.
     */
    public final void updateEmptyView() {

        // Dismissed first, so every async callback that ends here also closes the spinner.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (getActivity() != null && !getActivity().isFinishing()) {
            // Placeholders are only chosen when there is no card; emptyState is ignored while
            // users holds anything.
            if (users == null || users.isEmpty()) {

                // Message title layout
                messageTitleLayout.setVisibility(View.VISIBLE);

                // Checked before emptyState, so being offline overrides states 5, 6 and 2.
                if (!NetworkMonitor.getInstance().isConnected()) {

                    emptyTitle.setText(getString(R.string.no_internet_));
                    emptyMessage.setText(getString(R.string.check_internet));
                    animationView.setAnimation(R.raw.no_internet_connection);
                    emptyContainer.setVisibility(View.VISIBLE);
                    emptyInstructionsContainer.setVisibility(View.GONE);
                    mainContainer.setVisibility(View.GONE);
                    animationView.invalidate();
                    animationView.playAnimation();

                } else if (emptyState == 5) {

                    // Waiting for partner
                    emptyTitle.setText(getString(R.string.waiting_connection));
                    // The waiting text embeds the current user's email, which the partner must
                    // enter to connect.
                    emptyMessage.setText(String.format(getString(R.string.waiting_for_message), currentUser.getEmail()));
                    animationView.setAnimation(R.raw.waiting_connection_json);
                    emptyContainer.setVisibility(View.VISIBLE);
                    emptyInstructionsContainer.setVisibility(View.GONE);
                    mainContainer.setVisibility(View.GONE);
                    animationView.invalidate();
                    animationView.playAnimation();

                } else if (emptyState == 6) {

                    // Partner not open for connection
                    emptyTitle.setText(getString(R.string.not_open_connection));
                    // statusMessage is the text set by sendConnectionRequest, or the default set
                    // in onViewCreated.
                    emptyMessage.setText(statusMessage);
                    animationView.setAnimation(R.raw.not_open_connection);
                    emptyContainer.setVisibility(View.VISIBLE);
                    emptyInstructionsContainer.setVisibility(View.GONE);
                    mainContainer.setVisibility(View.GONE);
                    animationView.invalidate();
                    animationView.playAnimation();

                } else if (emptyState == 2) {

                    // No user found
                    emptyTitle.setText(getString(R.string.we_looked_everywhere));
                    // fetchUsers sets state 2 before querying, so any search that ends with no
                    // card lands here unless another path changed the state.
                    emptyMessage.setText(getString(R.string.not_found_partner));
                    animationView.setAnimation(R.raw.page_not_found_animation);
                    emptyContainer.setVisibility(View.VISIBLE);
                    emptyInstructionsContainer.setVisibility(View.GONE);
                    mainContainer.setVisibility(View.GONE);
                    animationView.invalidate();
                    animationView.playAnimation();

                } else {

                    // Set instructions
                    instruction1.setText(getString(R.string.download_app_from_url));
                    // Any state other than 5, 6 or 2, such as the default 8, shows the instruction
                    // steps with the user's email.
                    instruction2.setText(getString(R.string.signup_with_email));
                    instruction3.setText(String.format(getString(R.string.connect_with_this_email), currentUser.getEmail()));
                    messageTitle.setVisibility(View.VISIBLE);
                    // Show empty layout
                    mainContainer.setVisibility(View.GONE);
                    emptyContainer.setVisibility(View.GONE);
                    emptyInstructionsContainer.setVisibility(View.VISIBLE);
                    animationView.invalidate();
                    // The animation view sits inside the hidden empty container, so its animation
                    // is stopped.
                    animationView.cancelAnimation();
                }

            } else {
                // At least one card: every placeholder is hidden and the card stack is shown.
                messageTitleLayout.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.GONE);
                emptyInstructionsContainer.setVisibility(View.GONE);
                mainContainer.setVisibility(View.VISIBLE);
                animationView.invalidate();
                animationView.cancelAnimation();
            }
        }
    }

    /**
     * Asks the user to accept a received connection request
     */
    public static void showAcceptDialog(ConnectionFragment fragment, String fieldKey, int eventType) {
        // Static and given the fragment; it reads partnerName, so checkExistingConnection sets the
        // partner fields before calling it.
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            // Get word
            String word = String.format(fragment.getString(R.string.love_request_from_accept), fragment.partnerName);

            // The confirm and cancel choices go to AcceptRequestDialogListener with the field key
            // and event type passed in; checkExistingConnection passes "user_two_uid" and 2.
            fragment.confirmDialog = new CommonDialog(fragment.getActivity(),
                    null,
                    R.drawable.love_letter,
                    null,
                    word,
                    fragment.getString(R.string.confirm),
                    fragment.getString(R.string.cancel),
                    new AcceptRequestDialogListener(fragment, fieldKey, eventType));
            // Not cancellable, so the dialog closes only through one of its two buttons.
            fragment.confirmDialog.setCancelable(false);

            // Show dialog
            if (!fragment.confirmDialog.isShowing()) {
                fragment.confirmDialog.show();
            }
        }
    }

    /**
     * After a connection attempt: a paired couple goes home, otherwise the current state is shown.
     */
    public final void refreshConnectionView() {
        // A completed pairing leaves the screen; anything else redraws the view for the current
        // emptyState.
        if (CoupleHelper.isConnected()) {
            goHome();
        } else {
            updateEmptyView();
        }
    }

    /**
     * Forgets the request being handled, so the screen falls back to the instructions.
     */
    public static void resetConnection(ConnectionFragment fragment) {
        // Clearing the partner fields means the next onViewCreated takes the lookup-by-email
        // branch instead of loading a partner.
        fragment.connectionId = null;
        fragment.partnerUid = null;
        fragment.partnerName = null;
        // Only the state is reset; the caller must call updateEmptyView for the instructions to
        // appear.
        fragment.emptyState = 8;
    }

    /**
     * Shows the search button in the toolbar
     */
    public final void showToolbar() {
        // The searchView null check guards access to MainActivity's search widgets before the
        // search button is shown.
        if (getActivity() != null && !getActivity().isFinishing() && ((MainActivity) Objects.requireNonNull(getActivity())).searchView != null) {
            ((MainActivity) getActivity()).searchButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches users from usersRef { "users" } collection
     *
     * @param query the query for fetching result
     */
    public final void fetchUsers(final Query query, final boolean fromRequestDialog) {
        // Set before the query, so a search that adds no card leaves the empty view at "no user
        // found".
        emptyState = 2;

        // Offline, a null query or a finishing activity skips the query and goes to the else
        // branch, which redraws the view and warns about the connection.
        if (NetworkMonitor.getInstance().isConnected() && query != null && getActivity() != null && !getActivity().isFinishing()) {

            if (loadingDialog != null && !loadingDialog.isShowing() && !getActivity().isFinishing()) {
                loadingDialog.show();
            }

            // Query message table
            query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    // Only the first matching document is used; further matches for the same email
                    // are ignored.
                    if (task.isSuccessful() && task.getResult() != null && !task.getResult().getDocuments().isEmpty()) {
                        DocumentSnapshot snapshot = task.getResult().getDocuments().get(0);
                        // A document with no email, or with the current user's own email in any
                        // casing, adds no card.
                        if (snapshot != null && snapshot.exists() && snapshot.getString("email") != null
                                && !Objects.requireNonNull(snapshot.getString("email"))
                                .equalsIgnoreCase(currentUser.getEmail())) {
                            User user = new User(snapshot);

                            // Marks whether this lookup came from a request dialog, on the user
                            // model shown in the card.
                            user.setConnectedWithMe(fromRequestDialog);

                            final User result = user;

                            // Find if user exists in contact list
                            String uid = result.getUid();
                            // Deduplicates by uid: with users [A(uid1)], a result with uid1
                            // replaces index 0 and calls notifyItemChanged(0), while uid2 is
                            // inserted at 0, giving [B, A].
                            int index = -1;
                            if (users != null && !users.isEmpty()) {
                                for (int i = 0; i < users.size(); i++) {
                                    if (users.get(i).getUid().equals(uid)) {
                                        index = i;
                                        break;
                                    }
                                }
                            }

                            if (index != -1) {
                                // Contact exists, update contact
                                users.set(index, result);
                                // Notify changes to adapter
                                adapter.notifyItemChanged(index);
                            } else {
                                // Add new user to list
                                users.add(0, result);
                                // Notify changes to adapter
                                adapter.notifyItemInserted(0);
                            }

                            // With a card now in the list, this shows the card stack.
                            updateEmptyView();
                        }
                    }

                    // Update empty view with appropriate message
                    updateEmptyView();
                }
            }).addOnFailureListener(new OnFailureListener() {
                // A failed query also ends in updateEmptyView, which dismisses the loading dialog
                // and shows state 2.
                @Override
                public void onFailure(@NonNull Exception e) {
                    // Update empty view with appropriate message
                    updateEmptyView();
                }
            });

        } else {

            // Update empty view with appropriate message
            updateEmptyView();

            // Snackbar and getString need an attached fragment, so the warning is skipped after
            // detach.
            if (!isAdded()) {
                return;
            }
            // Show error
            Snackbar.make(mainContent, getString(R.string.check_internet), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks if user already has a connection with current user account partner
     *
     * @param fromRequestDialog if this method call is from Accept/Decline connection dialog
     */
    public final void checkExistingConnection(final User user, final boolean fromRequestDialog) {
        // Nothing runs once the fragment is detached, because mainContent and getString would be
        // unusable.
        if (isAdded()) {
            // Resets the baseline to instructions; only the waiting branch below changes it, to 5.
            emptyState = 8;

            // Show progress Snackar
            Snackbar.make(mainContent, getString(R.string.searching), Snackbar.LENGTH_LONG).show();

            // Hide main SearchView
            if (getActivity() != null && ((MainActivity) getActivity()).searchView.isSearchOpen()) {
                ((MainActivity) getActivity()).searchView.closeSearch(true);
            }

            // Get all available requests
            couplesRef.whereEqualTo("user_two_email", currentUser.getEmail())
                    .whereEqualTo("user_one_email", user.getEmail())
                    .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    // First direction: the swiped user as sender (user_one) and the current user
                    // as receiver (user_two). A failed task skips the reverse lookup and only
                    // redraws.
                    if (task != null && task.isSuccessful() && task.getResult() != null
                            && !task.getResult().getDocuments().isEmpty()) {
                        // The search button is shown again whenever a request from the swiped user
                        // exists.
                        showToolbar();

                        final DocumentSnapshot snapshot = task.getResult().getDocuments().get(0);
                        if (snapshot != null && snapshot.exists()) {
                            // The request's id, sender email and sender uid become the shared
                            // partner fields that the dialogs and their listeners read.
                            connectionId = snapshot.getId();
                            partnerName = snapshot.getString("user_one_email");
                            partnerUid = snapshot.getString("user_one_uid");

                            // Without a sender email or document id the request is treated as
                            // absent, and the reverse direction is checked instead.
                            if (MediaFiles.isValidString(partnerName) && MediaFiles.isValidString(connectionId)) {

                                // Check if this call is from Accept / Delete dialog or from new user submitted search request
                                if (fromRequestDialog) {
                                    // Reached from a left swipe or delete, so an existing request
                                    // leads to the delete dialog.
                                    showDeleteDialog(ConnectionFragment.this);
                                } else {

                                    // Ask to accept or cancel connection request
                                    if (MediaFiles.isValidString(partnerUid)) {

                                        // Ask user to accept connection request first
                                        showAcceptDialog(ConnectionFragment.this, "user_two_uid", 2);

                                    } else {
                                        // Show waiting connection confirmation

                                        if (!isAdded()) {
                                            // A second attach check, because the query finished
                                            // asynchronously and the fragment may have detached
                                            // meanwhile.
                                            return;
                                        }

                                        // The request has no sender uid, so the screen shows the
                                        // waiting-for-partner state.
                                        emptyState = 5;

                                        // Show error
                                        Snackbar.make(mainContent, getString(R.string.connection_found) + " " + user.getLoveName(), Snackbar.LENGTH_SHORT).show();
                                    }

                                }

                            } else {
                                // Look for a request sent from current account
                                queryConnection(ConnectionFragment.this, user, fromRequestDialog);
                            }

                        } else {
                            // Look for a request sent from current account
                            queryConnection(ConnectionFragment.this, user, fromRequestDialog);
                        }

                    } else if (task != null && task.isSuccessful()) {
                        // Look for a request sent from current account
                        queryConnection(ConnectionFragment.this, user, fromRequestDialog);
                    }

                    // Runs after every completed task, including right after queryConnection
                    // starts its own async lookup, so the view may be redrawn again when that
                    // result arrives.
                    updateEmptyView();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // On failure only the view is refreshed; the partner fields keep whatever they
                    // held before.
                    updateEmptyView();
                }
            });

        }
    }

    /**
     * Performs actual connection request query
     *
     * @param fromRequestDialog if this method call is from Accept or Delete dialog
     */
    public static void queryConnection(ConnectionFragment fragment, User user, boolean fromRequestDialog) {
        // Reverse direction: the current user as sender (user_one) and the swiped user as
        // receiver; SentRequestCompleteListener gets the dialog flag and the user to decide the
        // next step.
        fragment.couplesRef.whereEqualTo("user_one_email", fragment.currentUser.getEmail())
                .whereEqualTo("user_two_email", user.getEmail())
                .get().addOnCompleteListener(new SentRequestCompleteListener(fragment, fromRequestDialog, user))
                .addOnFailureListener(new SentRequestFailureListener(fragment));
    }

    /**
     * Creates a new connection request and wait for partner
     */
    public static void sendConnectionRequest(ConnectionFragment fragment, User user) {
        // Shown before validation, so the search button returns even if no request is sent.
        fragment.showToolbar();

        // Check email validation
        if (user != null && MediaFiles.isValidString(user.getEmail())) {
            // User email exists in database
            if (fragment.currentUser.getEmail() != null &&
                    !fragment.currentUser.getEmail().equalsIgnoreCase(user.getEmail()) && (user.getAvailability() == null ||
                    user.getAvailability().equalsIgnoreCase("available"))) {
                // The attach check comes before any Snackbar or string lookup, because this runs
                // from async callbacks.
                if (!fragment.isAdded()) {
                    return;
                }

                // Show progress Snackar
                Snackbar.make(fragment.mainContent, fragment.getString(R.string.no_connection_found), Snackbar.LENGTH_LONG).show();

                // The new request names the current user as user_one with email and uid, and the
                // partner as user_two by email only.
                Map<String, Object> map = new HashMap<>();
                map.put("user_one_email", fragment.currentUser.getEmail());
                map.put("user_one_uid", fragment.currentUser.getUid());
                map.put("user_two_email", user.getEmail());
                map.put("connection", false);
                // The local "connection" flag is cleared along with the document's, and
                // handleEvents needs it true before it sends the user home.
                AppPrefs.putBooleanPref("connection", false);

                // Make connection request
                fragment.couplesRef.add(map).addOnSuccessListener(new LoveRequestSuccessListener(fragment, user))
                        .addOnFailureListener(new LoveRequestFailureListener(fragment));
            } else {
                // Set last status message
                if (fragment.isAdded()) {
                    // Reached for one's own email or an availability other than "available": e.g.
                    // a partner named Sam produces "Sam " followed by the not-open text, shown as
                    // state 6.
                    fragment.statusMessage = user.getLoveName() + " " +
                            fragment.getString(R.string.not_open_for_connection);
                    fragment.emptyState = 6;
                    // Called right away so the not-open placeholder shows when no card is left.
                    fragment.updateEmptyView();

                    // Show error
                    Snackbar.make(fragment.mainContent, fragment.statusMessage, Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Initiate card stack view
     */
    public final void setupCardStack() {
        // Disable change animation
        RecyclerView.ItemAnimator itemAnimator = cardStackView.getItemAnimator();
        // Change animations are off, so the notifyItemChanged in fetchUsers replaces a card
        // without a cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // Initialize contact adapter
        adapter = new SearchResultAdapter(getActivity(), users);

        // Initialize CardStackLayoutManager
        layoutManager = new CardStackLayoutManager(getActivity(), this);
        // Stack layout: up to three cards visible, lower cards offset by 8 and scaled by 0.95 per
        // step, cards tilting up to 20 degrees.
        layoutManager.setting.stackFrom = 2;
        layoutManager.setting.visibleCount = 3;
        layoutManager.setting.translationInterval = 8.0f;
        layoutManager.setting.scaleInterval = 0.95f;
        layoutManager.setting.swipeThreshold = 0.3f;
        layoutManager.setting.maxDegree = 20.0f;
        // Only horizontal swipes are allowed; vertical scrolling is disabled to match.
        layoutManager.setting.directions = SwipeDirection.HORIZONTAL;
        layoutManager.setting.canScrollHorizontal = true;
        layoutManager.setting.canScrollVertical = false;

        // Connect card stack view with adapter and layout manager
        cardStackView.setLayoutManager(layoutManager);
        // Set after the layout manager, and each call replaces the previous adapter and manager.
        cardStackView.setAdapter(adapter);
    }

    @Override
    public void onCardSwiped(View v, int position, SwipeDirection direction) {
        // Every completed swipe, by gesture or by button, goes through swipeCard.
        swipeCard(position, direction);
    }

    /**
     * Swipe user card layout
     *
     * @param position  position of swiped card
     * @param direction swipe direction
     */
    public final void swipeCard(int position, SwipeDirection direction) {
        // The bounds check leaves user null when the position is past the list, e.g. position 1
        // with one card, so no connection check runs.
        User user = null;

        if (users != null && !users.isEmpty() && users.size() > position) {
            user = users.get(position);
        }

        // Reset all previous cards in list
        users = new ArrayList<>();

        // users is replaced with an empty list before the check, so later updateEmptyView calls
        // show a placeholder instead of the swiped card.
        if (user != null && MediaFiles.isValidString(user.getEmail())) {
            // Right runs the accept, wait or send path; left runs the same lookups but ends in the
            // delete dialog.
            if (direction == SwipeDirection.Right) {

                // Check for connection request
                checkExistingConnection(user, false);

            } else if (direction == SwipeDirection.Left) {

                // Find if already a connection request exists
                checkExistingConnection(user, true);
            }
        }
    }

    /**
     * Dragging, rewind, appear, disappear and cancel events need no action here.
     */
    @Override
    public void onCardDragging(SwipeDirection direction, float ratio) {
    }

    @Override
    public void onCardRewound() {
    }

    /**
     * MAIN_ORDERED posts run on the main thread, queued in order, so goHome can start an activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void handleEvents(EventIntent eventIntent) {
        // The action must match and the connection, requestSent and requestAccepted prefs must all
        // be true; goHome then also requires CoupleHelper to report a connection.
        if (eventIntent != null && eventIntent.getMessageIntent() != null && MediaFiles.isValidString(eventIntent.getMessageIntent().getAction())
                && AppUtils.isMessageAction(eventIntent, "com.example.withu.connection")
                && AppPrefs.getBooleanPref("connection")
                && AppPrefs.getBooleanPref("requestSent")
                && AppPrefs.getBooleanPref("requestAccepted")) {
            // Redirect to Home fragment
            goHome();
        }
    }

    @Override
    public void onCardAppeared(View view, int position) {
    }

    @Override
    public void onCardDisappeared() {
    }

    /**
     * Rewinds the last swiped card from the bottom
     */
    public static void rewindToLastCard(ConnectionFragment fragment) {
        // Rewind card animation
        fragment.layoutManager.setting.rewindAnimationSetting = new RewindAnimationSetting(SwipeDirection.Bottom, 200,
                new DecelerateInterpolator(), null);
        // Sets a 200 ms rewind from the bottom, then scrolls back one position, e.g. top position
        // 3 scrolls to 2.
        RecyclerView recyclerView = fragment.cardStackView;
        if (recyclerView.getLayoutManager() instanceof CardStackLayoutManager) {
            recyclerView.smoothScrollToPosition(((CardStackLayoutManager) recyclerView.getLayoutManager()).state.topPosition - 1);
        }
    }

    @Override
    public void onCardCanceled(SwipeDirection direction) {

    }

    /**
     * Asks the user to delete an existing connection
     */
    public static void showDeleteDialog(ConnectionFragment fragment) {
        // Reads partnerName, so the partner fields must be set first, as checkExistingConnection
        // does.
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            String word = String.format(fragment.getString(R.string.delete_connection), fragment.partnerName);

            // The delete and cancel choices go to DeleteConnectionDialogListener, which gets the
            // fragment and its partner fields.
            fragment.confirmDialog = new CommonDialog(fragment.getActivity(), null, R.drawable.love_letter, null, word,
                    fragment.getString(R.string.delete), fragment.getString(R.string.cancel),
                    new DeleteConnectionDialogListener(fragment));
            // Not cancellable, so the user must confirm or cancel.
            fragment.confirmDialog.setCancelable(false);

            // Show confirmation dialog
            if (!fragment.confirmDialog.isShowing()) {
                fragment.confirmDialog.show();
            }
        }
    }

    @Override
    public void onClick(View view) {

        // Any click first removes focus from MainActivity's search field, which hides its
        // keyboard.
        if (getActivity() != null && !getActivity().isFinishing()) {
            // Hide SearchView keyboard
            ((MainActivity) Objects.requireNonNull(getActivity())).searchView.clearFocus();
        }

        switch (view.getId()) {

            // The data action runs first with the current top position, then the card is animated
            // left over 200 ms as if swiped.
            case R.id.delete_button: {
                // Decline the top card
                swipeCard(layoutManager.state.topPosition, SwipeDirection.Left);
                // Swipe card animation
                layoutManager.setting.swipeAnimationSetting = new SwipeAnimationSetting(SwipeDirection.Left, 200,
                        new AccelerateInterpolator(), null);
                cardStackView.swipe();
                break;
            }

            // Same order as delete, but with a right swipe, which leads to the accept, wait or
            // send path.
            case R.id.like_button: {
                // Accept the top card
                swipeCard(layoutManager.state.topPosition, SwipeDirection.Right);
                // Swipe card animation
                layoutManager.setting.swipeAnimationSetting = new SwipeAnimationSetting(SwipeDirection.Right, 200,
                        new AccelerateInterpolator(), null);
                cardStackView.swipe();
                break;
            }

            case R.id.iv_inst_01_container: {
                // Without a stored app link, or outside MainActivity, tapping the first
                // instruction does nothing.
                String appVersionLink = AppPrefs.getStringPrefOrNull("app_link");
                if (MediaFiles.isValidString(appVersionLink) && getActivity() instanceof MainActivity) {

                    String message = getString(R.string.download_withu_app) + appVersionLink;
                    MainActivity activity = (MainActivity) getActivity();
                    String subject = getString(R.string.withu_app_link);
                    // The shared text is the download line plus link, a blank line, instruction 2,
                    // a blank line, then instruction 3 with the user's email.
                    String fullMessage = String.format("%s\n\n%s\n\n%s", message, instruction2.getText(), instruction3.getText());

                    // Share app link with friends and family
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, fullMessage);
                    // The chooser is titled with the app name.
                    activity.startActivity(Intent.createChooser(intent,
                            activity.getResources().getString(R.string.app_name)));
                }

                break;
            }

            // Tapping the message title falls through to the instructions button: both reset to
            // state 8 and redraw.
            case R.id.tv_message_title:

            case R.id.btn_instructions:
                emptyState = 8;
                updateEmptyView();
                break;

            // Other clicks need nothing beyond the focus clearing above.
            default:

        }
    }

    @Override
    public void onDetach() {

        // Dialogs still showing are dismissed before the activity reference is lost, which keeps
        // Android from reporting a leaked window.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // Unregistering before super.onDetach pairs with the register in onAttach, so no
        // EventIntent arrives while detached.
        EventBus.getDefault().unregister(this);

        super.onDetach();
    }
}
