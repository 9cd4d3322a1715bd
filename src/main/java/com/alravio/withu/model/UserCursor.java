/*
 * Writes User entities through the ObjectBox Cursor base class: j sends all 23 non-id fields in
 * five collect calls and returns the id that the last call gives back, also storing it on the
 * entity. Each field goes under a fixed numeric id that must equal the third constructor argument
 * of the matching property in UserEntityInfo. The nested factory backs
 * UserEntityInfo.cursorFactory, so the two files refer to each other.
 */
package com.alravio.withu.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

public final class UserCursor extends Cursor<User> {

    /**
     * The same object as UserEntityInfo.idGetter, not a second instance.
     */
    @SuppressWarnings("unused")
    public static final UserEntityInfo.UserIdGetter idGetter = UserEntityInfo.idGetter;

    // Property ids written by put
    public static final int __ID_email = 2;
    /**
     * Each value matches the third argument of the like-named property in UserEntityInfo; for
     * example, imageUrl is 29 in both. Changing one side alone makes j send that field under a
     * different id.
     */
    public static final int __ID_imageUrl = 29;
    public static final int __ID_loveName = 31;
    public static final int __ID_uid = 50;
    public static final int __ID_birthdate = 32;
    public static final int __ID_annidate = 33;
    public static final int __ID_phonenumber = 34;
    public static final int __ID_gender = 35;
    public static final int __ID_status = 36;
    public static final int __ID_availability = 37;
    public static final int __ID_price = 38;
    public static final int __ID_fcmToken = 48;
    public static final int __ID_isSubscribed = 39;
    public static final int __ID_isAutoRenewing = 40;
    public static final int __ID_lastRenewed = 41;
    public static final int __ID_expiredOn = 42;
    public static final int __ID_selectedPlan = 43;
    public static final int __ID_purchaseToken = 44;
    public static final int __ID_photoCSV = 56;
    public static final int __ID_lastLocationUpdate = 45;
    public static final int __ID_latitude = 46;
    public static final int __ID_longitude = 47;
    public static final int __ID_moodState = 51;

    /**
     * Passes UserEntityInfo.__INSTANCE to the base class, tying this cursor to the User property
     * set.
     */
    public UserCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, UserEntityInfo.__INSTANCE, boxStore);
    }

    @Override
    public long c(User entity) {
        return entity.id;
    }

    /**
     * Fields go out in five calls: four strings per collect400000 call, then two collect313311
     * calls whose slots hold three strings, one unused slot, three longs, three ints, one float
     * and one double. A null string is sent with id 0, like any unused slot, so a null email
     * becomes (0, null). The flag is 1 on the first call and 0 on the middle ones.
     */
    @SuppressWarnings("UnusedReturnValue")
    @Override
    public long j(User entity) {
        String email = entity.email;
        int __id2 = email != null ? __ID_email : 0;
        String imageUrl = entity.imageUrl;
        int __id6 = imageUrl != null ? __ID_imageUrl : 0;
        String loveName = entity.loveName;
        int __id7 = loveName != null ? __ID_loveName : 0;
        String uid = entity.uid;
        int __id47 = uid != null ? __ID_uid : 0;
        collect400000(this.c, 0, 1, __id2, email, __id6, imageUrl, __id7, loveName, __id47, uid);
        String phonenumber = entity.phonenumber;
        int __id5 = phonenumber != null ? __ID_phonenumber : 0;
        String gender = entity.gender;
        int __id3 = gender != null ? __ID_gender : 0;
        String status = entity.status;
        int __id4 = status != null ? __ID_status : 0;
        String availability = entity.availability;
        int __id1 = availability != null ? __ID_availability : 0;
        collect400000(this.c, 0, 0, __id5, phonenumber, __id3, gender, __id4, status, __id1, availability);
        String price = entity.price;
        int __id = price != null ? __ID_price : 0;
        String fcmToken = entity.fcmToken;
        int __id5_2 = fcmToken != null ? __ID_fcmToken : 0;
        String selectedPlan = entity.selectedPlan;
        int __id6_2 = selectedPlan != null ? __ID_selectedPlan : 0;
        String purchaseToken = entity.purchaseToken;
        int __id7_2 = purchaseToken != null ? __ID_purchaseToken : 0;
        collect400000(this.c, 0, 0, __id, price, __id5_2, fcmToken, __id6_2, selectedPlan, __id7_2, purchaseToken);
        String photoCSV = entity.photoCSV;
        int __id4_2 = photoCSV != null ? __ID_photoCSV : 0;
        // The first two int slots carry the booleans as 1 or 0. The third int slot and the float
        // slot are unused and have id 0.
        collect313311(this.c, 0, 0, __id4_2, photoCSV, 0, null, 0, null, 0, null, __ID_birthdate, entity.birthdate, __ID_annidate, entity.annidate, __ID_lastRenewed, entity.lastRenewed, __ID_isSubscribed, entity.isSubscribed ? 1 : 0, __ID_isAutoRenewing, entity.isAutoRenewing ? 1 : 0, 0, 0, 0, 0.0F, __ID_latitude, entity.latitude);
        // Only this final call passes entity.id and flag 2. Its return value is written back, so
        // the caller's entity holds the assigned id afterwards.
        long __assignedId = collect313311(this.c, entity.id, 2, 0, null, 0, null, 0, null, 0, null, __ID_expiredOn, entity.expiredOn, __ID_lastLocationUpdate, entity.lastLocationUpdate, __ID_moodState, entity.moodState, 0, 0, 0, 0, 0, 0, 0, 0.0F, __ID_longitude, entity.longitude);
        entity.id = __assignedId;
        return __assignedId;
    }

    /**
     * Builds a new UserCursor on each call from the given transaction, handle and store;
     * UserEntityInfo.cursorFactory holds an instance of this class.
     */
    public static final class CursorFactory implements g9.a_2<User> {
        @Override
        public io.objectbox.Cursor<User> a(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new UserCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
