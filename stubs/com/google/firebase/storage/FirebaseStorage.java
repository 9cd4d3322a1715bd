// Stands in for com.google.firebase.storage.FirebaseStorage (firebase-storage): objects are kept as
// files under a folder of this machine: the system property "withu.storage.dir" when set, else
// "firebase-storage" under the app's files dir (or under java.io.tmpdir outside an app).
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.firebase.FirebaseApp;

import java.io.File;

/**
 * Keeps objects as files under one local folder, picked again whenever the current application
 * changes.
 */
public class FirebaseStorage {

    public static final String STORAGE_DIR_PROPERTY = "withu.storage.dir";
    static final String BUCKET = "local-bucket";
    private static FirebaseStorage instance;
    private static Object owner;

    final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        Context app = FirebaseApp.currentApplication();
        // With no application this falls back to java.io.tmpdir, where the real getInstance fails
        // because no default FirebaseApp exists.
        if (instance == null || owner != app) {
            String dir = System.getProperty(STORAGE_DIR_PROPERTY);
            File root = dir != null ? new File(dir)
                    : app != null ? new File(app.getFilesDir(), "firebase-storage")
                    : new File(System.getProperty("java.io.tmpdir"), "firebase-storage");
            instance = new FirebaseStorage(root);
            owner = app;
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /**
     * Accepts this store's own download URLs (file://), gs://bucket/path and Firebase's
     * https://firebasestorage.googleapis.com/v0/b/bucket/o/path URLs.
     */
    public StorageReference getReferenceFromUrl(String url) {
        Uri uri = Uri.parse(url.trim());
        String path;
        if ("file".equals(uri.getScheme())) {
            String rootPath = root.getAbsolutePath();
            String filePath = new File(uri.getPath()).getAbsolutePath();
            if (!filePath.startsWith(rootPath + File.separator)) {
                throw new IllegalArgumentException("The file is not in this storage: " + url);
            }
            path = filePath.substring(rootPath.length() + 1).replace(File.separatorChar, '/');
        } else if ("gs".equals(uri.getScheme())) {
            path = uri.getPath();
        } else if ("firebasestorage.googleapis.com".equals(uri.getHost())
                && uri.getPathSegments().size() >= 4 && "o".equals(uri.getPathSegments().get(3))) {
            path = uri.getPathSegments().size() > 4 ? uri.getPathSegments().get(4) : "";
        } else {
            throw new IllegalArgumentException("Firebase Storage URLs must point to an object in your "
                    + "Storage Bucket. Please obtain a URL using the Firebase Console or getDownloadUrl().");
        }
        return new StorageReference(this, StorageReference.clean(path));
    }
}
