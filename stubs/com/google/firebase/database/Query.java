// This project's stand-in for the Firebase Realtime Database SDK (Query): a path with an optional
// order by a child and a limit to the last n children, on which listeners are added and removed.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final String path;
    final String orderBy;
    final int limit;

    Query(FirebaseDatabase database, String path, String orderBy, int limit) {
        this.database = database;
        this.path = String.join("/", FirebaseDatabase.keys(path));
        this.orderBy = orderBy;
        this.limit = limit;
    }

    public Query orderByChild(String key) {
        // A second orderByChild replaces the first here; Firebase throws IllegalArgumentException
        // on a repeated orderBy.
        return new Query(database, path, key, limit);
    }

    /**
     * A limit of zero or less means no limit here; Firebase throws IllegalArgumentException
     * instead.
     */
    public Query limitToLast(int limit) {
        return new Query(database, path, orderBy, limit);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(this, listener);
        return listener;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener);
        return listener;
    }

    /** Stops the listener on this path, whatever order or limit it was added with. */
    public void removeEventListener(ChildEventListener listener) {
        database.unlisten(path, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }

    /** The children of node this query delivers, in ascending order. */
    @SuppressWarnings("unchecked")
    LinkedHashMap<String, Object> window(Object node) {
        List<Map.Entry<String, Object>> children = new ArrayList<>(node instanceof Map
                ? ((Map<String, Object>) node).entrySet() : Collections.<Map.Entry<String, Object>>emptySet());
        if (orderBy != null) {
            children.sort((a, b) -> compare(FirebaseDatabase.at(a.getValue(), orderBy), FirebaseDatabase.at(b.getValue(), orderBy)));
        }
        LinkedHashMap<String, Object> window = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children.subList(limit > 0 ? Math.max(0, children.size() - limit) : 0, children.size())) {
            window.put(e.getKey(), e.getValue());
        }
        return window;
    }

    // Missing values first, then false and true, numbers, strings, and nodes; ties keep key order.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        int byKind = Integer.compare(kind(a), kind(b));
        if (byKind != 0 || a == null || a instanceof Map) return byKind;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return ((Comparable) a).compareTo(b);
    }

    private static int kind(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2 : value instanceof String ? 3 : 4;
    }
}
