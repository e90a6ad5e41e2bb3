/*
 * Passes user actions from the profile-visitors screen to either the shared manager or the
 * activity. Start and refresh both ask the manager for content and register this controller to
 * hear about failures, while row clicks become chat, profile or friend-request calls on the
 * activity.
 */
package com.valritix.kiwi.android.profilevisitors.controller;

import com.valritix.kiwi.android.nearby.data.NearbyPerson;
import com.valritix.kiwi.android.profilevisitors.core.ProfileVisitorsManager;
import com.valritix.kiwi.android.profilevisitors.view.ProfileVisitors;
import com.valritix.kiwi.android.task.util.ErrorHandlingHelper;

public class ProfileVisitorsController {

	private final ProfileVisitorsManager manager;
	private final ProfileVisitors activity;

	public ProfileVisitorsController(ProfileVisitorsManager manager, ProfileVisitors activity) {
		this.manager = manager;
		this.activity = activity;
	}

	public void onStart() {
		manager.requestContent(this);
	}

	public void onRefresh() {
		manager.requestContent(this);
	}

	public void onRetrieveFailure(final Exception e) {

		if (activity != null && !activity.isFinishing()) {
			// Failures arrive on whatever thread completes the retrieval, so the error is shown on
			// the UI thread, and only while the activity is still open.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ErrorHandlingHelper.handleException(activity, e);
				}
			});
		}
	}

    public void onStartChatClicked(NearbyPerson person)
    {

        activity.openChat(person.getUserId(), person.getFullName());

    }

    public void onOpenProfile(NearbyPerson person) {

        activity.openProfilePage(person.getUserId(),person.getFullName());
    }

    public void onAddFriend(NearbyPerson visitor) {

        activity.addVisitorToFriends(visitor.getUserId(), visitor.getFullName());
    }
}
