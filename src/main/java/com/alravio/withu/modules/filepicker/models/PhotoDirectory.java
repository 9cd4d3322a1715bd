/*
 * Groups Media under one bucket id and name, with the list growing through addMedia in insertion
 * order. getMedias hands out that same list rather than a copy, so changes made through it alter
 * the directory.
 */
package com.alravio.withu.modules.filepicker.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A media folder (a media store bucket) with its pictures and videos.
 */
public class PhotoDirectory {

    private final String bucketId;
    private final String name;
    private final List<Media> medias = new ArrayList<>();

    public PhotoDirectory(String bucketId, String name) {
        this.bucketId = bucketId;
        this.name = name;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getName() {
        return name;
    }

    public List<Media> getMedias() {
        return medias;
    }

    public void addMedia(Media media) {
        medias.add(media);
    }
}
