/*
 * Forwards wall screen events. Start, refresh and load-more set the asking-more flag on
 * MyWallManager's shared task before each request, and message, video and delete actions go
 * straight to the fragment. Retrieval errors return through onRetrieveFailure and are shown on the
 * UI thread of the fragment's activity.
 */
package com.valritix.kiwi.android.newuserprofile.controller;

import android.app.Activity;

import com.google.common.base.Preconditions;
import com.valritix.kiwi.android.localwall.data.MessageNearby;
import com.valritix.kiwi.android.newuserprofile.core.MyWallManager;
import com.valritix.kiwi.android.newuserprofile.fragment.MyWallFragment;
import com.valritix.kiwi.android.task.util.ErrorHandlingHelper;

public class MyWallController {

    private final MyWallFragment fragment;
    private final MyWallManager manager;

    public MyWallController(MyWallManager manager, MyWallFragment fragment) {
        // Both collaborators are required: a null fails here with NullPointerException instead of
        // on the first event.
        this.manager = Preconditions.checkNotNull(manager);
        this.fragment = Preconditions.checkNotNull(fragment);
    }

    public void onStart() {
        manager.getTask().setAskingMore(false);
        manager.requestContent(this);
    }

    public void onRefresh() {
        manager.getTask().setAskingMore(false);
        manager.requestContent(this);
    }

    public void onMore() {
        manager.getTask().setAskingMore(true);
        manager.requestContent(this);
    }

    public void onOpenMessageWall(MessageNearby myMessage) {
        fragment.openMessageWall(myMessage);
    }

    public void onRetrieveFailure(final Exception cause) {
        final Activity activity = fragment.getActivity();
        // Skipped when the fragment has no activity or it is finishing, so no error is shown then.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ErrorHandlingHelper.handleException(activity, cause);
                }
            });
        }
    }

    public void onYoutubeVideoClicked(String youtubeVideoId) {
        fragment.openYoutubeVideo(youtubeVideoId);
    }

    /**
     * Reads the manager's task, so controllers built from the same manager all see the same value.
     */
    public boolean isLastResult() {
        return manager.getTask().isLastResult();
    }

    public void onDeleteContent(String messageId) {
        fragment.deleteContent(messageId);
    }

}
