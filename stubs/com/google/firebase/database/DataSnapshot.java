// This project's stand-in for the Firebase Realtime Database SDK (DataSnapshot): a node's value at
// one moment, read as String, Long, Boolean, Double, a plain object or a type indicator's type.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Reads a node's kept value on demand, turning numbers into the asked type, key-indexed maps into
 * lists, and other maps into objects built by reflection.
 */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), FirebaseDatabase.at(value, path));
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    /** The value as kept: String, Boolean, Long, Double, a Map of them, or null. */
    public Object getValue() {
        // Array-like data stays a Map keyed "0", "1" here, whereas Firebase's untyped getValue
        // returns a List when the keys are integers.
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return (T) read(value, type);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> indicator) {
        return (T) read(value, ((ParameterizedType) indicator.getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
    }

    @SuppressWarnings("unchecked")
    private static Object read(Object value, Type type) {
        if (value == null) return null;
        Class<?> c = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (value instanceof Number) {
            Number n = (Number) value;
            if (c == Double.class || c == double.class) return n.doubleValue();
            if (c == Long.class || c == long.class) return n.longValue();
            if (c == Integer.class || c == int.class) return n.intValue();
            if (c == Float.class || c == float.class) return n.floatValue();
        }
        if (value instanceof Map && List.class.isAssignableFrom(c)) {
            // A list is kept as a map keyed "0", "1", ...
            Map<String, Object> map = (Map<String, Object>) value;
            Type item = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            List<Object> list = new ArrayList<>(Collections.nCopies(map.size(), null));
            for (Map.Entry<String, Object> e : map.entrySet()) list.set(Integer.parseInt(e.getKey()), read(e.getValue(), item));
            return list;
        }
        if (value instanceof Map && !c.isInstance(value)) {
            // A plain object: made with its no-argument constructor, fields set by name.
            try {
                Constructor<?> constructor = c.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object object = constructor.newInstance();
                // Every declared non-static, non-transient field is filled, private ones included,
                // whereas Firebase maps only public fields and bean setters.
                for (Class<?> k = c; k != Object.class; k = k.getSuperclass()) {
                    for (Field field : k.getDeclaredFields()) {
                        Object member = ((Map<?, ?>) value).get(field.getName());
                        if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0 || member == null) continue;
                        field.setAccessible(true);
                        field.set(object, read(member, field.getGenericType()));
                    }
                }
                return object;
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Can't make " + c.getName() + " from " + value, e);
            }
        }
        return c.isPrimitive() ? value : c.cast(value);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + value + " }";
    }
}
