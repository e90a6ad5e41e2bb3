/*
 * Asks the server to start password recovery for one email address, running under a
 * ProgressDialogTask. The background step opens the recovery query through the inherited
 * createConnection and checks the response code. Any failure is returned as a
 * ServerResponseException rather than thrown. onPostExecute then picks between a confirmation
 * dialog, a not-found toast, or the shared error handler.
 */
package com.valritix.kiwi.android.task;

import android.content.Context;
import android.net.Uri;

import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.common.core.KiwiRetrieveTask;
import com.valritix.kiwi.android.task.util.ErrorHandlingHelper;
import com.valritix.kiwi.android.util.ServerResponseException;
import com.valritix.kiwi.android.util.ServerResponseStatus;

import java.io.IOException;
import java.net.HttpURLConnection;

import net.galberix.lib.android.app.dialog.InformationDialog;
import net.galberix.lib.android.os.ProgressDialogTask;

public class ChangePasswordTask extends ProgressDialogTask<Void, ServerResponseException> {

    private final String userEmail;

    public ChangePasswordTask(Context context, String userEmail, int messageRid) {
        super(context, messageRid);
        this.userEmail = userEmail;
    }

    @Override
    protected ServerResponseException doInBackgroundThread(Void... params) throws Exception {
        ServerResponseException exception = null;
        HttpURLConnection conn = null;
        try {
            // Uri.encode percent-escapes the address, so characters such as + or & stay inside the
            // email parameter instead of altering the query.
            String query = "/recoverpassword?email=" + Uri.encode(userEmail);
            conn = createConnection(query);
            KiwiRetrieveTask.checkResponseCode(conn);
        }
        catch (IOException e) {
            e.printStackTrace();
            // An I/O failure becomes the connection-error status, so onPostExecute still receives
            // a non-null result describing the failure.
            exception = new ServerResponseException(ServerResponseStatus.CONNECTOR_ERROR_CONNECTION);
        }
        catch (ServerResponseException e) {
            exception = e;
        }
        finally {
            // conn is still null when building the query or createConnection threw, so there is
            // nothing to disconnect.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return exception;
    }

    @Override
    protected void onPostExecute(ServerResponseException exception) {
        super.onPostExecute(exception);
        if (exception == null) {
            showInfoDialog();
        }
        else {
            // Status 400 is shown as an unknown email address. Every other status goes to the
            // shared handler.
            if (exception.getStatusCode() == 400) {
                ErrorHandlingHelper.showToast(context, R.string.recover_password_email_not_found);
            }
            else {
                ErrorHandlingHelper.handleException(context, exception);
            }
        }
    }

    private void showInfoDialog() {
        InformationDialog dialog = new InformationDialog(context,
                R.string.dialog_passwordrecovery_done_text);
        dialog.setTitle(R.string.dialog_passwordrecovery_title);
        dialog.show();
    }
}
