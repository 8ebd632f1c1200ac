// This project's stand-in for the Firebase Realtime Database SDK (FirebaseDatabase): one in-process
// tree shared by every getInstance(), its writes and push keys, and the listeners it feeds on the
// main looper after each change.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    // The tree: nested TreeMaps of String, Boolean, Long and Double leaves. A write copies the
    // maps along its path, so a snapshot can keep the nodes it was given.
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private long lastPushId;

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /** Empties the tree and drops every listener, so each test starts from nothing. */
    public static void reset() {
        synchronized (instance) {
            instance.root = null;
            instance.registrations.clear();
        }
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    static String[] keys(String path) {
        return Arrays.stream(path.split("/")).filter(key -> !key.isEmpty()).toArray(String[]::new);
    }

    /** The node under path inside node, or null. */
    static Object at(Object node, String path) {
        for (String key : keys(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** A new key that sorts after every key made before it. */
    synchronized String nextPushId() {
        lastPushId = Math.max(System.currentTimeMillis() * 1000, lastPushId + 1);
        // Unlike the SDK's 20-character push IDs, these are a dash and 19 digits of microseconds,
        // e.g. 5 ms gives "-0000000000000005000".
        return String.format("-%019d", lastPushId);
    }

    synchronized void set(String path, Object value) {
        // Keys are not checked here; the SDK rejects paths holding '.', '#', '$', '[' or ']'.
        root = put(root, keys(path), 0, DatabaseReference.store(value, System.currentTimeMillis()));
        for (Registration registration : registrations) {
            registration.update();
        }
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) return value;
        TreeMap<String, Object> map = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = put(map.get(keys[i]), keys, i + 1, value);
        if (child == null) map.remove(keys[i]);
        else map.put(keys[i], child);
        return map.isEmpty() ? null : map;
    }

    synchronized void listen(Query query, Object listener) {
        Registration registration = new Registration(query, listener);
        registrations.add(registration);
        registration.update();
    }

    synchronized void unlisten(String path, Object listener) {
        registrations.removeIf(r -> r.listener == listener && r.query.path.equals(path));
    }

    /** How many listeners are added on path, whatever their order or limit; for tests. */
    public synchronized int listenerCount(String path) {
        String key = String.join("/", keys(path));
        return (int) registrations.stream().filter(r -> r.query.path.equals(key)).count();
    }

    private synchronized boolean isListening(Registration registration) {
        return registrations.contains(registration);
    }

    /** One listener on one query; it keeps what it was last told, to tell only the changes. */
    private class Registration {
        final Query query;
        final Object listener;
        Object last = new Object();
        LinkedHashMap<String, Object> window = new LinkedHashMap<>();

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }

        void update() {
            Object value = at(root, query.path);
            if (listener instanceof ValueEventListener) {
                if (Objects.equals(value, last)) return;
                last = value;
                DataSnapshot snapshot = new DataSnapshot(getReference(query.path), value);
                post(() -> ((ValueEventListener) listener).onDataChange(snapshot));
                return;
            }
            ChildEventListener l = (ChildEventListener) listener;
            LinkedHashMap<String, Object> now = query.window(value);
            for (Map.Entry<String, Object> e : window.entrySet()) {
                if (now.containsKey(e.getKey())) continue;
                DataSnapshot snapshot = new DataSnapshot(getReference(query.path + "/" + e.getKey()), e.getValue());
                post(() -> l.onChildRemoved(snapshot));
            }
            String previous = null;
            for (Map.Entry<String, Object> e : now.entrySet()) {
                Object old = window.get(e.getKey());
                DataSnapshot snapshot = new DataSnapshot(getReference(query.path + "/" + e.getKey()), e.getValue());
                String previousKey = previous;
                // onChildMoved is never called here, unlike the SDK when an ordered child changes
                // position.
                if (old == null) post(() -> l.onChildAdded(snapshot, previousKey));
                else if (!old.equals(e.getValue())) post(() -> l.onChildChanged(snapshot, previousKey));
                previous = e.getKey();
            }
            window = now;
        }

        private void post(Runnable event) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (isListening(this)) event.run();
            });
        }
    }
}
