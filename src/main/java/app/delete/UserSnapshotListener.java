/*
 * Relies on state held by its PartnerLoader owner: the owner's store receives the user, and the
 * owner's intent is the one flagged and posted. The owner must have been built with a signed-in
 * user, or its store is null.
 */
package app.delete;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.alravio.withu.application.WITHU;
import com.alravio.withu.model.EventIntent;
import com.alravio.withu.model.User;
import com.alravio.withu.ui.widget.CoupleDaysWidget;

import org.greenrobot.eventbus.EventBus;

/**
 * Saves the signed-in user's own user document (ProfileActivity watches it), refreshes the
 * couple widget and posts the owner's intent on the bus.
 */
public class UserSnapshotListener implements EventListener<DocumentSnapshot> {

  public final PartnerLoader owner;

  public UserSnapshotListener(PartnerLoader owner) {
    this.owner = owner;
  }

  @Override
  public void onEvent(@Nullable DocumentSnapshot document,
      @Nullable FirebaseFirestoreException e) {
    // Errors, null snapshots and missing documents are ignored, with nothing saved, broadcast or
    // posted.
    if (e == null && document != null && document.exists()) {
      User user = new User(document);
      owner.store.saveUser(user);
      // Written into the owner's shared intent, which is posted at the end and keeps any action or
      // extras set on it earlier.
      owner.intent.putExtra("is_partner_update", false);
      Context context = WITHU.getInstance();
      // IDs of every placed widget instance; an empty array still sends the broadcast.
      int[] appWidgetIds = AppWidgetManager.getInstance(context)
          .getAppWidgetIds(new ComponentName(context, CoupleDaysWidget.class));
      Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
      // The explicit component limits the broadcast to the widget provider.
      intent.setComponent(new ComponentName(context, CoupleDaysWidget.class));
      intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
      context.sendBroadcast(intent);
      EventBus.getDefault().post(new EventIntent(owner.intent));
    }
  }
}
