/*
 * Immutable record of one media store row: id, display name, file path and a type tag, all set
 * once at construction. MediaDetailsActivity creates one per row and tags it TYPE_IMAGE or
 * TYPE_VIDEO according to the table the row came from.
 */
package com.alravio.withu.modules.filepicker.models;

/**
 * A picture or video from the device's media store.
 */
public class Media {

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 3;

    private final long id;
    private final String name;
    private final String path;
    private final int mediaType;

    public Media(long id, String name, String path, int mediaType) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.mediaType = mediaType;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getMediaType() {
        return mediaType;
    }
}
