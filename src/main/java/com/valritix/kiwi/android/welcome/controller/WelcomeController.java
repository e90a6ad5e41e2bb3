/*
 * Forwards the welcome screen's three requests (social token login, profile fetch and user
 * verification) to WelcomeManager, which runs them in the background and later calls back the
 * matching on...Success or on...Failure method here. Those callbacks turn each outcome into a call
 * on the Welcome activity. Most failure paths first check that the activity exists and is not
 * finishing, then dismiss its spinning dialog. They then either signal a specific state or post
 * the generic error handler to the UI thread.
 */
package com.valritix.kiwi.android.welcome.controller;

import com.valritix.kiwi.android.task.util.ErrorHandlingHelper;
import com.valritix.kiwi.android.util.ServerResponseException;
import com.valritix.kiwi.android.welcome.core.WelcomeManager;
import com.valritix.kiwi.android.welcome.view.Welcome;

public class WelcomeController {

    private final WelcomeManager manager;
    private final Welcome activity;

    public WelcomeController(final WelcomeManager manager, final Welcome activity) {
        this.manager = manager;
        this.activity = activity;
    }

    /**
     * Used to login with a social network token
     */
    public void sendTokenForLogin(final String token, final String socialNetwork) {
        // Returns at once; the manager later calls onSendSuccess or onSendFailure on this same
        // controller.
        manager.sendToken(this, token, socialNetwork);
    }

    public void getUserProfile() {
        manager.getUserProfile(this);
    }

    public void verifyUser(final String email) {
        manager.verifyUser(this, email);
    }

    public void onSendSuccess() {
        activity.notifyLoginSuccess();
    }

    public void onSendFailure(final Exception cause) {
        if (activity != null && !activity.isFinishing()) {
            activity.spinningKiwiDialog.dismiss();
            // A ServerResponseException with status 401 asks the activity to re-authenticate
            // instead of showing an error. Every other cause, including non-server exceptions,
            // goes to ErrorHandlingHelper.
            if (cause instanceof ServerResponseException && 401 == ((ServerResponseException) cause).getStatusCode()) {
                activity.notifyReauthNeeded();
            } else {
                // The callback arrives on the thread that finished the task, so the error handler
                // is posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        ErrorHandlingHelper.handleException(activity, cause);
                    }
                });
            }
        }
    }

    public void onGetUserProfileSuccess() {
        activity.notifyGetUserProfileSuccess();
    }

    public void onGetUserProfileFailure(final Exception cause) {
        // Profile failures share the generic path, so a 401 here gets no re-authentication prompt.
        onError(cause);
    }

    private void onError(final Exception cause) {
        if (activity != null && !activity.isFinishing()) {
            activity.spinningKiwiDialog.dismiss();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ErrorHandlingHelper.handleException(activity, cause);
                }
            });
        }
    }

    /**
     * Called after successfully verified the kiwi user
     */
    public void onUserVerifiedSuccess() {
        if (activity != null && !activity.isFinishing()) {
            activity.spinningKiwiDialog.dismiss();
            activity.notifyVerifiedSuccess();
        }
    }

    /**
     * Called if verifying the kiwi user fails
     */
    public void onUserVerifiedFailure(final Exception cause) {
        if (activity != null && !activity.isFinishing()) {
            activity.spinningKiwiDialog.dismiss();
            // The cause is dropped; the activity only learns that verification failed.
            activity.notifyVerifiedFailed();
        }
    }

}
