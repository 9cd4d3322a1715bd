/*
 * Describes the Alert entity through shared static objects: a cursor factory, an id getter, one
 * instance and one property object per field, which the overridden methods return. Static fields
 * initialize in textual order, so each one must follow whatever it references.
 */
package com.alravio.withu.model;

public final class AlertEntityInfo implements f9.c_2<Alert> {

    public static final g9.a_2<Alert> cursorFactory = new AlertCursor.AlertCursorFactory();
    public static final AlertIdGetter idGetter = new AlertIdGetter();

    @Override
    public g9.b_2<Alert> I() {
        return idGetter;
    }

    @Override
    public f9.f_2<Alert>[] n() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Class<Alert> q() {
        return Alert.class;
    }

    @Override
    public g9.a_2<Alert> t() {
        return cursorFactory;
    }

    @Override
    public String X() {
        return "Alert";
    }

    /**
     * Must come before the property fields, which pass __INSTANCE to their constructors and would
     * otherwise receive null.
     */
    public static final AlertEntityInfo __INSTANCE = new AlertEntityInfo();

    public static final f9.f_2<Alert> nidKey = new f9.f_2<>(__INSTANCE, 1, 7, String.class, "nidKey");
    public static final f9.f_2<Alert> nidKeyProperty = nidKey;

    public static final f9.f_2<Alert> title = new f9.f_2<>(__INSTANCE, 2, 3, String.class, "title");

    public static final f9.f_2<Alert> content = new f9.f_2<>(__INSTANCE, 3, 4, String.class, "content");

    public static final f9.f_2<Alert> time = new f9.f_2<>(__INSTANCE, 4, 5, long.class, "time");
    /**
     * Each property's second argument matches its position here, from id at 0 to time at 4.
     * nidKeyProperty is the same object as nidKey and adds no entry.
     */
    @SuppressWarnings("unchecked")
    public static final f9.f_2<Alert>[] __ALL_PROPERTIES = new f9.f_2[]{
            new f9.f_2<>(__INSTANCE, 0, 1, long.class, "id", true, "id"),
            nidKey,
            title,
            content,
            time
    };

    public static final class AlertIdGetter implements g9.b_2<Alert> {}
}
