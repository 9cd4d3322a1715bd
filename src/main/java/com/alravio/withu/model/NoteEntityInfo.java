/*
 * Describes the Note entity, whose id property is named "noteId" rather than "id", and supplies
 * its factory, id getter, class and properties through the overridden methods.
 */
package com.alravio.withu.model;

public final class NoteEntityInfo implements f9.c_2<Note> {

    public static final Class<Note> entityClass = Note.class;

    public static final g9.a_2<Note> cursorFactory = new NoteCursor.Factory();
    public static final NoteIdGetter idGetter = new NoteIdGetter();

    @Override
    public g9.b_2<Note> I() {
        return idGetter;
    }

    @Override
    public f9.f_2<Note>[] n() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Class<Note> q() {
        return entityClass;
    }

    @Override
    public g9.a_2<Note> t() {
        return cursorFactory;
    }

    @Override
    public String X() {
        return "Note";
    }

    /**
     * Must come before the properties that receive it in their constructors, or they would hold
     * null.
     */
    public static final NoteEntityInfo __INSTANCE = new NoteEntityInfo();

    public static final f9.f_2<Note> title = new f9.f_2<>(__INSTANCE, 1, 2, String.class, "title");

    public static final f9.f_2<Note> content = new f9.f_2<>(__INSTANCE, 2, 3, String.class, "content");

    public static final f9.f_2<Note> timeCreated = new f9.f_2<>(__INSTANCE, 3, 8, long.class, "timeCreated");
    /**
     * sortProperty is the timeCreated object under another name; it adds no property and carries
     * id 8.
     */
    public static final f9.f_2<Note> sortProperty = timeCreated;

    public static final f9.f_2<Note> timeUpdated = new f9.f_2<>(__INSTANCE, 4, 5, long.class, "timeUpdated");

    public static final f9.f_2<Note> userId = new f9.f_2<>(__INSTANCE, 5, 13, String.class, "userID");

    public static final f9.f_2<Note> key = new f9.f_2<>(__INSTANCE, 6, 7, String.class, "key");
    public static final f9.f_2<Note> keyProperty = key;
    /**
     * The inline id entry uses "noteId" for both name arguments. Entries sit at indexes 0 to 6,
     * matching each property's second argument.
     */
    @SuppressWarnings("unchecked")
    public static final f9.f_2<Note>[] __ALL_PROPERTIES = new f9.f_2[]{
            new f9.f_2<>(__INSTANCE, 0, 1, long.class, "noteId", true, "noteId"),
            title,
            content,
            timeCreated,
            timeUpdated,
            userId,
            key
    };

    public static final class NoteIdGetter implements g9.b_2<Note> {}
}
