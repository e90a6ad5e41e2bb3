/*
 * Forwards screen events for one wall message to a WallCommentsManager and relays the manager's
 * results back to the WallComments screen. Requests carry the fixed wall message reference or a
 * comment reference. The manager answers from its future callbacks through notifyCommentsLoaded,
 * onCommentThankersRetrieved or onRetrieveFailure. Navigation, reporting, blocking and deleting
 * pass straight to the screen.
 */
package com.valritix.kiwi.android.wallcomments.controller;

import com.google.common.base.Preconditions;
import com.valritix.kiwi.android.task.util.ErrorHandlingHelper;
import com.valritix.kiwi.android.wallcomments.core.WallCommentsManager;
import com.valritix.kiwi.android.wallcomments.data.Comment;
import com.valritix.kiwi.android.wallcomments.data.Thanker;
import com.valritix.kiwi.android.wallcomments.view.WallComments;

import java.util.List;

public class WallCommentsController {
	private final String wallMessageReference;
	private final WallCommentsManager manager;
	private final WallComments activity;

	/**
	 * All three arguments are required: checkNotNull throws NullPointerException at construction,
	 * so the other methods use the fields without checks.
	 */
	public WallCommentsController(String wallMessageReference, WallCommentsManager manager, WallComments activity) {
		this.wallMessageReference = Preconditions.checkNotNull(wallMessageReference);
		this.manager = Preconditions.checkNotNull(manager);
		this.activity = Preconditions.checkNotNull(activity);
	}

	public void onStart() {
		manager.requestContent(this, wallMessageReference);
	}

	/**
	 * This is the same request as onStart. Through the manager's completion listener it reloads
	 * the page content and then the comments and thankers too.
	 */
	public void onRefresh() {
		manager.requestContent(this, wallMessageReference);
	}

	public void onRequestMessageThankers() {
		manager.startRetrievingThankers(wallMessageReference);
	}

	public void onCommentThankersClicked(String commentReference) {
		manager.startRetrievingCommentThankers(this, commentReference);
	}

	public void onRetrieveFailure(final Exception cause) {
		// A finishing screen gets no error. Otherwise the handler is posted to the UI thread,
		// because the failure arrives on whatever thread completed the future.
		if (activity != null && !activity.isFinishing()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ErrorHandlingHelper.handleException(activity, cause);
				}
			});
		}
	}

	/**
	 * This runs on the thread that completed the comments future, since the manager attaches its
	 * callback with a direct executor.
	 */
	public void notifyCommentsLoaded(List<Comment> comments) {
		activity.updateComments(comments);
	}

	public void onStartProfileActivity() {
		activity.startProfileActivity();
	}

	public void onStartPeerActivityForAuthorOf(String fullName, String peerProfileRef, boolean isCorporate) {
		activity.startPeerActivityForAuthorOf(fullName, peerProfileRef, isCorporate);
	}

	public void showThankersList() {
		activity.showThankersList();
	}

	public void onCommentThankersRetrieved(List<Thanker> thankers) {
		activity.showThankersDialogUI(thankers);
	}

	public void onRefreshComments() {
		manager.startRetrievingComments(this, wallMessageReference);
	}

	public void onPlayYoutubeButtonClicked(String youtubeVideoId) {
		activity.openYoutubeVideo(youtubeVideoId);
	}

	public void reportContent(String contentId) {
		activity.reportContent(contentId);
	}

	public void blockPeer(String senderId) {
		activity.blockPeer(senderId);
	}

	public void deleteContent(String commentId) {

		activity.deleteContent(commentId);
	}

}
