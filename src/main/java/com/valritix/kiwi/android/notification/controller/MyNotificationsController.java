package com.valritix.kiwi.android.notification.controller;

import android.app.Activity;

import com.google.common.base.Preconditions;
import com.valritix.kiwi.android.notification.core.MyNotificationsManager;
import com.valritix.kiwi.android.notification.view.MyNotificationsFragment;
import com.valritix.kiwi.android.task.util.ErrorHandlingHelper;

/**
 * Controller that connects {@link com.valritix.kiwi.android.notification.view.MyNotificationsFragment}
 * with {@link com.valritix.kiwi.android.notification.core.MyNotificationsManager}.
 */
public class MyNotificationsController {

    private final MyNotificationsManager manager;
    private final MyNotificationsFragment fragment;

    /**
     * Constructs an instance of MyNotificationsController.
     */
    public MyNotificationsController(MyNotificationsManager manager, MyNotificationsFragment fragment) {
        this.manager = Preconditions.checkNotNull(manager);
        this.fragment = Preconditions.checkNotNull(fragment);
    }

    /**
     * Method to be called when the page is started.
     */
    public void onStart() {
        // Clear the flag before every request. The task is shared through the manager, so an
        // earlier onMore would otherwise still be in effect for this load.
        manager.getTask().setAskingMore(false);
        manager.requestContent(this);
    }

    /**
     * Method to be called when page is refreshed.
     */
    public void onRefresh() {
        manager.getTask().setAskingMore(false);
        manager.requestContent(this);
    }

    /**
     * Method to be called to load more content on the page.
     */
    public void onMore() {
        manager.getTask().setAskingMore(true);
        manager.requestContent(this);
    }

    /**
     * Method to be called when retrieval from the backend has failed. It notifies user about failure.
     */
    public void onRetrieveFailure(final Exception cause) {
        final Activity activity = fragment.getActivity();
        // A fragment that is detached has no activity, and a finishing activity should not show an
        // error. In both cases the failure is dropped without notice.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The future callback may run on a worker thread, so the error handling is posted to the
        // UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ErrorHandlingHelper.handleException(activity, cause);
            }
        });
    }

    /**
     * Returns true if retrieved page is the last, false otherwise.
     */
    public boolean isLastResult() {
        return manager.getTask().isLastResult();
    }
}
