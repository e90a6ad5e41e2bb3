/*
 * Routes any exception caught by the base ContextAsyncTask to ErrorHandlingHelper, which shows the
 * matching message for the task's context.
 */
package com.valritix.kiwi.android.task.util;

import android.content.Context;

import net.galberix.lib.android.os.ContextAsyncTask;

public abstract class ErrorHandlingAsyncTask<Params, Result> extends
		ContextAsyncTask<Params, Result> {

	public ErrorHandlingAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected void onCatchException(Exception e) {
		
		ErrorHandlingHelper.handleException(getContext(), e);
	}
}
