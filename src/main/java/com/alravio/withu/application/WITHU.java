/*
 * Application singleton that opens the local ObjectBox store, configures Firebase and a shared
 * network monitor, and publishes launcher shortcuts at process start. The constructor stores the
 * instance, and the static helpers read it back through getInstance; they fail if called before
 * the Application object exists. In onCreate the model bytes are built entity by entity,
 * serialized, and passed with the matching entity infos to the store builder, which then gets a
 * files-dir location. After that, Firebase, App Check and the monitor are set up. Last, on API
 * 25+, the chat shortcut's label and icon are chosen from the partner's profile before
 * publishShortcuts or the Glide icon target runs.
 */
package com.alravio.withu.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.bumptech.glide.RequestBuilder;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.safetynet.SafetyNetAppCheckProviderFactory;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.alravio.withu.R;
import com.alravio.withu.model.AlertEntityInfo;
import com.alravio.withu.model.ContentEntityInfo;
import com.alravio.withu.model.DownloadEntityInfo;
import com.alravio.withu.model.EventEntityInfo;
import com.alravio.withu.model.NoteEntityInfo;
import com.alravio.withu.model.User;
import com.alravio.withu.model.UserEntityInfo;
import com.alravio.withu.modules.emoticongifkeyboard.stickers.StickerEntityInfo;
import com.alravio.withu.services.Downloader;
import com.alravio.withu.services.Uploader;
import com.alravio.withu.ui.activities.MainActivity;
import com.alravio.withu.ui.activities.NotepadActivity;

import boxmodel.IdUid;

import boxstore.BoxStoreBuilder;
import boxstore.ModelBuilder;

import com.bumptech.glide.util.Executors;

import app.emoticon.CoupleHelper;
import app.emoticon.MediaFiles;

import app.glide2.AppRequestOptions;

import app.glide2.AppRequestBuilder;

import imaging.GlideApp;

import network.NetworkMonitor;
import network.NetworkMonitorRegistry;

import app.ui.AppPrefs;

import shortcuts.ShortcutIconTarget;

import app.store.DataStore;

import io.objectbox.BoxStore;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Objects;

public class WITHU extends Application {
    public static boolean initialized;
    /**
     * Captured when the class is first loaded, so it marks process start rather than the end of
     * onCreate.
     */
    public static long startTime = System.currentTimeMillis();
    /**
     * Assigned in the constructor, which Android runs before onCreate, so every getInstance call
     * made from onCreate already sees this object.
     */
    public static WITHU instance = null;
    /**
     * Opened once in onCreate; nothing else in this class replaces it.
     */
    public BoxStore store;
    /**
     * shortLabel, longLabel and shortcutIcon are shared state between onCreate and
     * publishShortcuts; ShortcutIconTarget also receives this instance. They describe whichever
     * shortcut is being built next, not a fixed value.
     */
    public String shortLabel;
    public String longLabel;
    public Icon shortcutIcon;

    /**
     * Setting the static here rather than in onCreate lets code that runs during onCreate reach
     * the instance.
     */
    public WITHU() {
        instance = this;
    }

    /**
     * Throws IllegalStateException when no instance has been constructed yet, instead of returning
     * null to callers.
     */
    public static WITHU getInstance() {
        if (instance == null) {
            throw new IllegalStateException();
        }
        return instance;
    }

    /**
     * The application context, for code that holds no context of its own (workers, helpers).
     */
    public static Context getAppContext() {
        return getInstance().getApplicationContext();
    }

    /**
     * Plain alias of getAppContext; both return the same application context.
     */
    public static Context getContext() {
        return getAppContext();
    }

    /**
     * Returns the default Firestore instance; the settings applied in onCreate take effect only
     * because onCreate sets them before other Firestore calls, which the library requires.
     */
    public static FirebaseFirestore getFirestore() {
        return FirebaseFirestore.getInstance();
    }

