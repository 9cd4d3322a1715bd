/*
 * Shows both partners on a Google map and, while the share switch is on, runs a chain from
 * permission to fused location updates to storage and partner notification. onCreate loads the own
 * user and the partner from DataStore, wires the bottom sheet and the switch, and requests the
 * map; onMapReady places the camera and the first markers. Each fix lands in locationCallback,
 * which saves the own user, moves the markers and starts a reverse-geocode request. Turning the
 * switch off, a failed connection or a declined settings dialog stops or unchecks sharing, and
 * onDestroy removes the updates.
 */
package com.alravio.withu.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.alravio.withu.R;
import com.alravio.withu.model.User;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.emoticon.JsonUtils;
import app.emoticon.MediaFiles;
import app.handlers.ActivityCallbackDispatcher;
import app.handlers.CallbackDispatcher;
import app.notify.PartnerNotifier;
import app.permissions.PermissionRequest;
import app.store.DataStore;
import app.ui.AppPrefs;
import app.ui.listeners.MapLocateResponseCallback;
import app.ui.listeners.MapPeerMarkerTarget;
import app.ui.listeners.MapSelfMarkerTarget;
import app.ui.listeners.MapSheetArrowCallback;
import dates.DateUtils2;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The couple's map: both partners as round avatar markers, and the switch that shares this
 * device's location. While sharing, each new position is stored on the own user, turned into a
 * plus code (the "my_plus_code" pref) and sent to the partner as a "location" update.
 */
public class MapLocateActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {
    public static final int defaultState = 0;
    /** After the user moves the map, new positions leave the camera alone for this long. */
    private static final long CAMERA_HOLD_MS = 10_000L;

    public final AppCompatActivity activityContext = this;
    /**
     * Nothing in this class assigns it; stopLocationUpdates disconnects and nulls it, and
     * onConnectionSuspended reconnects it only while it is non-null.
     */
    public GoogleApiClient apiClient;
    public GoogleMap googleMap;
    /**
     * Null until set; while null, showMarkers starts an avatar load instead of moving a marker.
     */
    public Marker selfMarker;
    public Marker partnerMarker;
    public User me;
    public User partner;
    public int markerSize;
    public int markerRadius;
    /**
     * showMarkers moves the camera only once more than CAMERA_HOLD_MS has passed since this time;
     * with createdAt at 1,000 ms, a fix at 9,000 ms leaves the camera alone and one at 12,000 ms
     * animates it.
     */
    public long createdAt;
    /**
     * Keyed by view id, so each id is looked up in the layout only once.
     */
    private final SparseArray<View> viewCache = new SparseArray<>();
    private FusedLocationProviderClient locationClient;
    /**
     * Kept in a final field so that requestLocationUpdates and every removeLocationUpdates call
     * use the same instance, which is how the provider matches a removal to its request.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            // Skips empty results, and results arriving while me is null.
            if (result.getLastLocation() != null && me != null) {
                me.setLatitude(result.getLastLocation().getLatitude());
                me.setLongitude(result.getLastLocation().getLongitude());
                // A positive timestamp marks the user as located; showMarkers, describe and
                // updateAddressAndNotification all test for it.
                me.setLastLocationUpdate(System.currentTimeMillis());
                DataStore.getInstance().saveUser(me);
                showMarkers();
                // Runs after me is updated because the geocode URL is built from me's new
                // coordinates.
                requestPlusCode();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_locate);
        markerSize = getResources().getDimensionPixelSize(R.dimen.fab_size);
        // A 112 px fab size gives a 56 px radius.
        markerRadius = markerSize / 2;

        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        DataStore store = DataStore.getInstance();
        // With no signed-in user, me stays null and the screen closes below.
        if (firebaseUser != null) {
            me = store.getUserByUid(firebaseUser.getUid());
        }
        // Partner stays null when there is no partnerEmail pref or no stored user with that email;
        // every later use checks for null.
        partner = store.getUserByEmail(AppPrefs.getStringPrefOrNull("partnerEmail"));
        // Everything after this dereferences me (showMarkers, onMapReady, describe), so the screen
        // must not go on without it.
        if (me == null) {
            finish();
            return;
        }

        findViewCached(R.id.back_button).setOnClickListener(v -> onBackPressed());
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(findViewCached(R.id.bottom_sheet));
        sheet.addBottomSheetCallback(new MapSheetArrowCallback(this));
        findViewCached(R.id.img_action).setOnClickListener(v -> sheet.setState(
                sheet.getState() == BottomSheetBehavior.STATE_EXPANDED
                        ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED));

        SwitchCompat locationSwitch = (SwitchCompat) findViewCached(R.id.switch_location);
        // The stored state is applied before the listener is attached, so restoring it does not
        // fire the listener; the explicit check below asks for permission once instead.
        locationSwitch.setChecked(AppPrefs.getBooleanPref("share_location"));
        locationSwitch.setOnCheckedChangeListener((button, checked) -> {
            // Stored before acting because updateAddressAndNotification reads this pref to decide
            // whether to send the position.
            AppPrefs.putBooleanPref("share_location", checked);
            if (checked) {
                askLocationPermission();
            } else {
                stopLocationUpdates();
            }
        });
        if (locationSwitch.isChecked()) {
            askLocationPermission();
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        // Fills the sheet at once from the stored positions and, if sharing is on and a valid fix
        // is stored, sends it.
        updateAddressAndNotification();
    }

    /** The answer goes to CallbackDispatcher 17, which connects apiClient and checks the settings. */
    private void askLocationPermission() {
        new PermissionRequest(this)
                .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .onResult(new CallbackDispatcher(this, 17));
    }

