/*
 * Configures SendTrivialPayload with the POST method, forwarding context, profile reference and
 * network name unchanged; the sending behaviour lives in that parent.
 */
package com.valritix.kiwi.android.activity;

import android.content.Context;

import com.valritix.kiwi.android.task.SendTrivialPayload;
import com.valritix.kiwi.android.task.util.SendDataTask;

public class DeleteSocialTask extends SendTrivialPayload
{
	public DeleteSocialTask(final Context context, final String profileReference, final String networkName)
	{
		super(context, profileReference, SendDataTask.Method.POST, networkName);
	}
}
