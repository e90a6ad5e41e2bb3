/*
 * Sends a POST to the given URI through SendTrivialPayload, passing along the success message.
 */
package com.valritix.kiwi.android.task;

import android.content.Context;

import com.valritix.kiwi.android.task.util.SendDataTask;

public class BlockUnBlockTask extends SendTrivialPayload {

    public BlockUnBlockTask(Context context, String uri, String successMessage) {
        super(context, uri, SendDataTask.Method.POST, successMessage);
    }

}
