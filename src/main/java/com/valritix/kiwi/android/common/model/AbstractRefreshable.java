/*
 * Observable model holding a refreshing flag and the last retrieved value; each state change marks
 * the object changed and then notifies observers, who read the new state through the getters.
 */
package com.valritix.kiwi.android.common.model;

import java.util.Observable;

public abstract class AbstractRefreshable<T> extends Observable implements Retrievable<T>, Refreshable {

    private boolean refreshing;

    private T value;

    @Override
    public final void startRefreshing() {
        refreshing = true;
        // Without setChanged, java.util.Observable.notifyObservers skips every observer.
        setChanged();
        notifyObservers();
    }

    @Override
    public final void stopRefreshing() {
        refreshing = false;
        setChanged();
        notifyObservers();
    }

    @Override
    public final boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public final void onRetrieved(T value) {
        this.value = value;
        setChanged();
        notifyObservers();
    }

    protected final T getValue() {
        return value;
    }

    /**
     * Clears the value without notifying observers, unlike the other state changes.
     */
    protected final void clearValue() {
        value = null;
    }

}
