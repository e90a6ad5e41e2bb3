/*
 * Turns taps on a peer's profile screen into actions. It reads data that PeerDetailsManager has
 * already cached for the peer and hands the work to the NewPeerProfile activity. onStart asks the
 * manager to fetch the profile. The click handlers then read the per-peer model from
 * getDetailsOfPeer and do nothing while the part they need is still null or empty. Fetch failures
 * come back through onRetrieveFailure, which moves the error handling onto the UI thread.
 */
package com.valritix.kiwi.android.newpeerprofile.controller;

import android.content.Intent;

import com.google.common.base.Preconditions;
import com.valritix.kiwi.android.activity.PhotoGalleryActivity;
import com.valritix.kiwi.android.nearby.data.NearbyContent;
import com.valritix.kiwi.android.nearby.data.NearbyPerson;
import com.valritix.kiwi.android.newpeerprofile.NewPeerProfile;
import com.valritix.kiwi.android.newpeerprofile.core.PeerDetailsManager;
import com.valritix.kiwi.android.newpeerprofile.data.FacebookPhoto;
import com.valritix.kiwi.android.newpeerprofile.data.PeerProfilePageContent;
import com.valritix.kiwi.android.newpeerprofile.views.CommonFriendsDialog;
import com.valritix.kiwi.android.task.util.ErrorHandlingHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PeerProfileController {

    private final String peerId;

    private final PeerDetailsManager manager;

    private final NewPeerProfile activity;

    public PeerProfileController(String peerId, PeerDetailsManager manager, NewPeerProfile activity) {
        // All three collaborators are required, so a null throws NullPointerException at
        // construction rather than later inside a click handler.
        this.peerId = Preconditions.checkNotNull(peerId);
        this.manager = Preconditions.checkNotNull(manager);
        this.activity = Preconditions.checkNotNull(activity);
    }

    public void onStart() {
        // Passing this lets the manager route a failed fetch back to onRetrieveFailure.
        manager.requestContent(this,peerId);
    }

    public void onFacebookPhotosClicked() {
        List<FacebookPhoto> photos = manager.getDetailsOfPeer(peerId).getFacebookPhotosModel().getFacebookPhotos();
        // The photos stay null until the photo fetch has succeeded. That fetch only runs for peers
        // the profile marks as Facebook friends, so a tap before then is ignored.
        if(photos!=null) {
            Intent intent = new Intent(activity, PhotoGalleryActivity.class);
            // The cast only succeeds if the list's runtime class is Serializable; otherwise it
            // throws ClassCastException here.
            intent.putExtra("photos", (Serializable) photos);
            activity.startActivity(intent);
        }
    }

    public void onCommonFriendsClicked() {
        List<? super NearbyContent> list = manager.getDetailsOfPeer(peerId).getCommonKiwiFriendsModel().getCommonFriends();
        if(list == null || list.size() == 0) {
            return;
        }
        List<NearbyPerson> commonFriends = new ArrayList<NearbyPerson>();
        // Every element must be a NearbyPerson, because any other NearbyContent subtype makes this
        // cast throw.
        for(Object commonFriend : list) {
            commonFriends.add((NearbyPerson)commonFriend);
        }
        new CommonFriendsDialog(activity, commonFriends).show();
    }

    public void onMessageClicked() {
        PeerProfilePageContent content = manager.getDetailsOfPeer(peerId).getContent();
        if(content != null) {
            String ref = content.getMessageReference();
            // A profile without a message reference has no wall message to open, so the tap does
            // nothing.
            if(ref!=null) {
                activity.openWallMessage(
                        activity.isCorporate(),
                        content.getMessageId(),
                        content.getName(),
                        content.getProfileImageThumbnail(),
                        content.getThanksCount(),
                        content.getMessageText(),
                        content.getMessageDateTimestamp(),
                        content.getMessageCommentsCount(),
                        content.getMessageImageThumbnail(),
                        content.getMessageImageFull(),
                        content.isMessageThanked(),
                        content.getDistanceMetersLess(),
                        content.getDistanceMetersGreater()
                );
            }
        }
    }

    public void onRetrieveFailure(final Exception cause) {
        if (activity != null && !activity.isFinishing()) {
            // The callback may run on whichever thread completed the future, so the error handling
            // is posted to the UI thread. It is skipped once the activity is finishing.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ErrorHandlingHelper.handleException(activity, cause);
                }
            });
        }
    }

    public void blockPeer(String peerId) {
        activity.blockPeer(peerId);
    }
}
