/*
 * Holds one user profile as an ObjectBox entity and fills it from a Firestore document. The
 * snapshot constructor maps document fields onto the setters and fills missing values with
 * defaults. It also keeps the location already saved locally for the same email, then saves the
 * result through DataStore. Wrapped String getters turn values that fail MediaFiles.isValidString
 * into "". getOldUser and checkIfUpdate compare a saved copy of the profile fields with the
 * current ones. updateUser saves locally and schedules UpdateUserWorker only while the network is
 * connected.
 */
package com.alravio.withu.model;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.impl.WorkManagerImpl;

import app.emoticon.MediaFiles;
import app.listeners.OnPartnerProfileUpdatedListener;
import network.NetworkMonitor;
import app.store.DataStore;
import app.ui.AppPrefs;

import com.google.firebase.firestore.DocumentSnapshot;
import com.alravio.withu.application.WITHU;
import com.alravio.withu.workers.UpdateUserWorker;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.util.Arrays;
import java.util.List;

@Entity
@Keep
public class User{

    /**
     * Local ObjectBox key. The Firestore document id is kept separately in uid.
     */
    @Id
    public long id;
    public String uid;
    public String loveName;
    public String email;
    public long birthdate;
    public long annidate;
    public String phonenumber;
    public String gender;
    public String status;
    public String availability;
    public String price;
    public boolean isSubscribed;
    public long lastRenewed;
    public String selectedPlan;
    public String purchaseToken;
    /**
     * Defaults to the construction time, not 0. The snapshot constructor keeps this value unless a
     * saved user with the same email has a positive one.
     */
    public long lastLocationUpdate = System.currentTimeMillis();
    /**
     * The default 0.0, 0.0 lies inside the ranges isLatLongValid accepts, so a user with no
     * location still passes that check.
     */
    public double latitude = 0.0;
    public double longitude = 0.0;
    /**
     * The default mood is 1, the same fallback the snapshot constructor uses when "_mood" is
     * missing.
     */
    public long moodState = 1;
    public boolean isConnectedWithMe = false;
    public String fcmToken;
    public String imageUrl;
    public String photoCSV;
    public long expiredOn;
    public boolean isAutoRenewing;

    public User() {
    }

    /**
     * Returns true if image URL, status, love name, gender, birthdate or anniversary differs
     * between this user and the argument. These getters return "" instead of null, so the result
     * is settled by the equals and date comparisons. For example, status "busy" against "" gives
     * true. Text comparisons are case-sensitive.
     */
    public boolean checkIfUpdate(User user)
    {
        return ((MediaFiles.isValidString(getImageUrl()) && user.getImageUrl() == null)) ||
                (MediaFiles.isValidString(user.getImageUrl()) && getImageUrl() == null) ||
                ((MediaFiles.isValidString(getStatus()) && user.getStatus() == null)) ||
                (MediaFiles.isValidString(user.getStatus()) && getStatus() == null) ||
                ((MediaFiles.isValidString(getLoveName()) && user.getLoveName() == null)) ||
                (MediaFiles.isValidString(user.getLoveName()) && getLoveName() == null) ||
                ((MediaFiles.isValidString(getGender()) && user.getGender() == null)) ||
                (MediaFiles.isValidString(user.getGender()) && getGender() == null) ||
                (!getImageUrl().equals(user.getImageUrl())) ||
                (!getStatus().equals(user.getStatus())) ||
                (!getLoveName().equals(user.getLoveName())) ||
                (getBirthdate() != user.getBirthdate()) ||
                (getAnnidate() != user.getAnnidate()) ||
                (!getGender().equals(user.getGender()));
    }

    public long getAnnidate() {
        return annidate;
    }

    public String getAvailability() {
        return availability;
    }

    public long getBirthdate() {
        return birthdate;
    }

    /**
     * Returns "" instead of a value MediaFiles.isValidString rejects, so callers can call String
     * methods without a null check. The other wrapped String getters follow the same rule.
     */
    public String getEmail() {
        return MediaFiles.isValidString(email) ? email : "";
    }

    public long getExpiredOn() {
        return expiredOn;
    }

    public String getFcmToken() {
        return MediaFiles.isValidString(fcmToken) ? fcmToken : "";
    }

    public String getGender() {
        return MediaFiles.isValidString(gender) ? gender : "";
    }

    public long getId() {
        return id;
    }

    /**
     * Prefers imageUrl. Otherwise it takes the first entry of photoCSV, split on commas with
     * surrounding spaces dropped, so "a.jpg , b.jpg" yields "a.jpg". With neither set it returns
     * "".
     */
    public String getImageUrl() {
        if (MediaFiles.isValidString(imageUrl))
            return imageUrl;
        else if (MediaFiles.isValidString(getPhotoCSV())) {
            List<String> photoCsvList = Arrays.asList(getPhotoCSV().split("\\s*,\\s*"));
            if (photoCsvList != null && photoCsvList.size() > 0) {
                return photoCsvList.get(0);
            }
        }
        return "";
    }

