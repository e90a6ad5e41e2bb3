/*
 * Callback interface whose single method receives a completed task's String result.
 */
package com.valritix.kiwi.android.chat;

public interface RetrieveNotificationListener {
    public void onRetrieveNotificationTaskCompleted(String data);
}
