package com.alravio.withu.modules.filepicker.models;

import java.util.Locale;

/**
 * A kind of document the picker offers: its label, the file extensions that belong to it and the
 * icon shown for its files.
 */
public class FileType {

    public final String title;
    public final String[] extensions;
    public final int drawable;

    public FileType(String title, String[] extensions, int drawable) {
        this.title = title;
        this.extensions = extensions;
        this.drawable = drawable;
    }

    public boolean matches(String path) {
        String lower = path.toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            if (lower.endsWith("." + extension.toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }
}
