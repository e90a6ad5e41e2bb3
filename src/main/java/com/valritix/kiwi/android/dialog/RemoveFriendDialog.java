/*
 * Shows a confirm dialog for one peer; on confirmation it sends a PUT with the userRequesting
 * payload to the relation path between the signed-in user and that peer. On success it refreshes
 * the supplied pull-to-refresh list or, when none was supplied, broadcasts refreshPeerDetails
 * within the app.
 */
package com.valritix.kiwi.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.task.SendTrivialPayload;
import com.valritix.kiwi.android.task.util.SendDataTask;
import com.valritix.kiwi.android.util.ServerResponseException;

import net.galberix.lib.android.widget.PullToRefreshListView;

/**
 * Asks whether to remove a peer, then ends the relation with them and refreshes the list it came
 * from, or the open profile when there is no list.
 */
public class RemoveFriendDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private final String peerId;
    /**
     * Null when the dialog is opened from a profile rather than a list; that choice decides how
     * the result is shown.
     */
    private final PullToRefreshListView listToRefresh;

    public RemoveFriendDialog(Context context, String peerId, String fullName, PullToRefreshListView listToRefresh) {
        super(context);
        this.peerId = peerId;
        this.listToRefresh = listToRefresh;
        setMessage(context.getString(R.string.removeTo_friends_question, fullName));
        setButton(BUTTON_POSITIVE, context.getString(R.string.dialog_button_remove), this);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel_button), (OnClickListener) null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final Context context = getContext();
        // Read when the button is pressed, so the path is USER_PEER_RELATION filled with the
        // current signed-in user's id and peerId.
        final String userId = Application.getInstance().getUserSession().getSession().getUserId();
        new SendTrivialPayload(context, String.format(Path.USER_PEER_RELATION, userId, peerId),
                SendDataTask.Method.PUT, "userRequesting") {
            @Override
            protected void onPostExecute(ServerResponseException error) {
                super.onPostExecute(error);
                // On failure nothing is refreshed; the base onPostExecute has already run.
                if (error != null) {
                    return;
                }
                // The list and the broadcast exclude each other: a list is refreshed in place and
                // no profile reload is sent.
                if (listToRefresh != null) {
                    listToRefresh.refresh();
                } else {
                    context.sendBroadcast(new Intent("refreshPeerDetails").setPackage(context.getPackageName()));
                }
            }
        }.execute(false);
    }
}
