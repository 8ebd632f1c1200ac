// This project's stand-in for the Firebase Realtime Database SDK (DatabaseReference): a node of the
// in-process tree, its children and push keys, and writes that turn values, lists and plain objects
// into the tree's maps (ServerValue.TIMESTAMP becomes the current time in ms).
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null, 0);
    }

    /** The last part of the path; null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(database, this.path + "/" + path);
    }

    public DatabaseReference push() {
        return child(database.nextPushId());
    }

    /**
     * Writes at once and returns nothing; the SDK's setValue returns a Task.
     */
    public void setValue(Object value) {
        database.set(path, value);
    }

    public void removeValue() {
        setValue(null);
    }

    /** The value as the tree keeps it; null for nothing (empty maps and null members are dropped). */
    static Object store(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        if (ServerValue.TIMESTAMP.equals(value)) return now;
        Map<String, Object> map = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) map.put(String.valueOf(e.getKey()), store(e.getValue(), now));
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) map.put(String.valueOf(i), store(list.get(i), now));
        } else {
            try {
                for (Class<?> c = value.getClass(); c != Object.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        // Private fields are read too; the SDK maps only public fields and
                        // getters.
                        if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0 || field.isSynthetic()) continue;
                        field.setAccessible(true);
                        map.put(field.getName(), store(field.get(value), now));
                    }
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        map.values().removeIf(Objects::isNull);
        return map.isEmpty() ? null : map;
    }
}
