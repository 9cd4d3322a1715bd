/*
 * Sends a signed-out user to the first-start or login screen and finishes. Otherwise it builds the
 * main screen in a fixed order: theme, views wrapped in the small helper classes below, three
 * result launchers, drawer and bar clicks, then the drawer profile, the screen named by the
 * intent, and the start-up tasks. showScreen is the one place fragments are swapped. It records
 * currentKey, which onBackPressed reads, and turns any request into Connection while no partner is
 * linked, Backup excepted. onResume reapplies the wallpaper and refreshes the chat badge unless
 * skipResumeRefresh asks it to skip once.
 */
package com.alravio.withu.ui.activities;

import android.Manifest;
import android.content.Context;
import androidx.appcompat.app.AppCompatActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.ferfalk.simplesearchview.SimpleSearchView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;
import com.alravio.withu.R;
import com.alravio.withu.model.User;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.adapters.IconSpinnerAdapter;
import app.chat.BackupFragment;
import app.chat.ConnectionFragment;
import app.chat.HomeFragment;
import app.chat.NoteListFragment;
import app.chat.TodayFragment;
import app.dialog.ProPlanDialog;
import app.dialog.RatingDialog;
import app.emoticon.CoupleHelper;
import app.emoticon.MediaFiles;
import app.handlers.ActivityCallbackDispatcher;
import app.services.ConnectionService;
import app.store.DataStore;
import app.ui.AppPrefs;
import app.ui.listeners.MainBillingCallback;
import app.ui.listeners.MainTokenCompleteListener;
import callbacks.MainCallback;
import app.permissions.PermissionRequest;

/**
 * The main shell: a bottom bar over Home, Connection, Notes, Calendar and Backup (the "key" extra
 * picks one), a drawer with the profile and wallpaper, the chat button with its unread counter,
 * and the start-up tasks (token, presence, e-mail check, subscription). A new user starts with the
 * anniversary screen, a signed-out one with the login.
 */
public class MainActivity extends BaseActivity implements MainCallback {

    /** The ImagePickerBuilder request code the wallpaper pick returns under. */
    public static final int PICK_WALLPAPER = 233;

