/*
 * Lays out the Content entity as fifteen properties, counting the id built inside
 * __ALL_PROPERTIES. The overridden methods return the shared cursor factory, id getter, class
 * object, property array and the name "Content". All of these are static fields that initialize
 * from top to bottom.
 */
package com.alravio.withu.model;

public final class ContentEntityInfo implements f9.c_2<Content> {

    public static final Class<Content> entityClass = Content.class;

    public static final g9.a_2<Content> cursorFactory = new ContentCursor.ContentCursorFactory();
    public static final ContentIdGetter idGetter = new ContentIdGetter();

    @Override
    public g9.b_2<Content> I() {
        return idGetter;
    }

    @Override
    public f9.f_2<Content>[] n() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Class<Content> q() {
        return entityClass;
    }

    @Override
    public g9.a_2<Content> t() {
        return cursorFactory;
    }

    @Override
    public String X() {
        return "Content";
    }

    /**
     * Created after the factory and id getter but before the properties. Every property
     * constructor receives __INSTANCE, so if this line came later they would get null.
     */
    public static final ContentEntityInfo __INSTANCE = new ContentEntityInfo();

    public static final f9.f_2<Content> userEmail = new f9.f_2<>(__INSTANCE, 1, 2, String.class, "userEmail");

    public static final f9.f_2<Content> content = new f9.f_2<>(__INSTANCE, 2, 3, String.class, "content");

    /**
     * The name argument "sub_content" differs from the field name subContent; the string is what
     * the property object carries.
     */
    public static final f9.f_2<Content> subContent = new f9.f_2<>(__INSTANCE, 3, 4, String.class, "sub_content");

    /**
     * The second argument follows the array position (4), but the third does not. The ids run 2,
     * 3, 4, 20, 6, 7, 8, 21, 22, 23, 12, 24, 14, 26, so neither value can be derived from the
     * other.
     */
    public static final f9.f_2<Content> timestamp = new f9.f_2<>(__INSTANCE, 4, 20, long.class, "timestamp");
    /**
     * timestampProperty, cTypeProperty, statusProperty and keyProperty are the same objects as the
     * fields they copy. They are not new properties and add nothing to __ALL_PROPERTIES.
     */
    public static final f9.f_2<Content> timestampProperty = timestamp;

    public static final f9.f_2<Content> cType = new f9.f_2<>(__INSTANCE, 5, 6, int.class, "cType");
    public static final f9.f_2<Content> cTypeProperty = cType;

    public static final f9.f_2<Content> status = new f9.f_2<>(__INSTANCE, 6, 7, String.class, "status");
    public static final f9.f_2<Content> statusProperty = status;

    public static final f9.f_2<Content> thumbnail = new f9.f_2<>(__INSTANCE, 7, 8, String.class, "thumbnail");

    public static final f9.f_2<Content> destroySeconds = new f9.f_2<>(__INSTANCE, 8, 21, long.class, "destroySeconds");

    public static final f9.f_2<Content> seenTime = new f9.f_2<>(__INSTANCE, 9, 22, long.class, "seenTime");

    public static final f9.f_2<Content> starred = new f9.f_2<>(__INSTANCE, 10, 23, int.class, "starred");

    public static final f9.f_2<Content> key = new f9.f_2<>(__INSTANCE, 11, 12, String.class, "key");
    public static final f9.f_2<Content> keyProperty = key;

    public static final f9.f_2<Content> redirectKey = new f9.f_2<>(__INSTANCE, 12, 24, String.class, "redirectKey");

    public static final f9.f_2<Content> progress = new f9.f_2<>(__INSTANCE, 13, 14, int.class, "progress");

    public static final f9.f_2<Content> isStorageDeleted = new f9.f_2<>(__INSTANCE, 14, 26, boolean.class, "isStorageDeleted");
    /**
     * The order must match each second argument: the inline id is 0 and isStorageDeleted is 14.
     * The array is declared last so every field it references is already set.
     */
    @SuppressWarnings("unchecked")
    public static final f9.f_2<Content>[] __ALL_PROPERTIES = new f9.f_2[]{
            new f9.f_2<>(__INSTANCE, 0, 1, long.class, "id", true, "id"),
            userEmail,
            content,
            subContent,
            timestamp,
            cType,
            status,
            thumbnail,
            destroySeconds,
            seenTime,
            starred,
            key,
            redirectKey,
            progress,
            isStorageDeleted
    };

    public static final class ContentIdGetter implements g9.b_2<Content> {}
}
