/*
 * Describes the Download entity as a long id plus the string properties url, name, type and key,
 * handed out by the overridden methods from shared static fields.
 */
package com.alravio.withu.model;

public final class DownloadEntityInfo implements f9.c_2<Download> {

    public static final g9.a_2<Download> cursorFactory = new DownloadCursor.DownloadCursorFactory();
    public static final DownloadIdGetter idGetter = new DownloadIdGetter();

    @Override
    public g9.b_2<Download> I() {
        return idGetter;
    }

    @Override
    public f9.f_2<Download>[] n() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Class<Download> q() {
        return Download.class;
    }

    @Override
    public g9.a_2<Download> t() {
        return cursorFactory;
    }

    @Override
    public String X() {
        return "Download";
    }

    /**
     * Declared before the properties that pass it to their constructors; if placed after them, it
     * would still be null when they run.
     */
    public static final DownloadEntityInfo __INSTANCE = new DownloadEntityInfo();

    public static final f9.f_2<Download> url = new f9.f_2<>(__INSTANCE, 1, 2, String.class, "url");

    public static final f9.f_2<Download> name = new f9.f_2<>(__INSTANCE, 2, 3, String.class, "name");

    public static final f9.f_2<Download> type = new f9.f_2<>(__INSTANCE, 3, 4, String.class, "type");

    public static final f9.f_2<Download> key = new f9.f_2<>(__INSTANCE, 4, 5, String.class, "key");
    public static final f9.f_2<Download> keyProperty = key;
    /**
     * Built last so that url through key are already non-null. Positions 0 to 4 equal each
     * property's second argument, and keyProperty adds no entry because it is the key object.
     */
    @SuppressWarnings("unchecked")
    public static final f9.f_2<Download>[] __ALL_PROPERTIES = new f9.f_2[]{
            new f9.f_2<>(__INSTANCE, 0, 1, long.class, "id", true, "id"),
            url,
            name,
            type,
            key
    };

    public static final class DownloadIdGetter implements g9.b_2<Download> {}
}
