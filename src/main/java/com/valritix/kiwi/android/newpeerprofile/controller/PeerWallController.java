/*
 * Relays events from a peer's wall screen to PeerWallManager and to the NewPeerProfile activity.
 * Paging uses an asking-more flag on the manager's task. onStart and onRefresh clear the flag
 * before requesting content, onMore sets it, and isLastResult reports from the same task. Message,
 * video, thanks, report and block actions go straight to the activity. onSayThanks first builds
 * the message reference from the signed-in user's session.
 */
package com.valritix.kiwi.android.newpeerprofile.controller;

import com.google.common.base.Preconditions;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.localwall.data.MessageNearby;
import com.valritix.kiwi.android.newpeerprofile.NewPeerProfile;
import com.valritix.kiwi.android.newpeerprofile.core.PeerWallManager;
import com.valritix.kiwi.android.task.util.ErrorHandlingHelper;

import java.util.Date;

public class PeerWallController {
    private final String peerId;

    private final PeerWallManager manager;

    private final NewPeerProfile activity;

    public PeerWallController(String peerId, PeerWallManager manager, NewPeerProfile activity) {
        this.peerId = Preconditions.checkNotNull(peerId);
        this.manager = Preconditions.checkNotNull(manager);
        this.activity = Preconditions.checkNotNull(activity);
    }

    public void onStart() {
        // Clearing the asking-more flag before the request makes this a fresh load rather than a
        // follow-on page; onRefresh does the same.
        manager.getTask().setAskingMore(false);
        manager.requestContent(this, peerId);
    }

    public void onRefresh() {
        manager.getTask().setAskingMore(false);
        manager.requestContent(this, peerId);
    }

    public void onOpenMessageWall(boolean isCorporate, String messageId, String senderName, String profileImageSmall, int thanksCount, String messageText, Date messageDate, int messageCommentsCount, String messageImageThumb, String messageImageFull, boolean isMessageThanked, int distanceLess, int distanceGreater) {
        activity.openWallMessage(
                isCorporate,
                messageId,
                senderName,
                profileImageSmall,
                thanksCount,
                messageText,
                messageDate,
                messageCommentsCount,
                messageImageThumb,
                messageImageFull,
                isMessageThanked,
                distanceLess,
                distanceGreater
        );
    }

    public void onMore() {
        // The flag is set before requestContent so that this request runs with asking-more on,
        // unlike the requests from onStart and onRefresh.
        manager.getTask().setAskingMore(true);
        manager.requestContent(this,peerId);
    }


    public void onRetrieveFailure(final Exception cause) {
        if (activity != null && !activity.isFinishing()) {
            // The error handling is posted to the UI thread and dropped if the activity is already
            // finishing.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ErrorHandlingHelper.handleException(activity,cause);
                }
            });
        }
    }

    public void onYoutubeVideoClicked(String youtubeVideoId) {
        activity.openYoutubeVideo(youtubeVideoId);
    }

    public void onSayThanks(MessageNearby message) {
        String currentUserId=Application.getInstance().getUserSession().getSession().getUserId();
        // The values fill the format in the order current user id, message author id, message id.
        // They must match the placeholders of Path.USER_PEER_WALL_MESSAGE in that order.
        String messageReference=String.format(Path.USER_PEER_WALL_MESSAGE, currentUserId,message.getAuthorId(),message.getMessageId());

        activity.sayThanks(messageReference);
    }

    public void reportContent(String messageId) {
        activity.reportContent(messageId);
    }

    public void blockPeer(String peerId) {
        activity.blockPeer(peerId);
    }

    public boolean isLastResult() {
        return manager.getTask().isLastResult();
    }
}