    public AppCompatActivity context;
    public FirebaseUser currentUser;
    public DataStore userRepository;
    public SimpleSearchView searchView;
    public View searchButton;
    public NavigationBar navigationBar;
    public CounterBadge chatCounter;
    /**
     * When true, the next onResume leaves the chat badge unchanged and clears the flag, so it
     * skips exactly one refresh.
     */
    public boolean skipResumeRefresh;
    public DrawerViews drawerViews;
    public ImageView backgroundView;
    public View rootView;
    public IconSpinnerAdapter wallpaperAdapter;
    /**
     * Registered in onCreate, since the Activity Result API requires launchers to exist before the
     * activity starts.
     */
    public ActivityResultLauncher<Intent> chatLauncher, profileLauncher, requiredScreenLauncher;
    /**
     * Set to null when the billing service disconnects.
     */
    public BillingClient billingClient;
    /**
     * The key actually shown after showScreen's rules are applied, not the one requested. Null
     * until the first showScreen.
     */
    public String currentKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null) {
            // A first start asks for the anniversary before sign-up; later ones go to the login.
            Class<?> first = AppPrefs.getLongPref("anniversary_date") > 0 ? LoginActivity.class : AnniversaryDateActivity.class;
            // NEW_TASK with CLEAR_TASK empties the back stack, so back from the login or
            // anniversary screen cannot return to this finished activity.
            startActivity(new Intent(this, first).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
            return;
        }
        // The saved theme (-1: AppTheme) before the layout inflates, as the other screens do.
        int theme = AppPrefs.getIntPref("theme");
        // Any value other than -1 is used as an index into themeStyles, so it must lie within that
        // array.
        setTheme(theme == -1 ? R.style.AppTheme : AppPrefs.themeStyles[theme]);
        setContentView(R.layout.activity_main);
        userRepository = DataStore.getInstance();
        rootView = findViewById(R.id.root_layout);
        backgroundView = findViewById(R.id.iv_background);
        searchView = findViewById(R.id.search_view);
        searchButton = findViewById(R.id.iv_search);
        searchButton.setOnClickListener(v -> searchView.showSearch(true));
        navigationBar = new NavigationBar(findViewById(R.id.bottom_navigation));
        chatCounter = new CounterBadge(findViewById(R.id.tv_chat_counter));
        drawerViews = new DrawerViews(findViewById(R.id.drawer_layout));
        // The three icon strings pair by position with the wallpaper option labels.
        wallpaperAdapter = new IconSpinnerAdapter(this, getResources().getStringArray(R.array.options_home_wallpaper),
                new Integer[]{R.string.image_icon, R.string.gallery_icon, R.string.trash_icon});

        chatLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new app.ui.listeners.MainResultCallback(this));
        profileLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new MainResultCallback(this));
        requiredScreenLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new MainBillingCallback(this));

        FloatingActionButton chatButton = findViewById(R.id.fab_chat);
        chatButton.setOnClickListener(v -> openChat());
        findViewById(R.id.iv_menu).setOnClickListener(v -> drawerViews.drawer.openDrawer(GravityCompat.START));
        findViewById(R.id.nav_profile).setOnClickListener(v -> {
            drawerViews.drawer.closeDrawers();
            profileLauncher.launch(new Intent(this, ProfileActivity.class).putExtra("uid", currentUser.getUid()));
        });
        findViewById(R.id.nav_wallpaper).setOnClickListener(v -> {
            drawerViews.drawer.closeDrawers();
            // The permission answer goes to ActivityCallbackDispatcher under code 10, not to a
            // result launcher.
            new PermissionRequest(this).withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .request(new ActivityCallbackDispatcher(this, 10));
        });
        findViewById(R.id.nav_map).setOnClickListener(v -> {
            drawerViews.drawer.closeDrawers();
            startActivity(new Intent(this, MapLocateActivity.class));
        });
        // Menu items map to screens by id. Connection has no item and is reached only through
        // showScreen's rules.
        navigationBar.view.setOnNavigationItemSelectedListener(this::onNavigationItem);

        loadUserProfile();
        // With no "key" extra, showScreen chooses Home or Connection from the couple state.
        showScreen(getIntent().getStringExtra("key"));
        checkStartupTasks();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this intent rather than the one that created
        // the activity.
        setIntent(intent);
        showScreen(intent.getStringExtra("key"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guards the case where onCreate returned early for a signed-out user before any view was
        // set up.
        if (currentUser == null) return;
        applyWallpaper();
        if (skipResumeRefresh) {
            skipResumeRefresh = false;
        } else {
            // The badge shows the number of unseen contents in the local store.
            chatCounter.setCount(userRepository.getUnseenContents().size());
        }
    }

    /**
     * Returns false for unknown ids, so the bar does not mark them as selected.
     */
    public boolean onNavigationItem(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_home) showScreen("Home");
        else if (id == R.id.nav_notes) showScreen("Notes");
        else if (id == R.id.nav_calendar) showScreen("Calendar");
        else if (id == R.id.nav_backup) showScreen("Backup");
        else return false;
        return true;
    }

    /** Shows the screen the key names; without a partner only Connection and Backup can be shown. */
    public void showScreen(String key) {
        // Traces: null with a partner gives Home, and null without one gives Connection. "Notes"
        // without a partner becomes Connection, while "Backup" stays Backup. An unknown key such
        // as "Foo" with a partner falls to the default branch and is stored as "Home".
        boolean connected = CoupleHelper.isConnected();
        if (key == null) key = connected ? "Home" : "Connection";
        if (!connected && !"Backup".equals(key)) key = "Connection";
        Fragment fragment;
        switch (key) {
            case "Connection": fragment = new ConnectionFragment(); break;
            case "Notes": fragment = new NoteListFragment(); break;
            case "Calendar": fragment = new TodayFragment(); break;
            case "Backup": fragment = new BackupFragment(); break;
            default: key = "Home"; fragment = new HomeFragment(); break;
        }
        currentKey = key;
        // Search is offered only on the Connection screen, which also hides the bottom bar.
        searchButton.setVisibility("Connection".equals(key) ? View.VISIBLE : View.GONE);
        if ("Connection".equals(key)) navigationBar.hide(); else navigationBar.show();
        // The chat button is visible only while a partner is linked.
        findViewById(R.id.fab_chat).setVisibility(connected ? View.VISIBLE : View.GONE);
        // commitAllowingStateLoss lets this run after the state is saved, for example from
        // onNewIntent, without throwing. The fragment's tag is the key.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, key).commitAllowingStateLoss();
    }

    public void openChat() {
        // The badge is cleared before the chat opens, not when it returns.
        chatCounter.setCount(0);
        chatLauncher.launch(new Intent(this, ChatActivity.class));
    }

    public NavigationBar getNavigationBar() {
        return navigationBar;
    }

    /** Name and picture of this user in the drawer header. */
    public void loadUserProfile() {
        // The user is looked up by the stored own e-mail and may be null.
        User me = userRepository.getUserByEmail(AppPrefs.getStringPrefOrNull("mineEmail"));
        TextView name = findViewById(R.id.tv_drawer_name);
        ImageView photo = findViewById(R.id.iv_drawer_photo);
        // Falls back to the account e-mail when there is no user record or its love name is not
        // valid.
        name.setText(me != null && MediaFiles.isValidString(me.getLoveName()) ? me.getLoveName() : currentUser.getEmail());
        if (me != null && MediaFiles.isValidString(me.getImageUrl())) {
            Glide.with(this).load(me.getImageUrl()).circleCrop().into(photo);
        }
    }

    /**
     * Token, presence, e-mail check, the waiting-request watcher and the Play subscription; run on
     * start and again when a required screen comes back with OK.
     */
    public void checkStartupTasks() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new MainTokenCompleteListener(this));
        setupPresence();
        // The app_link field of the app info document is cached in prefs on each successful read.
        appInfoDocument.get().addOnSuccessListener(info -> AppPrefs.putStringPref("app_link", info.getString("app_link")));
        // The flag is stored before launching, so the confirmation screen appears at most once
        // even if the e-mail stays unverified. The return skips the service, billing and dialogs
        // for this run.
        if (!currentUser.isEmailVerified() && !AppPrefs.getBooleanPref("email_check_shown")) {
            AppPrefs.putBooleanPref("email_check_shown", true);
            requiredScreenLauncher.launch(new Intent(this, ConfirmEmailActivity.class));
            return;
        }
        // The connection service starts only while no partner is linked and a request was marked
        // as sent.
        if (!CoupleHelper.isConnected() && AppPrefs.getBooleanPref("requestSent")) {
            startService(new Intent(this, ConnectionService.class));
        }
        // Live purchase updates are ignored here. Only the subscription history query, handled by
        // MainBillingCallback, is used.
        billingClient = BillingClient.newBuilder(this).setListener((result, purchases) -> { })
                .enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new MainBillingCallback(MainActivity.this));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                billingClient = null;
            }
        });
        // The dialogs are shown right away, without waiting for the billing setup or its query.
        showStartupDialogs();
    }

    /**
     * The Pro upsell once to a free user; otherwise the rating prompt, while it is on and the
     * date its "later" button set has passed.
     */
    public void showStartupDialogs() {
        User me = userRepository.getUserByEmail(AppPrefs.getStringPrefOrNull("mineEmail"));
        // With no user record the Pro branch is skipped and the rating check decides.
        if (me != null && !me.isSubscribed() && !AppPrefs.getBooleanPref("pro_plan_completed")) {
            new ProPlanDialog(this).show();
        } else if (AppPrefs.getBooleanPrefOrTrue("pref_rating_enabled") && AppPrefs.getLongPref("pref_rating_later") < System.currentTimeMillis()) {
            new RatingDialog(this).show();
        }
    }

    /**
     * The newest Play purchase keeps this user's plan on; with none, a plan past its end date is
     * switched off. The change is stored locally and on the user document.
     */
    public void updateSubscription(Purchase sub) {
        User me = userRepository.getUserByEmail(AppPrefs.getStringPrefOrNull("mineEmail"));
        if (me == null) return;
        boolean subscribed;
        // Trace: a purchased, non-renewing subscription whose expiredOn is in the past gives
        // false. With no purchase, a subscribed user whose expiredOn is still ahead stays true.
        if (sub != null && sub.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            subscribed = sub.isAutoRenewing() || me.getExpiredOn() > System.currentTimeMillis();
            me.setPurchaseToken(sub.getPurchaseToken());
        } else {
            subscribed = me.isSubscribed() && me.getExpiredOn() > System.currentTimeMillis();
        }
        // Nothing is saved locally or remotely when the state does not change.
        if (subscribed == me.isSubscribed()) return;
        me.setSubscribed(subscribed);
        userRepository.saveUser(me);
        Map<String, Object> map = new HashMap<>();
        map.put("is_subscribed", subscribed);
        // Only the is_subscribed field of users/<uid> is updated.
        FirebaseFirestore.getInstance().collection("users").document(currentUser.getUid()).update(map);
    }

    /** The home wallpaper chosen in the drawer: the default picture, a picked one, or none. */
    public void applyWallpaper() {
        // "no_wallpaper" hides the picture and shows a plain colour. A valid path to an existing
        // file loads that file. Anything else loads the default picture, including null,
        // "default_wallpaper" and a path whose file is gone.
        String wallpaper = AppPrefs.getStringPrefOrNull("home_wallpaper");
        if ("no_wallpaper".equals(wallpaper)) {
            backgroundView.setVisibility(View.GONE);
            rootView.setBackgroundColor(getResources().getColor(R.color.no_wallpaper));
        } else if (MediaFiles.isValidString(wallpaper) && !"default_wallpaper".equals(wallpaper) && new File(wallpaper).exists()) {
            backgroundView.setVisibility(View.VISIBLE);
            Glide.with(this).load(new File(wallpaper)).into(backgroundView);
        } else {
            backgroundView.setVisibility(View.VISIBLE);
            Glide.with(this).load(R.drawable.home_wallpaper).into(backgroundView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first of the returned photo paths is stored as the wallpaper.
        if (requestCode == PICK_WALLPAPER && resultCode == RESULT_OK && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("SELECTED_PHOTOS");
            if (paths != null && !paths.isEmpty()) {
                AppPrefs.putStringPref("home_wallpaper", paths.get(0));
                applyWallpaper();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes, in order, the drawer, then the search, then returns to Home when another
        // screen is shown with a partner linked. Only after that does it leave.
        if (drawerViews != null && drawerViews.drawer.isDrawerOpen(GravityCompat.START)) {
            drawerViews.drawer.closeDrawers();
        } else if (searchView != null && searchView.isSearchOpen()) {
            searchView.closeSearch(true);
        } else if (currentKey != null && !"Home".equals(currentKey) && CoupleHelper.isConnected()) {
            // Selecting the item fires onNavigationItem, which calls showScreen("Home").
            navigationBar.view.setSelectedItemId(R.id.nav_home);
        } else {
            super.onBackPressed();
        }
    }

    /** The bottom bar; screens with their own action mode hide it meanwhile. */
    public static class NavigationBar {
        public final BottomNavigationView view;

        public NavigationBar(BottomNavigationView view) {
            this.view = view;
        }

        public void hide() {
            view.setVisibility(View.GONE);
        }

        public void show() {
            view.setVisibility(View.VISIBLE);
        }
    }

    /** The unread-messages badge on the chat button. */
    public static class CounterBadge {
        public final TextView view;

        public CounterBadge(TextView view) {
            this.view = view;
        }

        public void setCount(int count) {
            // Trace: 120 shows "99+", 5 shows "5", and 0 hides the badge.
            view.setText(count > 99 ? "99+" : String.valueOf(count));
            view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }

        public void invalidate() {
            view.invalidate();
        }
    }

    /** The drawer and its first-run tour. */
    public class DrawerViews {
        public final DrawerLayout drawer;
        /**
         * An inner class of an inner class, so it reaches the drawer and the activity's rootView
         * and showScreen.
         */
        public final Onboarding onboarding = new Onboarding();

        public DrawerViews(DrawerLayout drawer) {
            this.drawer = drawer;
        }

        /** After the first profile is saved: opens the drawer and points to the partner search. */
        public class Onboarding {
            public void start() {
                drawer.openDrawer(GravityCompat.START);
                Snackbar.make(rootView, getString(R.string.onboarding_find_partner), Snackbar.LENGTH_LONG)
                        .setAction(R.string.ok, v -> {
                            drawer.closeDrawers();
                            showScreen("Connection");
                        }).show();
            }
        }
    }
}
