package com.google.firebase.database;

/**
 * Stands in for Firebase's transaction data: the node's current value, replaced by setValue.
 */
public class MutableData {

    Object node;

    MutableData(Object node) {
        this.node = node;
    }

    public Object getValue() {
        return Mapper.toPlain(node);
    }

    public void setValue(Object value) {
        node = Mapper.toTree(value);
    }
}
