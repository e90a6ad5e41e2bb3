/*
 * Handles the user actions and load requests for the friends page and passes them between the page
 * fragment and FriendsManager. Start and refresh both reset the shared task to ask for the first
 * page, while onMore asks for the next one. Each load is started through the manager, which
 * reports failures back here so they can be shown on the UI thread.
 */
package com.valritix.kiwi.android.friends.controller;

import android.app.Activity;

import com.valritix.kiwi.android.friends.core.FriendsManager;
import com.valritix.kiwi.android.friends.view.FriendsPageFragment;
import com.valritix.kiwi.android.nearby.data.NearbyPerson;
import com.valritix.kiwi.android.task.util.ErrorHandlingHelper;

public class FriendsController {

    private final FriendsManager manager;
    private final FriendsPageFragment fragment;

    public FriendsController(FriendsManager manager, FriendsPageFragment fragment) {
        this.manager = manager;
        this.fragment = fragment;
    }

    public void onStartChatClicked(NearbyPerson friend) {
        fragment.openChat(friend.getUserId(), friend.getFullName());
    }

    public void onRemoveFriend(NearbyPerson friend) {
        fragment.createRemoveFriendDialog(friend);
    }

    /**
     * The task is shared, so the paging flag must be set before requestContent runs, or the fetch
     * would use the previous mode.
     */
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

    /**
     * This may be called on whatever thread completes the retrieval, so the handler is posted to
     * the UI thread, and it is skipped when the fragment has no activity or the activity is
     * finishing.
     */
    public void onRetrieveFailure(final Exception cause) {

        final Activity activity = fragment.getActivity();

        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ErrorHandlingHelper.handleException(activity, cause);
                }

            });
        }
    }

    public void openFriendProfilePage(NearbyPerson friend) {
        fragment.openProfilePage(friend.getUserId(), friend.getFullName());
    }

    /**
     * The fragment checks this before it starts an infinite-scroll load, so no load is started
     * after the final page.
     */
    public boolean isLastResult() {
        return manager.getTask().isLastResult();
    }

}
