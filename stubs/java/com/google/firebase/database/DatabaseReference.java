package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for Firebase's database reference: a path into the in-memory tree of FirebaseDatabase.
 */
public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(database.getReference(pathString).path);
        return new DatabaseReference(database, childPath);
    }

    /**
     * Returns nothing, while the library's setValue returns a Task<Void>.
     */
    public void setValue(Object value) {
        database.set(path, Mapper.toTree(value));
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.deliver(listener, path, database.get(path), null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.register(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unregister(path, listener);
    }

    /** doTransaction runs on the worker and again if the node changed meanwhile; onComplete on the main looper. */
    public void runTransaction(Transaction.Handler handler, boolean fireLocalEvents) {
        // fireLocalEvents is ignored, and listeners hear only the committed value, through set.
        database.worker.execute(() -> {
            DatabaseError error = null;
            boolean committed = false;
            Object node;
            while (true) {
                Object before = database.get(path);
                Transaction.Result result = null;
                try {
                    result = handler.doTransaction(new MutableData(before));
                } catch (RuntimeException e) {
                    error = DatabaseError.fromException(e);
                }
                synchronized (database) {
                    if (database.get(path) != before) {
                        // Retries with no limit, whereas the library gives up after a fixed number
                        // of tries.
                        continue;
                    }
                    if (result != null && result.success) {
                        database.set(path, result.node);
                        committed = true;
                    }
                    node = database.get(path);
                }
                break;
            }
            DatabaseError finalError = error;
            boolean finalCommitted = committed;
            DataSnapshot snapshot = new DataSnapshot(path, node);
            FirebaseDatabase.post(() -> handler.onComplete(finalError, finalCommitted, snapshot));
        });
    }
}
