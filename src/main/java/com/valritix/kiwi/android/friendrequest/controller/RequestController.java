/*
 * Forwards user actions from the incoming friend requests page to RequestManager and carries
 * results back to the fragment. Start and refresh both trigger a content retrieval, and accept or
 * reject sends an answer for one person's user id. Failures come back through onRetrieveFailure.
 */
package com.valritix.kiwi.android.friendrequest.controller;

import android.app.Activity;

import com.valritix.kiwi.android.friendrequest.core.RequestManager;
import com.valritix.kiwi.android.friendrequest.view.IncomingFriendsPageFragment;
import com.valritix.kiwi.android.nearby.data.NearbyPerson;
import com.valritix.kiwi.android.task.util.ErrorHandlingHelper;

public class RequestController {

    private final RequestManager manager;
    private final IncomingFriendsPageFragment fragment;

    public RequestController(RequestManager manager, IncomingFriendsPageFragment fragment) {
        this.manager = manager;
        this.fragment = fragment;
    }

    public void onStart() {
        manager.requestContent(this);
    }

    public void onRefresh() {
        manager.requestContent(this);
    }

    public void onOpenProfile(NearbyPerson request) {
        fragment.openProfilePage(request.getUserId(), request.getFullName());
    }

    public void onAcceptedRequest(NearbyPerson targetRequest) {
        manager.acceptRequest(targetRequest.getUserId(), this);
    }

    public void onRejectedRequest(NearbyPerson targetRequest) {
        manager.rejectRequest(targetRequest.getUserId(), this);
    }

    public void onSuccess() {
        fragment.clearContent();
    }

    /**
     * The manager registers its callbacks with a direct executor, so this can run on the
     * executor's worker thread. The error is therefore posted to the UI thread. If the fragment
     * has no activity, or its activity is finishing, the failure is dropped silently.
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
}
