/*
 * Runs the whole sign-in on the application's executor. networkToken fetches the account token,
 * SendTokenTask exchanges it, and the session held by the application supplies the result extras.
 * Any exception ends the activity with RESULT_CANCELED; in every case the activity finishes itself
 * once the work is done.
 */
package com.valritix.kiwi.android.welcome.view;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.data.Session;
import com.valritix.kiwi.android.welcome.core.SendTokenTask;

/**
 * Signs in with Twitter or Google+ (extra "social": "twitter" or "googleplus"): the network's
 * token for the device's account of that network is exchanged with the Kiwi server for a session,
 * which is returned in the extras "token" and "userReference".
 */
public class SocialAuth extends Activity {

    private static final String TWITTER_ACCOUNT = "com.twitter.android.auth.login";
    private static final String GOOGLE_ACCOUNT = "com.google";
    private static final String GOOGLE_PLUS_SCOPE = "oauth2:https://www.googleapis.com/auth/plus.login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String social = getIntent().getStringExtra("social");
        // The account manager call blocks, so the work is moved off the UI thread; the activity
        // shows nothing while it waits.
        Application.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // run is called directly, so the exchange completes on this worker thread
                    // before the next line reads the session.
                    SendTokenTask.createSendTokenTask(SocialAuth.this, networkToken(SocialAuth.this, social), social).run();
                    final Session session = Application.getInstance().getUserSession().getSession();
                    // The extras are added to the intent that started this activity, so the result
                    // also carries its social extra.
                    setResult(RESULT_OK, getIntent().putExtra("token", session.getSessionToken())
                            .putExtra("userReference", session.getUserReference()));
                } catch (Exception e) {
                    e.printStackTrace();
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });
    }

    /**
     * The token of the device's account of the network ("twitter" or "googleplus", in any case),
     * asked of the account manager; it blocks, so it runs off the UI thread.
     */
    public static String networkToken(Activity activity, String social) throws Exception {
        final boolean twitter = "twitter".equalsIgnoreCase(social);
        // Any value other than twitter, null included, looks for Google accounts.
        final Account[] accounts = AccountManager.get(activity).getAccountsByType(twitter ? TWITTER_ACCOUNT : GOOGLE_ACCOUNT);
        if (accounts.length == 0) {
            throw new IllegalStateException("no " + social + " account on this device");
        }
        // When there are several accounts the first one is used. For Twitter the account type
        // doubles as the token type; for Google the plus.login OAuth2 scope is requested.
        return AccountManager.get(activity).blockingGetAuthToken(accounts[0], twitter ? TWITTER_ACCOUNT : GOOGLE_PLUS_SCOPE, true);
    }
}
