/*
 * Opens the chat connection when started and closes it when destroyed. Each start command creates
 * and initializes the KiwiConnectionManager, and onDestroy disconnects it on a background thread.
 */
package com.valritix.kiwi.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.valritix.kiwi.android.chat.KiwiConnectionManager;

public class KiwiChatService extends Service {
    private static final String TAG = "Chat";

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        Log.i(TAG, "Service START");

        // Create and initialize connection manager
        KiwiConnectionManager.create();
        // create() is called before getInstance() on every start command, not only the first.
        KiwiConnectionManager.getInstance().initialize();

        // If killed after returning from this, do not recreate the service.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Service Destroyed");

        // The disconnect runs in an AsyncTask so it stays off the main thread that calls
        // onDestroy.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                KiwiConnectionManager.getInstance().disconnect();
                return null;
            }

        }.execute();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Service Created");
    }
}
