/*
 * Connects the nearby screen to NearbyManager. User actions such as opening a message wall, a
 * profile or a chat are passed straight to the NearbyFragment, while onStart, onRefresh and onMore
 * ask the manager to fetch the first or the next page. The manager reports back through
 * notifyMoreContentRetrieved for extra pages and through onRetrieveFailure for errors. The
 * gettingMoreContents flag records whether the latest request was for a further page, so the
 * fragment can tell paging apart from a fresh load.
 */
package com.valritix.kiwi.android.nearby.controller;

import android.app.Activity;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.localwall.data.MessageNearby;
import com.valritix.kiwi.android.nearby.NearbyFragment;
import com.valritix.kiwi.android.nearby.core.NearbyManager;
import com.valritix.kiwi.android.nearby.data.NearbyCorporatePerson;
import com.valritix.kiwi.android.nearby.data.NearbyPageContent;
import com.valritix.kiwi.android.nearby.data.NearbyPerson;
import com.valritix.kiwi.android.task.util.ErrorHandlingHelper;

import java.util.Date;

public class NearbyController {

  private final NearbyManager manager;
  private final NearbyFragment nearby;
  /**
   * Set to true by onMore and to false by onStart or onRefresh; it stays true even when onMore
   * decides not to send a request.
   */
  private boolean gettingMoreContents = false;

  public NearbyController(NearbyManager manager, NearbyFragment nearby) {
    this.manager = manager;
    this.nearby = nearby;
  }

  public void onOpenMessageWall(boolean isCorporate, boolean canOpenMessage, String peerId, String messageId, String authorName, String messageDistance,
      String authorProfileImage, int messageThanks, int messageComments, String messageText, Date messageTimestamp,
      String messageImageUrlThumb, String messageImageUrlFull, boolean messageThanked, int messageDistanceLess,
      int messageDistanceGreater) {
    // A message that may not be opened is ignored without any feedback to the user.
    if (canOpenMessage) {
      nearby.openMessageWall(isCorporate, peerId, messageId, authorName, messageDistance, authorProfileImage, messageThanks,
          messageComments, messageText, messageTimestamp, messageImageUrlThumb, messageImageUrlFull, messageThanked,
          messageDistanceLess, messageDistanceGreater);
    }
  }

  public void onImageClicked(MessageNearby message) { }

  public void onYoutubeVideoClicked(String youtubeVideoId) { }

  /**
   * The manager registers its callback with a direct executor, so this runs on whichever thread
   * completed the retrieval future; the error handling is therefore posted to the UI thread.
   */
  public void onRetrieveFailure(final Exception cause) {
    final Activity activity = nearby.getActivity();

    // With no activity, or one that is finishing, the fragment has gone, so the error is dropped
    // instead of shown.
    if (null != activity && !activity.isFinishing()) {

      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          ErrorHandlingHelper.handleException(activity, cause);
        }
      });
    }
  }

  public void onStartChatClicked(NearbyPerson personNearby) {
    nearby.openChat(personNearby.getUserId(), personNearby.getFullName(), personNearby.getProfileImageThumbnail());
  }

  public void onOpenProfile(NearbyPerson personNearby) {
    if (personNearby.canOpenUserProfile()) {
      nearby.openProfilePage(personNearby.getUserId(), personNearby.getFullName(),
          personNearby.getProfileImageFull(), false);
    }
  }

  public void onOpenCorporateProfile(NearbyCorporatePerson personCorporateNearby) {
    if (personCorporateNearby.canOpenUserProfile()) {
      nearby.openProfilePage(personCorporateNearby.getUserId(), personCorporateNearby.getName(),
          personCorporateNearby.getProfileImageFull(), true);
    }
  }

  /**
   * Clears the paging flag and requests the first page, but only when no earlier retrieval is
   * still running; otherwise nothing is sent and the running request's result stands.
   */
  public void onStart() {
    gettingMoreContents = false;
    if (manager.isTaskDone()) {
      manager.requestContent(this, false);
    }
  }

  public void onRefresh() {
    onStart();
  }

  /**
   * Returns whether a next-page request was started. It is false while a retrieval is running, or
   * when the last response had no next link, which is also the state before any page has arrived.
   */
  public boolean onMore() {
    gettingMoreContents = true;
    boolean requestContents = manager.isTaskDone() && !isLastResult();
    if (requestContents) {
      manager.requestContent(this, true);
    }
    return requestContents;
  }

  public boolean isLastResult() {
    return manager.getTask().isLastResult();
  }

  public void notifyMoreContentRetrieved(NearbyPageContent moreContent) {
    nearby.addChunk(moreContent);
  }

  public boolean isRequestingMoreContents() {
    return gettingMoreContents;
  }

  public void onSayThanks(String authorId, String wallId) {
    String userId = Application.getInstance().getUserSession().getSession().getUserId();
    // The wall reference is built from the signed-in user's id, the message author and the wall
    // id, in the argument order the Path pattern takes them.
    String wallReference = String.format(Path.USER_PEER_WALL_MESSAGE, userId, authorId, wallId);
    nearby.sayThanks(wallReference);
  }

  public void reportContent(String contentId) {
    nearby.reportContent(contentId);
  }

  public void blockPeer(String peerId) {
    nearby.blockPeer(peerId);
  }

  public void cancelTask() {
    manager.cancelTask();
  }

}
