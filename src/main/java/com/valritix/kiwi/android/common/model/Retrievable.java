/*
 * Callback that receives a retrieved value of type T.
 */
package com.valritix.kiwi.android.common.model;

public interface Retrievable<T> {

    void onRetrieved(T value);
}
