/*
 * Fetches one preference from the server as text and keeps it for the caller. The background step
 * opens the preference path through the inherited createConnection and checks the response code.
 * It then reads the whole body as UTF-8 into result. A ServerResponseException is returned for
 * onPostExecute to pass to ErrorHandlingHelper, and getResult exposes the stored text.
 */
package com.valritix.kiwi.android.task;

import android.content.Context;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.valritix.kiwi.android.common.core.KiwiRetrieveTask;
import com.valritix.kiwi.android.task.util.ErrorHandlingHelper;
import com.valritix.kiwi.android.util.ServerResponseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import net.galberix.lib.android.os.ProgressDialogTask;

public class GetPreferenceTask extends ProgressDialogTask<Void, ServerResponseException> {

    /**
     * Starts empty and stays empty unless the body is read successfully.
     */
    private String result = "";

    private final String preference;

    public GetPreferenceTask(Context context, String preference, int messageRid) {
        super(context, messageRid);
        this.preference = preference;
    }

    @Override
    protected void onPreExecute() {
        // intentionally does not call super.onPreExecute()
    }

    @Override
    protected ServerResponseException doInBackgroundThread(Void... params) throws Exception {
        ServerResponseException exception = null;
        HttpURLConnection conn = null;
        try {
            conn = createConnection(preference);
            // The status is checked first, so an error response never reaches result.
            KiwiRetrieveTask.checkResponseCode(conn);
            InputStream in = conn.getInputStream();
            result = CharStreams.toString(new InputStreamReader(in, Charsets.UTF_8));
        }
        catch (IOException e) {
            // I/O errors are only logged and the returned exception stays null, so onPostExecute
            // reports nothing and result keeps its earlier value.
            e.printStackTrace();
        }
        catch (ServerResponseException e) {
            exception = e;
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return exception;
    }

    /**
     * result is assigned on the background thread, so callers should read it only after the task
     * has finished.
     */
    public String getResult() {
        return result;
    }

    @Override
    protected void onPostExecute(ServerResponseException exception) {
        super.onPostExecute(exception);
        if (exception != null) {
            ErrorHandlingHelper.handleException(context, exception);
        }
    }
}
