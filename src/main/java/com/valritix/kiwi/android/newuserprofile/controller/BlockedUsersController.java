/*
 * Forwards blocked-users screen events to BlockedUsersManager. Start, refresh and load-more each
 * set the asking-more flag on the manager's shared RetrieveTask, then request content with this
 * controller attached for error reporting. Failures come back through onRetrieveFailure and are
 * shown from the fragment's activity, and the cursor is only stored here for callers to read back.
 */
package com.valritix.kiwi.android.newuserprofile.controller;

import android.app.Activity;

import com.valritix.kiwi.android.newuserprofile.core.BlockedUsersManager;
import com.valritix.kiwi.android.newuserprofile.fragment.BlockedUsersFragment;
import com.valritix.kiwi.android.task.util.ErrorHandlingHelper;

public class BlockedUsersController {

    private final BlockedUsersFragment fragment;
    private final BlockedUsersManager manager;
    private String cursor;

    public BlockedUsersController(BlockedUsersManager manager, BlockedUsersFragment fragment) {
        this.manager = manager;
        this.fragment = fragment;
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

    public void onRetrieveFailure(final Exception cause) {
        final Activity activity = fragment.getActivity();
        // Failures arrive on whichever thread completed the retrieval, hence the post to the UI
        // thread. With a detached fragment or a finishing activity the error is dropped.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ErrorHandlingHelper.handleException(activity, cause);
                }
            });
        }
    }

    public void updateCursor(String cursor){
        this.cursor = cursor;
    }

    public String getCursor(){
        return cursor;
    }

    public void unblockPeer(String peerId) {
        fragment.unblockPeer(peerId);
    }

}
