package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the Firebase Realtime Database server and client: one in-memory JSON tree per
 * process (maps and leaves, never mutated in place), value listeners called on the main looper,
 * transactions run on a worker thread.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "FirebaseDatabase");
        thread.setDaemon(true);
        return thread;
    });
    private final List<Registration> registrations = new ArrayList<>();
    private Object root;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        List<String> keys = new ArrayList<>();
        // Characters such as . # $ [ ] pass through here, while the library throws for them.
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return new DatabaseReference(this, keys);
    }

    synchronized Object get(List<String> path) {
        return at(root, path);
    }

    synchronized void set(List<String> path, Object value) {
        Object old = root;
        root = with(root, path, 0, value);
        for (Registration registration : registrations) {
            List<String> p = registration.path;
            boolean related = p.size() <= path.size() ? path.subList(0, p.size()).equals(p) : p.subList(0, path.size()).equals(path);
            Object now = at(root, p);
            if (related && !Objects.equals(at(old, p), now)) {
                deliver(registration.listener, p, now, registration);
            }
        }
    }

    synchronized void register(List<String> path, ValueEventListener listener) {
        Registration registration = new Registration(path, listener);
        registrations.add(registration);
        deliver(listener, path, at(root, path), registration);
    }

    synchronized void unregister(List<String> path, ValueEventListener listener) {
        registrations.removeIf(r -> r.listener == listener && r.path.equals(path));
    }

    /**
     * onCancelled is never called, since no access rules are checked.
     */
    void deliver(ValueEventListener listener, List<String> path, Object node, Registration registration) {
        post(() -> {
            synchronized (this) {
                if (registration != null && !registrations.contains(registration)) {
                    return;
                }
            }
            listener.onDataChange(new DataSnapshot(path, node));
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @SuppressWarnings("unchecked")
    private static Object at(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object with(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        Map<String, Object> copy = node instanceof Map ? new HashMap<>((Map<String, Object>) node) : new HashMap<>();
        Object child = with(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            copy.remove(path.get(i));
        } else {
            copy.put(path.get(i), child);
        }
        return copy.isEmpty() ? null : copy;
    }

    private static class Registration {
        final List<String> path;
        final ValueEventListener listener;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
