/*
 * Builds the logout path from the current user id and sends it through the inherited
 * createConnection. The local session is destroyed only after the response code passes the check.
 * A ServerResponseException goes to ErrorHandlingHelper from within doInBackgroundThread. Whenever
 * the background step returns normally, its result is null, and the overridden callbacks only
 * delegate to the superclass.
 */
package com.valritix.kiwi.android.task;

import android.content.Context;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.common.core.KiwiRetrieveTask;
import com.valritix.kiwi.android.task.util.ErrorHandlingHelper;
import com.valritix.kiwi.android.util.ServerResponseException;

import java.net.HttpURLConnection;

import net.galberix.lib.android.os.ProgressDialogTask;

/**
 * An asynchronous task that logs the current user out on the server and
 * destroys the local user session on success.
 */

public class LogoutTask extends ProgressDialogTask<Void, Void> {

    public LogoutTask(Context context, int messageRid) {
        super(context, messageRid);
    }

    @Override
    protected Void doInBackgroundThread(Void... params) throws Exception {
        ServerResponseException exception = null;
        HttpURLConnection conn = null;
        try {
            String userId = Application.getInstance().getUserSession().getSession().getUserId();
            // String.format places the user id from the current session into the LOGOUT path
            // pattern.
            String query = String.format(Path.LOGOUT, userId);
            conn = createConnection(query);
            KiwiRetrieveTask.checkResponseCode(conn);
            // This runs only when checkResponseCode did not throw, so a failed logout leaves the
            // local session intact.
            Application.getInstance().getUserSession().destroy();
        }
        catch (ServerResponseException e) {
            exception = e;
            // The error is handled here on the background thread instead of being passed on
            // through the task result.
            ErrorHandlingHelper.handleException(context, exception);
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void exception) {
        super.onPostExecute(exception);
    }

    @Override
    protected void onFinalize() {
        super.onFinalize();
    }
}
