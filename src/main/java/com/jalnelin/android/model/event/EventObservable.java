/*
 * Keeps a list of EventObserver instances and calls update on each, passing itself and an
 * EventType. Registration and taking a snapshot of the list happen under the instance lock, but
 * the callbacks run outside it. So an observer can add or remove observers during a notification
 * without changing the current round.
 */
package com.jalnelin.android.model.event;

import java.util.ArrayList;
import java.util.List;

public class EventObservable {

    private boolean changed = false;
    private List<EventObserver> observers;

    public EventObservable() {
        observers = new ArrayList<>();
    }

    /**
     * Throws NullPointerException for null and ignores an observer that is already present by
     * equals.
     */
    public synchronized void addObserver(EventObserver o) {
        if (o == null) {
            throw new NullPointerException();
        }
        if (!observers.contains(o)) {
            observers.add(o);
        }
    }

    protected void clearChanged() {
        synchronized (this) {
            changed = false;
        }
    }

    public int countObservers() {
        synchronized (this) {
            return observers.size();
        }
    }

    public void deleteObserver(EventObserver o) {
        synchronized (this) {
            observers.remove(o);
        }
    }

    public void deleteObservers() {
        synchronized (this) {
            observers.clear();
        }
    }

    public boolean hasChanged() {
        synchronized (this) {
            return changed;
        }
    }

    public void notifyObservers() {
        notifyObservers(null);
    }

    /**
     * Callbacks run in reverse registration order, last added first; the no-argument overload
     * passes a null eventType.
     */
    public void notifyObservers(EventType eventType) {
            Object[] arrLocal;

            synchronized (this) {
                setChanged();
                if (!hasChanged()) return;
                arrLocal = observers.toArray();
                clearChanged();
            }

            for (int i = arrLocal.length - 1; i >= 0; i--) {
                ((EventObserver) arrLocal[i]).update(this, eventType);
            }

    }

    protected void setChanged() {
        synchronized (this) {
            changed = true;
        }
    }
}
