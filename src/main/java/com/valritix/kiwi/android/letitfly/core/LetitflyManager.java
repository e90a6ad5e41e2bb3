/*
 * Process-wide singleton that runs each wall post as a FlyTask on the application's shared
 * executor and relays the outcome to a LetitFlyController. sendMessage submits the task, then
 * attaches a callback. On success the callback reports the task's Facebook-token flag. On failure
 * it passes the exception on, but rethrows Errors instead.
 */
package com.valritix.kiwi.android.letitfly.core;

import android.content.Context;

import com.google.common.base.Throwables;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.letitfly.controller.LetitFlyController;
import com.valritix.kiwi.android.letitfly.view.LetItFlyActivity;

import java.util.concurrent.Executor;

public class LetitflyManager {

	/**
	 * Declared before INSTANCE so it is already set when the static initializer constructs the
	 * instance and the executor field copies it. Swapping the two declarations would leave
	 * executor null.
	 */
	private static final Executor DEFAULT_EXECUTOR = Application.getInstance().getExecutorService();
	
	private static final LetitflyManager INSTANCE = createInstance();
	
	private final Context context;
	
	private final Executor executor = DEFAULT_EXECUTOR;
	
	private FlyTask task;

	private LetitflyManager(Context context) {
		this.context = context;
	}

	private static LetitflyManager createInstance() {
		return new LetitflyManager(getAppContext());
	}
	
	public void sendMessage(final LetitFlyController controller, final String message, byte[] imageData, boolean postOnFacebook) {
		task = FlyTask.createLetItFlyTask(context, message, postOnFacebook, imageData);
	    // The shared executor has to be a ListeningExecutorService: the cast fails otherwise, and
	    // the returned future is what the callback attaches to.
	    final ListenableFuture<?> future = ((ListeningExecutorService) executor).submit(task);
		// With a null controller the message is still sent, but no one is told the result.
		if (controller != null) {
			addSendMessageCallback(controller, future, task);
		}
	}

	private void addSendMessageCallback(final LetitFlyController controller, final ListenableFuture<?> future, final FlyTask sent) {
		final FutureCallback<Object> callback = new FutureCallback<Object>() {
		@Override
		public void onSuccess(Object result) {
			// The flag of this send's own task, even when a later send replaced the field.
			final boolean shouldUpdateFacebookToken = sent.getUpdateFacebookToken();
			controller.onSendSuccess(shouldUpdateFacebookToken);		
		}	
		@Override
		public void onFailure(Throwable t) {
			// Errors are rethrown from the callback. Anything else reaches the controller, and the
			// cast assumes every non-Error failure is an Exception.
			if (t instanceof Error) {
				Throwables.propagate(t);
			}
			controller.onSendFailure((Exception) t);
		}
	};
	// The direct executor runs the callback on the completing thread and not necessarily the
	// UI thread.
	Futures.addCallback(future, callback, MoreExecutors.directExecutor());
	}

	private static Context getAppContext() {
		return Application.getInstance().getApplicationContext();
	}

	public static LetitflyManager getInstance() {
		return INSTANCE;
	}

	public LetitFlyController getController(LetItFlyActivity activity) {
		return new LetitFlyController(this, activity);
	}
}
