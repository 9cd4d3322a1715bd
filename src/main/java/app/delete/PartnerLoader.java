/*
 * Fetches the partner's user document from the Firestore users collection and reports the outcome
 * through a PartnerCallback. The constructor captures the DataStore, the saved partner id and the
 * collection only when someone is signed in. loadPartner then makes a one-shot get only when the
 * device is online, the couple is connected and the saved id is valid. UserSnapshotListener reads
 * store and intent through this object, so they act as shared state.
 */
package app.delete;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.alravio.withu.model.User;

import app.emoticon.CoupleHelper;
import app.emoticon.MediaFiles;
import app.store.DataStore;
import app.ui.AppPrefs;
import callbacks.PartnerCallback;
import network.NetworkMonitor;

public class PartnerLoader {

  public DataStore store;
  public String partnerId;
  public FirebaseUser currentUser;
  public CollectionReference usersCollection;
  public Intent intent = new Intent();
  public ListenerRegistration registration;

  public PartnerLoader() {
    currentUser = FirebaseAuth.getInstance().getCurrentUser();
    // With no signed-in user, store, partnerId and usersCollection stay null.
    if (currentUser != null) {
      currentUser = FirebaseAuth.getInstance().getCurrentUser();
      store = DataStore.getInstance();
      partnerId = AppPrefs.getStringPrefOrNull("partner_USER_ID");
      usersCollection = FirebaseFirestore.getInstance().collection("users");
    }
  }

  public void loadPartner(PartnerCallback callback) {

    // The action is set on the shared intent even when no request is made; UserSnapshotListener
    // later posts this same intent.
    intent.setAction("com.example.withu.user");

    // When offline, disconnected or without a valid id, the method returns without calling the
    // callback at all.
    if (NetworkMonitor.getInstance().isOnline() && CoupleHelper.isConnected()) {

      if (MediaFiles.isValidString(partnerId)) {
        usersCollection
            .document(partnerId)
            .get()
            .addOnSuccessListener(new OnSuccessListener<Object>() {
              @Override
              public void onSuccess(Object document) {
                // A missing document calls onFailure.
                if (((DocumentSnapshot) document) != null && ((DocumentSnapshot) document)
                    .exists()) {
                  // Stores the document's own id back as the partner id.
                  AppPrefs.putStringPref("partner_USER_ID",
                      ((DocumentSnapshot) document).getId());
                  new User(((DocumentSnapshot) document));
                  if (callback != null) {
                    callback.onSuccess();
                  }
                } else if (callback != null) {
                  callback.onFailure();
                }
              }
            }).addOnFailureListener(new OnFailureListener() {
          // Any failure of the get task reports onFailure; a null callback is tolerated on every
          // path.
          @Override
          public void onFailure(@NonNull Exception e) {
            if (callback != null) {
              callback.onFailure();
            }
          }
        });
      }
    }
  }
}
