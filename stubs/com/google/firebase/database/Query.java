// Stand-in for Firebase Realtime Database's Query: orders the children of a location by key or
// by a child's value, keeps those equal to or up to a bound, then the last n of that order.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    private static final int BY_KEY = 1;
    private static final int BY_CHILD = 2;

    final FirebaseDatabase database;
    final String path;
    private int order;
    private String orderChild;
    private String equalTo;
    private String endAt;
    private int limitToLast = -1;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public Query orderByKey() {
        Query query = copy();
        query.order = BY_KEY;
        return query;
    }

    public Query orderByChild(String path) {
        Query query = copy();
        // A second orderBy call replaces the first; the real SDK throws IllegalArgumentException
        // when orderBy calls are combined.
        query.order = BY_CHILD;
        query.orderChild = path;
        return query;
    }

    public Query equalTo(String value) {
        Query query = copy();
        query.equalTo = value;
        return query;
    }

    public Query endAt(String value) {
        Query query = copy();
        query.endAt = value;
        return query;
    }

    public Query limitToLast(int limit) {
        Query query = copy();
        // The limit is not checked: zero keeps no children and a negative one keeps them all,
        // where the real limitToLast throws IllegalArgumentException for a limit that is not
        // positive.
        query.limitToLast = limit;
        return query;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(this, listener, true);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }

    private Query copy() {
        Query query = new Query(database, path);
        query.order = order;
        query.orderChild = orderChild;
        query.equalTo = equalTo;
        query.endAt = endAt;
        query.limitToLast = limitToLast;
        return query;
    }

    /** The location's data now, its children in this query's order. */
    DataSnapshot snapshot() {
        String key = path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
        Object node = database.read(path);
        if (!(node instanceof Map) || (order == 0 && equalTo == null && endAt == null && limitToLast < 0)) {
            return new DataSnapshot(key, node);
        }
        @SuppressWarnings("unchecked")
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int byValue = order == BY_CHILD ? FirebaseDatabase.compareValues(childValue(a), childValue(b)) : 0;
                return byValue != 0 ? byValue : FirebaseDatabase.KEY_ORDER.compare(a.getKey(), b.getKey());
            }
        });
        List<Map.Entry<String, Object>> kept = new ArrayList<>();
        for (Map.Entry<String, Object> child : children) {
            if ((equalTo == null || compareTo(child, equalTo) == 0) && (endAt == null || compareTo(child, endAt) <= 0)) {
                kept.add(child);
            }
        }
        if (limitToLast >= 0 && kept.size() > limitToLast) {
            kept = kept.subList(kept.size() - limitToLast, kept.size());
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : kept) {
            result.put(child.getKey(), child.getValue());
        }
        return new DataSnapshot(key, result.isEmpty() ? null : result);
    }

    private int compareTo(Map.Entry<String, Object> child, String bound) {
        return order == BY_CHILD ? FirebaseDatabase.compareValues(childValue(child), bound) : FirebaseDatabase.KEY_ORDER.compare(child.getKey(), bound);
    }

    private Object childValue(Map.Entry<String, Object> child) {
        Object node = child.getValue();
        for (String segment : FirebaseDatabase.segments(orderChild)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }
}
