package com.google.firebase.database;

import java.util.List;

/**
 * Stands in for Firebase's snapshot: an immutable node of the in-memory tree and its key.
 */
public class DataSnapshot {

    private final String key;
    private final Object node;

    DataSnapshot(List<String> path, Object node) {
        this.key = path.isEmpty() ? null : path.get(path.size() - 1);
        this.node = node;
    }

    public boolean exists() {
        return node != null;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return Mapper.toPlain(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Mapper.fromTree(node, valueType);
    }
}
