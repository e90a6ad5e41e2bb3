/*
 * Runs the welcome screen's network tasks on the application's shared executor and reports each
 * result to a WelcomeController. Each public request builds its task, submits it and, when a
 * controller is given, attaches a callback. That callback maps the future's success or failure to
 * the matching controller method. One instance is created when the class loads, using the
 * application context. getController hands out controllers bound to that instance.
 */
package com.valritix.kiwi.android.welcome.core;

import android.content.Context;

import com.google.common.base.Throwables;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.welcome.controller.WelcomeController;
import com.valritix.kiwi.android.welcome.view.Welcome;

import java.util.concurrent.Executor;

public class WelcomeManager {

    /**
     * Read during class loading, so the Application instance and its executor must exist before
     * WelcomeManager is first touched.
     */
    private static final Executor DEFAULT_EXECUTOR = Application.getInstance().getExecutorService();
    /**
     * Must stay below DEFAULT_EXECUTOR. Static fields initialize in order, and the constructor
     * reads DEFAULT_EXECUTOR, which would still be null if this line came first.
     */
    private static final WelcomeManager INSTANCE = createInstance();

    /**
     * Declared as Executor but cast to ListeningExecutorService on every submit, so the
     * application's executor must implement it or a ClassCastException is thrown.
     */
    private final Executor executor;
    private final Context context;

    private WelcomeManager(final Context context) {
        this.executor = DEFAULT_EXECUTOR;
        this.context = context;
    }

    private static WelcomeManager createInstance() {
        return new WelcomeManager(getAppContext());
    }

    public void sendToken(final WelcomeController controller, final String token, final String provider) {
        final SendTokenTask task = SendTokenTask.createSendTokenTask(context, token, provider);
        final ListenableFuture<?> future = ((ListeningExecutorService) executor).submit(task);
        // With a null controller the task still runs, but neither its success nor its failure is
        // reported.
        if (controller != null) {
            addSendTokenCallback(controller, future);
        }
    }

    public void getUserProfile(final WelcomeController controller) {
        final GetProfileTask task = GetProfileTask.createGetProfileTask(context);
        final ListenableFuture<?> future = ((ListeningExecutorService) executor).submit(task);
        if (controller != null) {
            addGetUserProfileCallback(controller, future);
        }

    }

    public void verifyUser(final WelcomeController controller, final String email) {
        final VerifyUserTask task = VerifyUserTask.createVerifyUserTask(context, email);
        final ListenableFuture<?> future = ((ListeningExecutorService) executor).submit(task);
        if (controller != null) {
            addVerifyUserCallback(controller, future);
        }
    }

    private static void addSendTokenCallback(final WelcomeController controller, final ListenableFuture<?> async) {
        // The direct executor runs the callback on the thread that completes the task, not
        // on the UI thread.
        Futures.addCallback(async, new FutureCallback<Object>() {
            public void onSuccess(Object result) {
                controller.onSendSuccess();
            }

            public void onFailure(Throwable t) {
                // Errors are rethrown instead of reported. Any other cause is the exception the
                // task's run threw, so the cast to Exception holds for it.
                if (t instanceof Error) {
                    Throwables.propagate(t);
                }
                controller.onSendFailure((Exception) t);
            }
        }, MoreExecutors.directExecutor());
    }

    private static void addGetUserProfileCallback(final WelcomeController controller, final ListenableFuture<?> async) {
        // Same pattern as the token callback, routed to the profile handlers and also run on the
        // completing thread.
        Futures.addCallback(async, new FutureCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                controller.onGetUserProfileSuccess();
            }

            @Override
            public void onFailure(Throwable t) {
                if (t instanceof Error) {
                    Throwables.propagate(t);
                }
                controller.onGetUserProfileFailure((Exception) t);
            }
        }, MoreExecutors.directExecutor());
    }

    /**
     * Registers the callback that runs after verification of the user has been attempted
     */
    private static void addVerifyUserCallback(final WelcomeController controller, final ListenableFuture<?> async) {
        Futures.addCallback(async, new FutureCallback<Object>() {
            @Override
            public void onSuccess(final Object result) {
                controller.onUserVerifiedSuccess();
            }

            @Override
            public void onFailure(final Throwable t) {
                if (t instanceof Error) {
                    Throwables.propagate(t);
                }
                controller.onUserVerifiedFailure((Exception) t);
            }
        }, MoreExecutors.directExecutor());
    }

    private static Context getAppContext() {
        // Uses the application context, so the singleton holds no activity.
        return Application.getInstance().getApplicationContext();
    }

    public static WelcomeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a new controller per call. The manager keeps no reference to it and only passes it
     * to callbacks of requests made through it.
     */
    public WelcomeController getController(final Welcome activity) {
        return new WelcomeController(this, activity);
    }
}
