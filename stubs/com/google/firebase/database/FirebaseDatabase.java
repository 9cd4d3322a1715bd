// Stands in for com.google.firebase.database.FirebaseDatabase (firebase-database): one in-process
// JSON tree for the running application, with value listeners (called on the main looper), the
// ".info/connected" flag (true while online) and onDisconnect writes, applied by goOffline().
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseDatabase {

    static final String CONNECTED = ".info/connected";
    private static FirebaseDatabase instance;
    private static Object owner;

    private final Map<String, Object> root = new LinkedHashMap<>();
    private final List<Object[]> listeners = new CopyOnWriteArrayList<>(); // {path, listener, single}
    private final List<Object[]> onDisconnect = new ArrayList<>();        // {path, value}
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connected = true;

    public static synchronized FirebaseDatabase getInstance() {
        Object app = FirebaseApp.currentApplication();
        if (instance == null || owner != app) {
            instance = new FirebaseDatabase();
            owner = app;
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.clean(path));
    }

    /** Drops the connection: the kept onDisconnect writes are applied and ".info/connected" turns false. */
    public void goOffline() {
        List<Object[]> pending;
        synchronized (this) {
            if (!connected) {
                return;
            }
            connected = false;
            pending = new ArrayList<>(onDisconnect);
            onDisconnect.clear();
        }
        for (Object[] write : pending) {
            write((String) write[0], write[1]);
        }
        changed(CONNECTED);
    }

    public void goOnline() {
        synchronized (this) {
            if (connected) {
                return;
            }
            connected = true;
        }
        changed(CONNECTED);
    }

    synchronized void keepOnDisconnect(String path, Object value) {
        onDisconnect.add(new Object[]{path, value});
    }

    // ---- the tree

    synchronized Object read(String path) {
        if (path.equals(CONNECTED)) {
            return connected;
        }
        Object node = root;
        for (String part : path.isEmpty() ? new String[0] : path.split("/")) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(part);
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    void write(String path, Object value) {
        if (path.startsWith(".info")) {
            throw new IllegalArgumentException("Invalid write location: " + path);
        }
        synchronized (this) {
            Object normalized = normalize(value, System.currentTimeMillis());
            if (path.isEmpty()) {
                root.clear();
                if (normalized instanceof Map) {
                    root.putAll((Map<String, Object>) normalized);
                }
            } else {
                String[] parts = path.split("/");
                Map<String, Object> node = root;
                for (int i = 0; i < parts.length - 1; i++) {
                    Object child = node.get(parts[i]);
                    if (!(child instanceof Map)) {
                        if (normalized == null) {
                            break;
                        }
                        child = new LinkedHashMap<String, Object>();
                        node.put(parts[i], child);
                    }
                    node = (Map<String, Object>) child;
                }
                if (normalized == null) {
                    node.remove(parts[parts.length - 1]);
                } else {
                    node.put(parts[parts.length - 1], normalized);
                }
            }
        }
        changed(path);
    }

    void listen(String path, ValueEventListener listener, boolean single) {
        Object[] entry = {path, listener, single};
        if (!single) {
            listeners.add(entry);
        }
        deliver(entry);
    }

    void stopListening(ValueEventListener listener) {
        for (Object[] entry : listeners) {
            if (entry[1] == listener) {
                listeners.remove(entry);
            }
        }
    }

    /** Listeners on the written location, above it or below it hear of the change. */
    private void changed(String path) {
        for (Object[] entry : listeners) {
            String at = (String) entry[0];
            if (at.equals(path) || at.isEmpty() || path.isEmpty() || at.startsWith(path + "/")
                    || path.startsWith(at + "/")) {
                deliver(entry);
            }
        }
    }

    private void deliver(Object[] entry) {
        DataSnapshot snapshot = new DataSnapshot((String) entry[0], read((String) entry[0]));
        main.post(() -> {
            if (Boolean.TRUE.equals(entry[2]) || listeners.contains(entry)) {
                ((ValueEventListener) entry[1]).onDataChange(snapshot);
            }
        });
    }

    /** Stored values: Long, Double, Boolean, String and maps of them; ServerValue.TIMESTAMP is the write time. */
    static Object normalize(Object value, long now) {
        if (ServerValue.TIMESTAMP.equals(value)) {
            return now;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(e.getValue(), now);
                if (child != null) {
                    map.put(String.valueOf(e.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        // A list is stored as a map keyed "0", "1" and so on, but this stub always reads it back
        // as a map, whereas the real client gives back a List when the keys look like array
        // indexes.
        if (value instanceof List) {
            Map<String, Object> map = new LinkedHashMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = normalize(list.get(i), now);
                if (child != null) {
                    map.put(String.valueOf(i), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        // Any other object, a bean included, is stored as the object itself, where the real client
        // would turn a bean's properties into a map.
        return value;
    }

    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put((String) e.getKey(), copy(e.getValue()));
            }
            return map;
        }
        return value;
    }
}
