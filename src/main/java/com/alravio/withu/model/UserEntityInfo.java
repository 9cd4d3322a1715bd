/*
 * Describes the User entity as 24 properties, including the inline id, along with the cursor
 * factory and id getter that the overridden methods return. UserCursor reads idGetter and
 * __INSTANCE from here, while this class creates UserCursor.CursorFactory, so the two stay linked
 * through static fields.
 */
package com.alravio.withu.model;

public final class UserEntityInfo implements f9.c_2<User> {

    /**
     * Built from UserCursor's nested factory, whose cursors write the fields below under their
     * third-argument ids.
     */
    public static final g9.a_2<User> cursorFactory = new UserCursor.CursorFactory();
    public static final UserIdGetter idGetter = new UserIdGetter();

    @Override
    public g9.b_2<User> I() {
        return idGetter;
    }

    @Override
    public f9.f_2<User>[] n() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Class<User> q() {
        return User.class;
    }

    @Override
    public g9.a_2<User> t() {
        return cursorFactory;
    }

    @Override
    public String X() {
        return "User";
    }

    /**
     * Declared ahead of every property because each one passes __INSTANCE to its constructor and
     * static fields initialize in order; if placed later, the properties would receive null.
     */
    public static final UserEntityInfo __INSTANCE = new UserEntityInfo();

    /**
     * The second argument is the array position and the third is the id UserCursor writes under.
     * Here email is 1 and 2, and UserCursor.__ID_email is 2.
     */
    public static final f9.f_2<User> email = new f9.f_2<>(__INSTANCE, 1, 2, String.class, "email");
    public static final f9.f_2<User> emailProperty = email;

    public static final f9.f_2<User> imageUrl = new f9.f_2<>(__INSTANCE, 2, 29, String.class, "imageUrl");

    public static final f9.f_2<User> loveName = new f9.f_2<>(__INSTANCE, 3, 31, String.class, "loveName");

    public static final f9.f_2<User> uid = new f9.f_2<>(__INSTANCE, 4, 50, String.class, "uid");
    public static final f9.f_2<User> uidProperty = uid;

    public static final f9.f_2<User> birthdate = new f9.f_2<>(__INSTANCE, 5, 32, long.class, "birthdate");

    public static final f9.f_2<User> annidate = new f9.f_2<>(__INSTANCE, 6, 33, long.class, "annidate");

    public static final f9.f_2<User> phonenumber = new f9.f_2<>(__INSTANCE, 7, 34, String.class, "phonenumber");

    public static final f9.f_2<User> gender = new f9.f_2<>(__INSTANCE, 8, 35, String.class, "gender");

    public static final f9.f_2<User> status = new f9.f_2<>(__INSTANCE, 9, 36, String.class, "status");

    public static final f9.f_2<User> availability = new f9.f_2<>(__INSTANCE, 10, 37, String.class, "availability");

    public static final f9.f_2<User> price = new f9.f_2<>(__INSTANCE, 11, 38, String.class, "price");

    public static final f9.f_2<User> fcmToken = new f9.f_2<>(__INSTANCE, 12, 48, String.class, "fcmToken");

    /**
     * Declared boolean, yet UserCursor sends isSubscribed and isAutoRenewing as int 1 or 0.
     */
    public static final f9.f_2<User> isSubscribed = new f9.f_2<>(__INSTANCE, 13, 39, boolean.class, "isSubscribed");

    public static final f9.f_2<User> isAutoRenewing = new f9.f_2<>(__INSTANCE, 14, 40, boolean.class, "isAutoRenewing");

    public static final f9.f_2<User> lastRenewed = new f9.f_2<>(__INSTANCE, 15, 41, long.class, "lastRenewed");

    public static final f9.f_2<User> expiredOn = new f9.f_2<>(__INSTANCE, 16, 42, long.class, "expiredOn");

    public static final f9.f_2<User> selectedPlan = new f9.f_2<>(__INSTANCE, 17, 43, String.class, "selectedPlan");

    public static final f9.f_2<User> purchaseToken = new f9.f_2<>(__INSTANCE, 18, 44, String.class, "purchaseToken");

    /**
     * The field is photoCsv, while the name and UserCursor's constant use photoCSV; the id 56 is
     * what links them.
     */
    public static final f9.f_2<User> photoCsv = new f9.f_2<>(__INSTANCE, 19, 56, String.class, "photoCSV");

    public static final f9.f_2<User> lastLocationUpdate = new f9.f_2<>(__INSTANCE, 20, 45, long.class, "lastLocationUpdate");

    /**
     * latitude and longitude are the only double properties. UserCursor sends each one in the
     * double slot of a separate collect313311 call.
     */
    public static final f9.f_2<User> latitude = new f9.f_2<>(__INSTANCE, 21, 46, double.class, "latitude");

    public static final f9.f_2<User> longitude = new f9.f_2<>(__INSTANCE, 22, 47, double.class, "longitude");

    public static final f9.f_2<User> moodState = new f9.f_2<>(__INSTANCE, 23, 51, long.class, "moodState");
    /**
     * Positions 0 to 23 equal each property's second argument. emailProperty and uidProperty are
     * aliases of email and uid and have no entries of their own.
     */
    @SuppressWarnings("unchecked")
    public static final f9.f_2<User>[] __ALL_PROPERTIES = new f9.f_2[]{
            new f9.f_2<>(__INSTANCE, 0, 1, long.class, "id", true, "id"),
            email,
            imageUrl,
            loveName,
            uid,
            birthdate,
            annidate,
            phonenumber,
            gender,
            status,
            availability,
            price,
            fcmToken,
            isSubscribed,
            isAutoRenewing,
            lastRenewed,
            expiredOn,
            selectedPlan,
            purchaseToken,
            photoCsv,
            lastLocationUpdate,
            latitude,
            longitude,
            moodState
    };

    public static final class UserIdGetter implements g9.b_2<User> {}
}