    /**
     * Tries a plain service start first. On Android O and later, startService can throw
     * IllegalStateException while the app is in the background, and the catch then asks for a
     * foreground service instead. Below O the catch simply repeats startService.
     */
    public static void startDownloader() {
        Intent intent = new Intent(getInstance(), Downloader.class);
        try {
            getInstance().startService(intent);
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getInstance().startForegroundService(intent);
            } else {
                getInstance().startService(intent);
            }
        }
    }

    /**
     * Same start pattern as startDownloader, aimed at the Uploader service: plain start first,
     * foreground start on O+ if that throws.
     */
    public static void startUploader() {
        Intent intent = new Intent(getInstance(), Uploader.class);
        try {
            getInstance().startService(intent);
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getInstance().startForegroundService(intent);
            } else {
                getInstance().startService(intent);
            }
        }
    }

    /**
     * Cuts text to at most length characters. For example, a 12-character label with length 10
     * keeps its first 10 characters, and a 9-character label is returned as is. A null text or a
     * negative length throws.
     */
    public final String truncate(String text, int length) {
        if (text.length() <= length) return text;
        return text.substring(0, length);
    }

    /**
     * Builds a chat shortcut from the current shortLabel, longLabel and shortcutIcon, then a note
     * shortcut and an event shortcut, and adds them only when the app has no dynamic
     * shortcuts yet. It overwrites shortLabel, longLabel and shortcutIcon, so after it returns
     * they hold the event shortcut's values. Any exception is swallowed and nothing is published.
     */
    public final void publishShortcuts(ShortcutManager manager) {
        try {
            ArrayList<ShortcutInfo> arrays = new ArrayList<>();

            // The chat shortcut reads the current field values, so callers must set shortLabel,
            // longLabel and shortcutIcon before calling; onCreate does so.
            Intent chartIntent = new Intent(getInstance(), MainActivity.class);
            chartIntent.setAction(Intent.ACTION_VIEW);
            // CLEAR_TOP together with CLEAR_TASK makes a launch from this shortcut start
            // MainActivity in a fresh task instead of on top of an existing stack.
            chartIntent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ShortcutInfo chatShortcut = new ShortcutInfo.Builder(getInstance(), "chat_shortcut_dynamic")
                    .setShortLabel(shortLabel)
                    .setLongLabel(longLabel)
                    .setIcon(shortcutIcon)
                    .setIntent(chartIntent)
                    .build();
            arrays.add(chatShortcut);
            // From here the shared fields are overwritten for the note shortcut; the chat shortcut
            // already built keeps its own copy of the earlier values.
            shortcutIcon = Icon.createWithResource(getInstance(), R.drawable.ic_shortcut_note);
            String CONSTANT = getInstance().getString(R.string.add_note);
            // Shortcut labels are cut with truncate to 10 characters for the short form and 25 for
            // the long form, the same limits onCreate uses for the partner name.
            shortLabel = truncate(CONSTANT, 10);
            longLabel = truncate(CONSTANT, 25);
            Intent noteListIntent = new Intent(getInstance(), MainActivity.class);
            noteListIntent.setAction(Intent.ACTION_VIEW);
            noteListIntent.putExtra("key", "Notes");
            // The note shortcut launches two intents, so NotepadActivity opens on top of
            // MainActivity's Notes view and Back returns to that list.
            Intent noteIntent = new Intent(getInstance(), NotepadActivity.class);
            noteIntent.putExtra("_edit_type", "new");
            noteIntent.setAction(Intent.ACTION_VIEW);
            ShortcutInfo noteShortcut = new ShortcutInfo.Builder(getInstance(), "note_shortcut_dynamic")
                    .setShortLabel(shortLabel)
                    .setLongLabel(longLabel)
                    .setIcon(shortcutIcon)
                    .setIntents(new Intent[]{noteListIntent, noteIntent})
                    .build();
            // The fields are overwritten again for the event shortcut, which is why they end up
            // holding the event values.
            shortcutIcon = Icon.createWithResource(getInstance(), R.drawable.ic_shortcut_event);
            String CONSTANT_EVENT = getInstance().getString(R.string.add_event);
            shortLabel = truncate(CONSTANT_EVENT, 10);
            longLabel = truncate(CONSTANT_EVENT, 25);
            Intent eventListIntent = new Intent(getInstance(), MainActivity.class);
            eventListIntent.setAction(Intent.ACTION_VIEW);
            eventListIntent.putExtra("key", "Calendar");
            ShortcutInfo eventShortcut = new ShortcutInfo.Builder(getInstance(), "event_shortcut_dynamic")
                    .setShortLabel(shortLabel)
                    .setLongLabel(longLabel)
                    .setIcon(shortcutIcon)
                    .setIntent(eventListIntent)
                    .build();
            // The list order is chat, note, event, so that is the order handed to the manager.
            arrays.add(noteShortcut);
            arrays.add(eventShortcut);

            // Existing dynamic shortcuts are never replaced or updated; for example, a stale chat
            // label from an earlier run stays until the shortcuts are cleared.
            if (manager.getDynamicShortcuts().isEmpty()) {
                manager.addDynamicShortcuts(arrays);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate() {
        // Steps run in a fixed order: store, then Firebase, then network monitor, then shortcuts.
        // The shortcut step reads stored users through DataStore, so it comes after the store is
        // opened.
        super.onCreate();

        // Describes every stored entity and its properties for the ObjectBox model
        ModelBuilder modelBuilder = new ModelBuilder();
        // The model's last entity and last index id/uid pairs equal the highest ones declared
        // below. For example, entity 39 with uid 6427565633688802192 is Download, and index 38
        // with uid 4214892097727555507 is Content's timestamp index.
        modelBuilder.lastEntityId = 39;
        modelBuilder.lastEntityUid = 6427565633688802192L;
        modelBuilder.lastIndexId = 38;
        modelBuilder.lastIndexUid = 4214892097727555507L;
        modelBuilder.lastRelationId = 0;
        modelBuilder.lastRelationUid = 0L;
        ModelBuilder.PropertyBuilder property;

        // Each entity is declared as: its id/uid pair, its last property id/uid, flags, then its
        // properties, then entityDone. In the properties, the number after the name is passed as
        // the property type, and some also carry flags or an index id/uid.
        ModelBuilder.EntityBuilder userEntity = modelBuilder.new EntityBuilder("User");
        userEntity.id(2, 955851426494159504L);
        userEntity.lastPropertyId(63, 7902001873327294662L);
        userEntity.flags(1);
        property = userEntity.property("id", 6);
        property.id(1, 1882504804988713474L);
        property.checkNotFinished();
        property.flags = 1;
        property = userEntity.property("email", 9);
        property.id(2, 3287848746301921317L);
        property.checkNotFinished();
        property.flags = 2048;
        property.indexId(27, 3175982914699480259L);
        // Properties with only a name, type and id/uid are set up in one chained call; the longer
        // form is used when flags or an index are also needed.
        userEntity.property("imageUrl", 9).id(29, 5049431446480801848L);
        userEntity.property("loveName", 9).id(31, 4163921616169848141L);
        userEntity.property("uid", 9).id(50, 7977712691668913853L);
        property = userEntity.property("birthdate", 6);
        property.id(32, 344648953321002021L);
        property.checkNotFinished();
        property.flags = 4;
        property = userEntity.property("annidate", 6);
        property.id(33, 2387537667403572625L);
        property.checkNotFinished();
        property.flags = 4;
        userEntity.property("phonenumber", 9).id(34, 9088454987995079046L);
        userEntity.property("gender", 9).id(35, 7196906829850862548L);
        userEntity.property("status", 9).id(36, 6830501308200111528L);
        userEntity.property("availability", 9).id(37, 4746490170826016218L);
        userEntity.property("price", 9).id(38, 3381847862971925212L);
        userEntity.property("fcmToken", 9).id(48, 123385067091006535L);
        property = userEntity.property("isSubscribed", 1);
        property.id(39, 8260546865741044794L);
        property.checkNotFinished();
        property.flags = 4;
        property = userEntity.property("isAutoRenewing", 1);
        property.id(40, 8369221155789775495L);
        property.checkNotFinished();
        property.flags = 4;
        property = userEntity.property("lastRenewed", 6);
        property.id(41, 709526011127104891L);
        property.checkNotFinished();
        property.flags = 4;
        property = userEntity.property("expiredOn", 6);
        property.id(42, 8080633711337192628L);
        property.checkNotFinished();
        property.flags = 4;
        userEntity.property("selectedPlan", 9).id(43, 5263610888704288707L);
        userEntity.property("purchaseToken", 9).id(44, 5167648797030428325L);
        userEntity.property("photoCSV", 9).id(56, 1221765734029179693L);
        property = userEntity.property("lastLocationUpdate", 6);
        property.id(45, 8035093315688398827L);
        property.checkNotFinished();
        property.flags = 4;
        property = userEntity.property("latitude", 8);
        property.id(46, 8537065416938275789L);
        property.checkNotFinished();
        property.flags = 4;
        property = userEntity.property("longitude", 8);
        property.id(47, 8038083672571001359L);
        property.checkNotFinished();
        property.flags = 4;
        property = userEntity.property("moodState", 6);
        property.id(51, 2364530420148715637L);
        property.checkNotFinished();
        property.flags = 4;
        // entityDone closes this entity; the next EntityBuilder starts a new one on the same
        // modelBuilder.
        userEntity.entityDone();

        ModelBuilder.EntityBuilder eventEntity = modelBuilder.new EntityBuilder("Event");
        eventEntity.id(3, 404898878965481962L);
        // The last property id/uid here equals userID's pair (25, 9160611456307307840); Note,
        // Alert, Download and Sticker follow the same pattern with their own highest property.
        eventEntity.lastPropertyId(25, 9160611456307307840L);
        eventEntity.flags(1);
        property = eventEntity.property("id", 6);
        property.id(1, 375008118056739412L);
        property.checkNotFinished();
        property.flags = 1;
        eventEntity.property("userID", 9).id(25, 9160611456307307840L);
        eventEntity.property("content", 9).id(20, 509844315684812331L);
        eventEntity.property("subContent", 9).id(21, 3651222100228551645L);
        property = eventEntity.property("eDate", 6);
        property.id(22, 2758690262138643100L);
        property.checkNotFinished();
        property.flags = 4;
        property = eventEntity.property("eType", 6);
        property.id(23, 9092870741383089872L);
        property.checkNotFinished();
        property.flags = 4;
        property = eventEntity.property("createdDate", 6);
        // Property ids are stable identities rather than positions: createdDate keeps id 9 while
        // sitting between ids 23 and 24, so declaration order does not set the id.
        property.id(9, 4644990349988058277L);
        property.checkNotFinished();
        property.flags = 4;
        property = eventEntity.property("repeaType", 5);
        property.id(24, 5165626309561190475L);
        property.checkNotFinished();
        property.flags = 4;
        property = eventEntity.property("key", 9);
        property.id(7, 2665179290724225588L);
        property.checkNotFinished();
        property.flags = 2048;
        property.indexId(5, 5687937519264891341L);
        eventEntity.entityDone();

        ModelBuilder.EntityBuilder noteEntity = modelBuilder.new EntityBuilder("Note");
        noteEntity.id(5, 8577003712317045823L);
        noteEntity.lastPropertyId(13, 5832687530007854458L);
        noteEntity.flags(1);
        property = noteEntity.property("noteId", 6);
        property.id(1, 1301819185600936086L);
        property.checkNotFinished();
        property.flags = 1;
        noteEntity.property("title", 9).id(2, 2129954651693729326L);
        noteEntity.property("content", 9).id(3, 6192638999758530834L);
        property = noteEntity.property("timeCreated", 6);
        property.id(8, 3416865384152259224L);
        property.checkNotFinished();
        property.flags = 12;
        property.indexId(11, 4516567717985931094L);
        property = noteEntity.property("timeUpdated", 6);
        property.id(5, 3957049614113734677L);
        property.checkNotFinished();
        property.flags = 4;
        noteEntity.property("userID", 9).id(13, 5832687530007854458L);
        // Event, Note and Content each have a "key" property with the same flags and an index, but
        // each index uses its own id/uid pair.
        property = noteEntity.property("key", 9);
        property.id(7, 7225700938572394786L);
        property.checkNotFinished();
        property.flags = 2048;
        property.indexId(7, 2430136476962225795L);
        noteEntity.entityDone();

        ModelBuilder.EntityBuilder alertEntity = modelBuilder.new EntityBuilder("Alert");
        alertEntity.id(13, 9172096580722857370L);
        alertEntity.lastPropertyId(7, 5280683525304175904L);
        alertEntity.flags(1);
        property = alertEntity.property("id", 6);
        property.id(1, 7651776083365783878L);
        property.checkNotFinished();
        property.flags = 1;
        property = alertEntity.property("nidKey", 9);
        property.id(7, 5280683525304175904L);
        property.checkNotFinished();
        property.flags = 2048;
        property.indexId(18, 3828801639989214137L);
        alertEntity.property("title", 9).id(3, 3755423756282488851L);
        alertEntity.property("content", 9).id(4, 3089490557720163014L);
        property = alertEntity.property("time", 6);
        property.id(5, 3094050550072379203L);
        property.checkNotFinished();
        property.flags = 4;
        alertEntity.entityDone();

        ModelBuilder.EntityBuilder downloadEntity = modelBuilder.new EntityBuilder("Download");
        downloadEntity.id(39, 6427565633688802192L);
        downloadEntity.lastPropertyId(5, 1199746824893492454L);
        downloadEntity.flags(1);
        property = downloadEntity.property("id", 6);
        property.id(1, 5872459663260948358L);
        property.checkNotFinished();
        property.flags = 1;
        downloadEntity.property("url", 9).id(2, 4282915080725451177L);
        downloadEntity.property("name", 9).id(3, 1426747369190736714L);
        downloadEntity.property("type", 9).id(4, 660120872784918856L);
        downloadEntity.property("key", 9).id(5, 1199746824893492454L);
        downloadEntity.entityDone();

        ModelBuilder.EntityBuilder contentEntity = modelBuilder.new EntityBuilder("Content");
        contentEntity.id(37, 4588528449533141222L);
        // Content's last property id is 27, although no property shown here uses id 27.
        contentEntity.lastPropertyId(27, 6711153475851948000L);
        contentEntity.flags(1);
        property = contentEntity.property("id", 6);
        property.id(1, 9140704610228532559L);
        property.checkNotFinished();
        property.flags = 1;
        contentEntity.property("userEmail", 9).id(2, 8282225562474515837L);
        contentEntity.property("content", 9).id(3, 4205234875238091517L);
        contentEntity.property("sub_content", 9).id(4, 5882379830561187517L);
        property = contentEntity.property("timestamp", 6);
        property.id(20, 7492206874895965980L);
        property.checkNotFinished();
        property.flags = 12;
        property.indexId(38, 4214892097727555507L);
        property = contentEntity.property("cType", 5);
        property.id(6, 5331174227137314661L);
        property.checkNotFinished();
        property.flags = 4;
        contentEntity.property("status", 9).id(7, 2871445652446784193L);
        contentEntity.property("thumbnail", 9).id(8, 3142681334250684541L);
        property = contentEntity.property("destroySeconds", 6);
        property.id(21, 6048262363558653874L);
        property.checkNotFinished();
        property.flags = 4;
        property = contentEntity.property("seenTime", 6);
        property.id(22, 5850578075947140592L);
        property.checkNotFinished();
        property.flags = 4;
        property = contentEntity.property("starred", 5);
        property.id(23, 4235766679288699622L);
        property.checkNotFinished();
        property.flags = 4;
        property = contentEntity.property("key", 9);
        property.id(12, 3364694810163088754L);
        property.checkNotFinished();
        property.flags = 2048;
        property.indexId(36, 945237626679717377L);
        contentEntity.property("redirectKey", 9).id(24, 8707450586333291031L);
        property = contentEntity.property("progress", 5);
        property.id(14, 5378023715566595201L);
        property.checkNotFinished();
        property.flags = 4;
        property = contentEntity.property("isStorageDeleted", 1);
        property.id(26, 7489727028390298182L);
        property.checkNotFinished();
        property.flags = 4;
        contentEntity.entityDone();

        ModelBuilder.EntityBuilder stickerEntity = modelBuilder.new EntityBuilder("Sticker");
        stickerEntity.id(38, 223835546393473142L);
        stickerEntity.lastPropertyId(9, 5244134892615939837L);
        stickerEntity.flags(1);
        property = stickerEntity.property("id", 6);
        property.id(1, 8472106215107502872L);
        property.checkNotFinished();
        property.flags = 1;
        stickerEntity.property("sid", 9).id(2, 8459094849657703163L);
        stickerEntity.property("stickerUrl", 9).id(3, 1887198413118016744L);
        stickerEntity.property("stickerBase64", 9).id(9, 5244134892615939837L);
        stickerEntity.property("tags", 9).id(4, 2201392121469120713L);
        property = stickerEntity.property("isParent", 1);
        property.id(5, 8851363377440505888L);
        property.checkNotFinished();
        property.flags = 4;
        property = stickerEntity.property("isSelected", 1);
        property.id(6, 3869706306933772213L);
        property.checkNotFinished();
        property.flags = 4;
        property = stickerEntity.property("lastUsed", 6);
        property.id(7, 5442435963155941156L);
        property.checkNotFinished();
        property.flags = 4;
        stickerEntity.property("mp4Url", 9).id(8, 2338205811737961574L);
        stickerEntity.entityDone();

        // Serializes the model into its flatbuffer form
        int nameOffset = modelBuilder.fbb.createString("default");
        // The entity offsets collected by each entityDone call become one vector, which the model
        // table references below.
        int entitiesOffset = modelBuilder.createVector(modelBuilder.entityOffsets);
        // Opens the top-level model table; fields are then written by slot number: name in slot 1,
        // entities in slot 3, and the last-id structs in slots 4, 5 and 7.
        modelBuilder.fbb.startTable(9);
        modelBuilder.fbb.addOffset(1, nameOffset, 0);
        modelBuilder.fbb.addInt(0, 2, 0);
        modelBuilder.fbb.addLong(2, 1L, 0L);
        modelBuilder.fbb.addOffset(3, entitiesOffset, 0);
        // These fields were assigned just above, so each null check passes and all three IdUid
        // structs are written, including the relation pair (0, 0).
        Integer lastEntityId = modelBuilder.lastEntityId;
        if (lastEntityId != null) {
            int idOffset = IdUid.createIdUid(modelBuilder.fbb, lastEntityId.intValue(), modelBuilder.lastEntityUid);
            modelBuilder.fbb.addStruct(4, idOffset, 0);
        }
        Integer lastIndexId = modelBuilder.lastIndexId;
        if (lastIndexId != null) {
            int idOffset = IdUid.createIdUid(modelBuilder.fbb, lastIndexId.intValue(), modelBuilder.lastIndexUid);
            modelBuilder.fbb.addStruct(5, idOffset, 0);
        }
        Integer lastRelationId = modelBuilder.lastRelationId;
        if (lastRelationId != null) {
            int idOffset = IdUid.createIdUid(modelBuilder.fbb, lastRelationId.intValue(), modelBuilder.lastRelationUid);
            modelBuilder.fbb.addStruct(7, idOffset, 0);
        }
        // endTable plus finish closes the model, and sizedByteArray copies out exactly the
        // finished bytes that the store builder receives.
        int modelOffset = modelBuilder.fbb.endTable();
        modelBuilder.fbb.finish(modelOffset);
        byte[] bytes = modelBuilder.fbb.sizedByteArray();

        BoxStoreBuilder boxStoreBuilder = new BoxStoreBuilder(bytes);
        // Entity infos are added in the same order the entities were declared in the model: User,
        // Event, Note, Alert, Download, Content, Sticker.
        boxStoreBuilder.entityInfoList.add(UserEntityInfo.__INSTANCE);
        boxStoreBuilder.entityInfoList.add(EventEntityInfo.__INSTANCE);
        boxStoreBuilder.entityInfoList.add(NoteEntityInfo.__INSTANCE);
        boxStoreBuilder.entityInfoList.add(AlertEntityInfo.__INSTANCE);
        boxStoreBuilder.entityInfoList.add(DownloadEntityInfo.__INSTANCE);
        boxStoreBuilder.entityInfoList.add(ContentEntityInfo.__INSTANCE);
        boxStoreBuilder.entityInfoList.add(StickerEntityInfo.INSTANCE);
        // Sets the store builder's reader limit to 2000.
        boxStoreBuilder.maxReaders = 2000;

        // Resolves the application context and files dir reflectively for the store
        WITHU context = getInstance();
        Objects.requireNonNull(context, "Context may not be null");
        Object applicationContext;
        try {
            applicationContext = context.getClass().getMethod("getApplicationContext").invoke(context);
        } catch (Exception e) {
            throw new RuntimeException("context must be a valid Android Context", e);
        }
        boxStoreBuilder.context = applicationContext;
        File filesDir;
        try {
            Method getFilesDir = context.getClass().getMethod("getFilesDir");
            filesDir = (File) getFilesDir.invoke(context);
            // A null files dir gets exactly one more lookup; if it is still null, the check below
            // throws IllegalStateException.
            if (filesDir == null) {
                System.err.println("getFilesDir() returned null - retrying once...");
                filesDir = (File) getFilesDir.invoke(context);
            }
        } catch (Exception e) {
            throw new RuntimeException("Could not init with given Android context (must be sub class of android.content.Context)",
                    e);
        }
        if (filesDir == null) {
            throw new IllegalStateException("Android files dir is null");
        }
        if (!filesDir.exists()) {
            throw new IllegalStateException("Android files dir does not exist");
        }
        // The store lives under filesDir/objectbox. A missing folder is created once with mkdir;
        // if it still does not exist, or exists but is a file, a RuntimeException is thrown.
        File baseDir = new File(filesDir, "objectbox");
        if (!baseDir.exists()) {
            baseDir.mkdir();
            if (!baseDir.exists()) {
                throw new RuntimeException("Could not init Android base dir at " + baseDir.getAbsolutePath());
            }
        }
        if (!baseDir.isDirectory()) {
            throw new RuntimeException("Android base dir is not a dir: " + baseDir.getAbsolutePath());
        }
        boxStoreBuilder.baseDirectory = baseDir;
        // Only when no directory was set is one derived: an unset name becomes "objectbox", giving
        // filesDir/objectbox/objectbox.
        if (boxStoreBuilder.directory == null) {
            String name = boxStoreBuilder.name;
            if (name == null) {
                name = "objectbox";
            }
            boxStoreBuilder.name = name;
            boxStoreBuilder.directory = new File(baseDir, name);
        }
        // Opens the store; the constructor receives the model bytes, entity infos and directory
        // gathered above.
        store = new BoxStore(boxStoreBuilder);

        // Firebase is initialized explicitly with this instance before Firestore or App Check are
        // used.
        FirebaseApp.initializeApp(getInstance());
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setSslEnabled(true)
                .setPersistenceEnabled(true)
                .build();

        // Persistence and SSL are enabled here; Firestore requires this call before any other use
        // of the instance.
        FirebaseFirestore.getInstance().setFirestoreSettings(settings);
        FirebaseAppCheck firebaseAppCheck = FirebaseAppCheck.getInstance();
        // App Check tokens come from the SafetyNet provider factory.
        firebaseAppCheck.installAppCheckProviderFactory(
                SafetyNetAppCheckProviderFactory.getInstance());

        // The registry keeps the first monitor it is given; the synchronized check-and-set means a
        // monitor already present is kept and this new one is dropped.
        NetworkMonitor.Builder networkBuilder = new NetworkMonitor.Builder(getInstance());
        NetworkMonitor networkMonitor = new NetworkMonitor(networkBuilder, null);
        NetworkMonitorRegistry registry = NetworkMonitorRegistry.getInstance();
        synchronized (registry) {
            if (registry.monitor == null) {
                registry.monitor = networkMonitor;
            }
        }

        // Shortcuts need ShortcutManager, which exists from API 25 (N_MR1). They are attempted
        // only when CoupleHelper reports a connection and a Firebase user.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            if (CoupleHelper.isConnected() && CoupleHelper.hasFirebaseUser()) {
                ShortcutManager mgr = (ShortcutManager) getInstance().getSystemService(SHORTCUT_SERVICE);
                shortcutIcon = Icon.createWithResource(getInstance(), R.drawable.ic_chat_button);
                String CONSTANT = getInstance().getString(R.string.chat);
                // The chat shortcut defaults to the chat string for both labels and the chat
                // button icon; the partner's profile may override the labels and the icon below.
                shortLabel = longLabel = CONSTANT;

                DataStore dataStore = DataStore.getInstance();
                // Shortcuts are published only when the stored partner email resolves to a stored
                // user; otherwise neither publish path below runs.
                String partnerEmail = AppPrefs.getStringPrefOrNull("partnerEmail");
                if (partnerEmail != null) {
                    User partner = dataStore.getUserByEmail(partnerEmail);
                    if (partner != null) {
                        String loveName = partner.getLoveName();
                        // A usable love name replaces both labels, cut to 10 and 25 characters.
                        // For example, an 18-character name keeps its first 10 characters in the
                        // short label and stays whole in the long label.
                        if (MediaFiles.isValidString(loveName)) {
                            if (loveName.length() > 0) {
                                shortLabel = loveName.length() > 10 ? loveName.substring(0, 10) : loveName;
                                longLabel = loveName.length() > 25 ? loveName.substring(0, 25) : loveName;
                            }
                        }

                        String photoUrl = partner.getImageUrl();
                        // Only photos under the Firebase Storage host are loaded as the icon; any
                        // other URL, or an invalid one, leaves the chat button icon in place and
                        // publishes right away.
                        if (MediaFiles.isValidString(photoUrl) && photoUrl.startsWith("https://firebasestorage.googleapis.com/")) {
                            // Loads the partner's photo as the shortcut icon, then publishes the shortcuts
                            RequestBuilder requestBuilder = ((AppRequestBuilder) GlideApp.with(getInstance()).asBitmap().load(photoUrl))
                                    .override(50, 50).apply(AppRequestOptions.defaultOptions());
                            // The bitmap is requested at 50x50 and handed to ShortcutIconTarget
                            // together with this instance and the manager, so publishing happens
                            // in that callback rather than here.
                            requestBuilder.into(new ShortcutIconTarget(this, mgr));
                        } else publishShortcuts(mgr);
                    }
                }
            }
        }
    }
}
