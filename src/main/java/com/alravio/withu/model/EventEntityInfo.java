/*
 * Describes the Event entity as nine properties, including the inline id, and exposes them through
 * the overridden methods. Several fields are aliases of one another rather than separate
 * properties.
 */
package com.alravio.withu.model;

public final class EventEntityInfo implements f9.c_2<Event> {

    public static final Class<Event> entityClass = Event.class;

    public static final g9.a_2<Event> cursorFactory = new EventCursor.EventCursorFactory();
    public static final EventIdGetter idGetter = new EventIdGetter();

    @Override
    public g9.b_2<Event> I() {
        return idGetter;
    }

    @Override
    public f9.f_2<Event>[] n() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Class<Event> q() {
        return entityClass;
    }

    @Override
    public g9.a_2<Event> t() {
        return cursorFactory;
    }

    @Override
    public String X() {
        return "Event";
    }

    public static final EventEntityInfo __INSTANCE = new EventEntityInfo();

    /**
     * The field is userId but the name passed is "userID". The third argument, 25, is the id and
     * is unrelated to the index 1.
     */
    public static final f9.f_2<Event> userId = new f9.f_2<>(__INSTANCE, 1, 25, String.class, "userID");

    public static final f9.f_2<Event> content = new f9.f_2<>(__INSTANCE, 2, 20, String.class, "content");
    public static final f9.f_2<Event> contentProperty = content;

    public static final f9.f_2<Event> subContent = new f9.f_2<>(__INSTANCE, 3, 21, String.class, "subContent");

    public static final f9.f_2<Event> eDate = new f9.f_2<>(__INSTANCE, 4, 22, long.class, "eDate");
    /**
     * statusFlag and eDateProperty both refer to the eDate object, so using either one means using
     * the long eDate property, not a separate flag.
     */
    public static final f9.f_2<Event> statusFlag = eDate;
    public static final f9.f_2<Event> eDateProperty = eDate;

    public static final f9.f_2<Event> eType = new f9.f_2<>(__INSTANCE, 5, 23, long.class, "eType");
    public static final f9.f_2<Event> eTypeProperty = eType;

    public static final f9.f_2<Event> createdDate = new f9.f_2<>(__INSTANCE, 6, 9, long.class, "createdDate");

    /**
     * The name string is "repeaType" as written, which differs from the field name repeatType.
     */
    public static final f9.f_2<Event> repeatType = new f9.f_2<>(__INSTANCE, 7, 24, int.class, "repeaType");

    public static final f9.f_2<Event> key = new f9.f_2<>(__INSTANCE, 8, 7, String.class, "key");
    public static final f9.f_2<Event> keyProperty = key;
    /**
     * The order follows each second argument, from 0 for id to 8 for key. Aliases such as
     * statusFlag are not listed because they are not extra properties.
     */
    @SuppressWarnings("unchecked")
    public static final f9.f_2<Event>[] __ALL_PROPERTIES = new f9.f_2[]{
            new f9.f_2<>(__INSTANCE, 0, 1, long.class, "id", true, "id"),
            userId,
            content,
            subContent,
            eDate,
            eType,
            createdDate,
            repeatType,
            key
    };

    public static final class EventIdGetter implements g9.b_2<Event> {}
}
