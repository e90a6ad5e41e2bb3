/*
 * Contract for switching a refreshing state on and off and querying it.
 */
package com.valritix.kiwi.android.common.model;

public interface Refreshable {

    void startRefreshing();

    void stopRefreshing();

    boolean isRefreshing();
}
