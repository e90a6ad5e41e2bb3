/*
 * Shows a yes/no dialog naming the peer; on yes, sendFriendRequest runs with the relation path
 * built from the signed-in user's id and the peer's id. The request is a PUT with the
 * userRequesting payload through SendTrivialPayload, and only a successful answer triggers the
 * refreshPeerDetails broadcast that reloads an open profile. sendFriendRequest is static and takes
 * any relation path, so it needs no dialog instance.
 */
package com.valritix.kiwi.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.api.ApiIdHelper;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.newpeerprofile.NewPeerProfile;
import com.valritix.kiwi.android.newpeerprofile.data.PeerProfilePageContent;
import com.valritix.kiwi.android.task.SendTrivialPayload;
import com.valritix.kiwi.android.task.util.SendDataTask;
import com.valritix.kiwi.android.util.ServerResponseException;

/**
 * Asks whether to add a peer to friends, and sends the friend request.
 */
public class AddToDialog {

    private final NewPeerProfile activity;
    private final String peerId;

    public AddToDialog(NewPeerProfile activity, String profileReference, PeerProfilePageContent content) {
        this.activity = activity;
        // The peer id comes from the profile activity, read once when the dialog object is built.
        this.peerId = activity.getPeerId();
    }

    public void show(String peerName) {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.addTo_friends_question, peerName))
                .setPositiveButton(R.string.addTo_friends, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Read at click time, so the request uses whoever is signed in when the
                        // button is pressed.
                        final String userId = Application.getInstance().getUserSession().getSession().getUserId();
                        sendFriendRequest(activity, String.format(Path.USER_PEER_RELATION, userId, peerId));
                    }
                })
                .setNegativeButton(R.string.cancel_button, null)
                .show();
    }

    /** Asks for the relation at relationPath, then tells an open profile to reload. */
    public static void sendFriendRequest(final Activity activity, String relationPath) {
        // PUT to the relation path with the payload userRequesting; the task hands onPostExecute a
        // ServerResponseException on failure or null on success.
        new SendTrivialPayload(activity, relationPath, SendDataTask.Method.PUT, "userRequesting") {
            @Override
            protected void onPostExecute(ServerResponseException error) {
                super.onPostExecute(error);
                if (error == null) {
                    // setPackage keeps the broadcast inside this app, so only its own receivers
                    // reload the profile.
                    activity.sendBroadcast(new Intent("refreshPeerDetails").setPackage(activity.getPackageName()));
                }
            }
        }.execute(true);
    }
}