    /**
     * A missing id caches null, and SparseArray.get then returns null again, so that id is looked
     * up on every call.
     */
    public View findViewCached(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        map.setOnCameraMoveListener(new ActivityCallbackDispatcher(this, 0));
        showMarkers();
        // Centres on the own position, but on the partner's when only the partner has ever
        // reported; with me at 0 and the partner at a positive timestamp, the partner is shown. If
        // neither has reported, me's stored coordinates are used.
        LatLng focus = new LatLng(me.getLatitude(), me.getLongitude());
        if (partner != null && partner.getLastLocationUpdate() > 0 && me.getLastLocationUpdate() <= 0) {
            focus = new LatLng(partner.getLatitude(), partner.getLongitude());
        }
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(focus, 14f));
    }

    /** Puts (or moves) the two markers; the avatars arrive through the marker targets. */
    public final void showMarkers() {
        // Location results can arrive before onMapReady, so calls before the map exists do
        // nothing.
        if (googleMap == null || isFinishing()) {
            return;
        }
        if (selfMarker != null) {
            selfMarker.setPosition(new LatLng(me.getLatitude(), me.getLongitude()));
        } else if (me.getLastLocationUpdate() > 0) {
            Glide.with(this).asBitmap().load(avatarOf(me)).into(new MapSelfMarkerTarget(this));
        }
        // The partner needs both a reported time and valid coordinates before a marker is made or
        // moved.
        if (partner != null && partner.getLastLocationUpdate() > 0 && partner.isLatLongValid()) {
            if (partnerMarker != null) {
                partnerMarker.setPosition(new LatLng(partner.getLatitude(), partner.getLongitude()));
            } else {
                Glide.with(this).asBitmap().load(avatarOf(partner)).into(new MapPeerMarkerTarget(this));
            }
        }
        if (me.getLastLocationUpdate() > 0 && System.currentTimeMillis() - createdAt > CAMERA_HOLD_MS) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(me.getLatitude(), me.getLongitude())));
        }
    }

    /**
     * Returns either the image URL string or a drawable resource id; Glide's load accepts both.
     * Any gender other than "Female", in any case, including null, gets the boy avatar.
     */
    private static Object avatarOf(User user) {
        if (MediaFiles.isValidString(user.getImageUrl())) {
            return user.getImageUrl();
        }
        return "Female".equalsIgnoreCase(user.getGender()) ? R.drawable.avatar_girl : R.drawable.avatar_boy;
    }

    /** Starts the fused location updates once permission and the location settings allow them. */
    @SuppressLint("MissingPermission")
    public final void requestLocationUpdates() {
        // Only the fine permission is checked, so a coarse-only grant returns without starting
        // updates.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Created once and reused, so removeLocationUpdates acts on the same client that holds the
        // request.
        if (locationClient == null) {
            locationClient = LocationServices.getFusedLocationProviderClient(this);
        }
        LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(60_000L)
                .setFastestInterval(30_000L);
        // The main looper makes locationCallback run on the UI thread, where it can touch the
        // markers and views.
        locationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
    }

    private void stopLocationUpdates() {
        if (locationClient != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        if (apiClient != null) {
            apiClient.disconnect();
            apiClient = null;
        }
    }

    /** Reverse-geocodes the own position; MapLocateResponseCallback saves the plus code. */
    private void requestPlusCode() {
        // Locale.US keeps the decimal point; in a locale that uses commas, %f would write
        // 52,370000 and break the latlng parameter.
        String url = String.format(Locale.US, "https://maps.googleapis.com/maps/api/geocode/json?latlng=%f,%f&key=%s",
                me.getLatitude(), me.getLongitude(), getString(R.string.google_maps_key));
        // A new client is made for each fix, and enqueue returns at once; the callback gets this
        // activity and the pref key it saves into.
        new OkHttpClient().newCall(new Request.Builder().url(url).build())
                .enqueue(new MapLocateResponseCallback(this, "my_plus_code"));
    }

    /**
     * Shows both places in the bottom sheet and, while sharing, sends the own position to the
     * partner. May be called from the OkHttp thread, so the work runs on the main thread.
     */
    public final void updateAddressAndNotification() {
        runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            ((TextView) findViewCached(R.id.tv_my_address)).setText(describe(me, AppPrefs.getStringPrefOrNull("my_plus_code")));
            ((TextView) findViewCached(R.id.tv_partner_address)).setText(partner != null ? describe(partner, null) : "");
            // Sent only when sharing is on and me has a valid fix; every value goes as a string.
            if (AppPrefs.getBooleanPref("share_location") && me.getLastLocationUpdate() > 0 && me.isLatLongValid()) {
                Map<String, Object> update = new HashMap<>();
                update.put("updateType", "location");
                update.put("email", me.getEmail());
                update.put("LATITUDE", String.valueOf(me.getLatitude()));
                update.put("LONGITUDE", String.valueOf(me.getLongitude()));
                update.put("last_location_timestamp", String.valueOf(me.getLastLocationUpdate()));
                new PartnerNotifier().sendPartnerNotification(JsonUtils.toJson(update));
            }
        });
    }

    /**
     * The partner is always given a null plus code, so their place is shown as coordinates. A fix
     * at 48.858370, 2.294480 with no plus code reads "48.85837, 2.29448" followed by a new line
     * and the formatted time.
     */
    private String describe(User user, String plusCode) {
        if (user.getLastLocationUpdate() <= 0) {
            return getString(R.string.location_unknown);
        }
        String place = MediaFiles.isValidString(plusCode) ? plusCode
                : String.format(Locale.US, "%.5f, %.5f", user.getLatitude(), user.getLongitude());
        return place + "\n" + DateUtils2.formatTime(user.getLastLocationUpdate());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 20001: the answer to the location settings dialog opened by TaskCompleteListener 2.
        if (requestCode == 20001) {
            if (resultCode == RESULT_OK) {
                requestLocationUpdates();
            } else {
                ((SwitchCompat) findViewCached(R.id.switch_location)).setChecked(false);
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Fires once apiClient has connected; requestLocationUpdates checks the permission again
        // on its own.
        requestLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects only while apiClient is still held; after stopLocationUpdates it is null and
        // nothing happens.
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        ((SwitchCompat) findViewCached(R.id.switch_location)).setChecked(false);
    }

    @Override
    public void onDestroy() {
        // Updates are removed before super.onDestroy so that no fix reaches a destroyed screen.
        if (locationClient != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        if (apiClient != null) {
            apiClient.disconnect();
        }
        super.onDestroy();
    }
}
