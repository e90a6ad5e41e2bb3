package net.galberix.lib.android.os;

import android.content.Context;

/**
 * Async task that keeps a reference to a Context object for use throughout
 * the work in the task.
 */
public abstract class ContextAsyncTask<Params, Result> extends
		AsyncTask<Params, Result> {

	/**
	 * Held for the task's whole lifetime; subclasses read it directly or through getContext().
	 */
	protected final Context context;

	public ContextAsyncTask(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
}
