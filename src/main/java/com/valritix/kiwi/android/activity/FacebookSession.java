/*
 * Opens the active Facebook session, with login UI allowed, as soon as the activity is created,
 * and answers RESULT_OK once the session reports open or RESULT_CANCELED for any other state, then
 * finishes.
 */
package com.valritix.kiwi.android.activity;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Opens the Facebook session, and answers OK, with whether posting is allowed, once it is open.
 */
public class FacebookSession extends Activity implements Session.StatusCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Session.openActiveSession(this, true, this);
    }

    @Override
    public void call(Session session, SessionState state, Exception exception) {
        if (state.isOpened()) {
            // The result is the launching intent with havePublishPermission set to true whenever
            // the session is open, without inspecting its permissions.
            setResult(RESULT_OK, getIntent().putExtra("havePublishPermission", true));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
