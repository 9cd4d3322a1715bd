/*
 * Immutable record of one listed file: the constructor stores id, title, path and FileType once,
 * and the getters only read them back. Nothing is checked, so a null title, path or type reaches
 * callers unchanged.
 */
package com.alravio.withu.modules.filepicker.models;

/**
 * A file listed by the document picker.
 */
public class Document {

    private final long id;
    private final String title;
    private final String path;
    private final FileType fileType;

    public Document(long id, String title, String path, FileType fileType) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.fileType = fileType;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public FileType getFileType() {
        return fileType;
    }
}