    public long getLastLocationUpdate() {
        return lastLocationUpdate;
    }

    public long getLastRenewed() {
        return lastRenewed;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getLoveName() {
        return MediaFiles.isValidString(loveName) ? loveName : "";
    }

    public long getMoodState() {
        return moodState;
    }

    /**
     * Copies, through the getters, the six fields that checkIfUpdate compares. The copy therefore
     * holds "" where this user holds an invalid string, and holds the photoCSV fallback as its
     * image URL. This lets checkIfUpdate compare it with this user after later changes.
     */
    public User getOldUser()
    {
        User user = new User();
        user.setImageUrl(getImageUrl());
        user.setStatus(getStatus());
        user.setLoveName(getLoveName());
        user.setBirthdate(getBirthdate());
        user.setAnnidate(getAnnidate());
        user.setGender(getGender());
        return user;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public String getPhotoCSV() {
        return MediaFiles.isValidString(photoCSV) ? photoCSV : "";
    }

    public String getPrice() {
        return MediaFiles.isValidString(price) ? price : "";
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSelectedPlan() {
        return selectedPlan;
    }

    public String getStatus() {
        return MediaFiles.isValidString(status) ? status : "";
    }

    public String getUid() {
        return MediaFiles.isValidString(uid) ? uid : "";
    }

    public boolean isAutoRenewing() {
        return isAutoRenewing;
    }

    public boolean isConnectedWithMe() {
        return isConnectedWithMe;
    }

    /**
     * Accepts latitude in [-90, 90] and longitude in [-180, 180]. It also rejects a latitude or a
     * longitude exactly equal to its fixed excluded value, and either match alone fails the check.
     */
    public boolean isLatLongValid() {
        return getLatitude() >= -90 && getLatitude() <= 90 && getLongitude() >= -180 && getLongitude() <= 180 && getLatitude() != 23.3158873 && getLongitude() != 75.7469647;
    }


    public boolean isSubscribed() {
        return isSubscribed;
    }

    public void setAnnidate(long annidate) {
        this.annidate = annidate;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        isAutoRenewing = autoRenewing;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }

    public void setBirthdate(long birthdate) {
        this.birthdate = birthdate;
    }

    public void setConnectedWithMe(boolean connectedWithMe) {
        isConnectedWithMe = connectedWithMe;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExpiredOn(long expiredOn) {
        this.expiredOn = expiredOn;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLastLocationUpdate(long lastLocationUpdate) {
        this.lastLocationUpdate = lastLocationUpdate;
    }

    public void setLastRenewed(long lastRenewed) {
        this.lastRenewed = lastRenewed;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLoveName(String loveName) {
        this.loveName = loveName;
    }

    public void setMoodState(long moodState) {
        this.moodState = moodState;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public void setPhotoCSV(String photoCSV) {
        this.photoCSV = photoCSV;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setSelectedPlan(String selectedPlan) {
        this.selectedPlan = selectedPlan;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubscribed(boolean subscribed) {
        this.isSubscribed = subscribed;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "User{" +
                "id=" + id +
                ", email='" + email + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", loveName='" + loveName + '\'' +
                ", uid='" + uid + '\'' +
                ", birthdate=" + birthdate +
                ", annidate=" + annidate +
                ", phonenumber='" + phonenumber + '\'' +
                ", gender='" + gender + '\'' +
                ", status='" + status + '\'' +
                ", availability='" + availability + '\'' +
                ", price='" + price + '\'' +
                ", isSubscribed=" + isSubscribed +
                ", isAutoRenewing=" + isAutoRenewing +
                ", lastRenewed=" + lastRenewed +
                ", expiredOn=" + expiredOn +
                ", selectedPlan='" + selectedPlan + '\'' +
                ", purchaseToken='" + purchaseToken + '\'' +
                ", photoCSV='" + photoCSV + '\'' +
                ", lastLocationUpdate=" + lastLocationUpdate +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", moodState=" + moodState +
                ", isConnectedWithMe=" + isConnectedWithMe +
                '}';
    }

    /**
     * Does nothing on a null or missing document, leaving every field at its default. Otherwise it
     * reads each field and then saves this user through DataStore, so building a User from a
     * snapshot also writes it to the local store.
     */
    public User(DocumentSnapshot snapshot) {
        if (snapshot != null && snapshot.exists()) {

            setUid(snapshot.getId());
            setLoveName(snapshot.getString("name"));
            setEmail(snapshot.getString("email"));
            setImageUrl(snapshot.getString("dp"));
            // A missing birthday or anniversary becomes -1 rather than 0.
            setBirthdate(snapshot.getLong("birthday") != null ? snapshot.getLong("birthday") : -1);
            setAnnidate(snapshot.getLong("anniversary") != null ? snapshot.getLong("anniversary") : -1);
            setGender(snapshot.getString("gender"));

            // "photo_csv" may be stored as one comma string or as a list. A list is joined with
            // commas so photoCSV always holds the string form: ["a.jpg","b.jpg"] becomes
            // "a.jpg,b.jpg".
            Object photo_csv = snapshot.get("photo_csv");
            if (photo_csv != null) {
                boolean isString = photo_csv instanceof String;
                if (isString) {
                    String photo_csv_string = (String) photo_csv;
                    // Empty text and the literal "null", in any letter case, both leave photoCSV
                    // null.
                    if (!TextUtils.isEmpty(photo_csv_string) && !photo_csv_string.equalsIgnoreCase("null") && !photo_csv_string.equalsIgnoreCase(""))
                        setPhotoCSV(photo_csv_string);
                    else
                        setPhotoCSV(null);
                } else {
                    setPhotoCSV(TextUtils.join(",", (List<String>) snapshot.get("photo_csv")));
                }
            } else {
                setPhotoCSV(null);
            }
            setPhonenumber(snapshot.getString("phone"));
            setAvailability(snapshot.getString("availability"));
            setStatus(snapshot.getString("user_status"));
            setFcmToken(snapshot.getString("token"));
            setMoodState(snapshot.getLong("_mood") != null ? snapshot.getLong("_mood") : 1);
            setPurchaseToken(snapshot.getString("purchase_token"));
            setSelectedPlan(snapshot.getString("last_purchased_plan"));
            // Missing renewal and expiry times fall back to the current time, while the missing
            // booleans below fall back to false.
            setLastRenewed(snapshot.getLong("last_renewed_time") != null ? snapshot.getLong("last_renewed_time") : System.currentTimeMillis());
            setExpiredOn(snapshot.getLong("expired_on") != null ? snapshot.getLong("expired_on") : System.currentTimeMillis());
            setPrice(snapshot.getString("price"));
            setSubscribed(snapshot.getBoolean("is_subscribed") != null ? snapshot.getBoolean("is_subscribed") : false);
            setAutoRenewing(snapshot.getBoolean("is_renewable") != null ? snapshot.getBoolean("is_renewable") : false);

            // The snapshot sets no latitude, longitude or location time. Those three are copied
            // from a saved user with the same email when that user's location time is above 0;
            // otherwise the defaults stay.
            if (MediaFiles.isValidString(getEmail())) {
                User onlineUser = DataStore.getInstance().getUserByEmail(getEmail());
                if (onlineUser != null && onlineUser.getLastLocationUpdate() > 0) {
                    setLatitude(onlineUser.getLatitude());
                    setLongitude(onlineUser.getLongitude());
                    setLastLocationUpdate(onlineUser.getLastLocationUpdate());
                }
            }

            // When this document's email matches the stored partner email, ignoring case, the
            // partner-profile-update flag is set to false. A missing partnerEmail preference makes
            // equalsIgnoreCase return false, so the flag is left as it was.
            if (getEmail().equalsIgnoreCase(AppPrefs.getStringPrefOrNull("partnerEmail")))
                AppPrefs.putBooleanPref("_is_partner_profile_update_required", false);

            // Saved last, so the stored copy includes the carried-over location.
            DataStore.getInstance().saveUser(this);
        }
    }

    /**
     * When offline, only onOffline is called, and nothing is saved or scheduled. When online, the
     * user is saved locally first, then the listener's onProfileUpdated runs, then one
     * UpdateUserWorker is enqueued as unique work.
     */
    public void updateUser(OnPartnerProfileUpdatedListener onPartnerProfileUpdatedListener) {
        if (NetworkMonitor.getInstance().isConnected()) {
            DataStore.getInstance().saveUser(this);
            if (onPartnerProfileUpdatedListener != null) {
                onPartnerProfileUpdatedListener.onProfileUpdated();
            }

            OneTimeWorkRequest updateuserWork = new OneTimeWorkRequest.Builder(UpdateUserWorker.class)
                    .addTag("update_user_worker").build();
            // REPLACE cancels any still-pending "update_user_worker" request, so repeated calls
            // leave only the newest one queued.
            WorkManagerImpl.getInstance(WITHU.getInstance()).beginUniqueWork("update_user_worker", ExistingWorkPolicy.REPLACE, updateuserWork).enqueue();

        } else if (onPartnerProfileUpdatedListener != null) {
            onPartnerProfileUpdatedListener.onOffline();
        }
    }

}
