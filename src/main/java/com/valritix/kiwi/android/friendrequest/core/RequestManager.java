/*
 * Owns the incoming friend requests data. A single shared instance holds a RequestModel, which
 * listeners on a SingleRetrievalManager update; that manager runs a RetrieveTask on the
 * application's executor. Controllers call requestContent to start a retrieval, and acceptRequest
 * or rejectRequest to submit an AnswerFriendshipTask. A successful answer starts a new retrieval,
 * so the list reloads after each change. Failures go back to the controller through future
 * callbacks that run directly on the thread that completes the future.
 */
package com.valritix.kiwi.android.friendrequest.core;

import android.content.Context;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.common.core.RetrieveListener;
import com.valritix.kiwi.android.common.core.RetrieveListeners;
import com.valritix.kiwi.android.common.core.SingleRetrievalManager;
import com.valritix.kiwi.android.friendrequest.controller.RequestController;
import com.valritix.kiwi.android.friendrequest.data.RequestPageContent;
import com.valritix.kiwi.android.friendrequest.model.RequestModel;
import com.valritix.kiwi.android.friendrequest.view.IncomingFriendsPageFragment;
import com.valritix.kiwi.android.util.ServerResponseException;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;

public class RequestManager {

    /**
     * This is read when the class loads, so the application instance must be ready before
     * RequestManager is first used. It must stay declared above INSTANCE, because the instance
     * field executor copies it while INSTANCE is being built.
     */
    private static final ScheduledExecutorService DEFAULT_EXECUTOR = Application.getInstance().getExecutorService();

    private static final RequestManager INSTANCE = createInstance();

    private final ScheduledExecutorService executor = DEFAULT_EXECUTOR;
    private final SingleRetrievalManager<RequestPageContent> retrievalManager;

    @VisibleForTesting
    final RequestModel model;

    private RequestManager(Context context) {
        Callable<RequestPageContent> retrieveTask
                = new RetrieveTask(context, Path.USER_INCOMING_FRIENDS);

        RequestModel model = new RequestModel();
        this.retrievalManager = createRetrievalManager(retrieveTask, executor, model);
        this.model = model;
    }

    @VisibleForTesting
    RequestManager(Callable<RequestPageContent> retrieveTask, ScheduledExecutorService executor) {
        RequestModel model = new RequestModel();
        this.retrievalManager = createRetrievalManager(retrieveTask, executor, model);
        this.model = model;
    }

    public void requestContent(RequestController controller) {
        ListenableFuture<RequestPageContent> future = retrievalManager.startRetrieving();
        // A null controller still starts the retrieval; only the error reporting is skipped.
        if (controller != null) {
            addErrorCallback(future, controller);
        }
    }

    private static void addErrorCallback(ListenableFuture<RequestPageContent> future,
                                         final RequestController controller) {
        Futures.addCallback(future, new FutureCallback<RequestPageContent>() {
            @Override
            public void onSuccess(RequestPageContent result) {
            }

            @Override
            public void onFailure(Throwable t) {
                // A failure is reported only when the singleton's retrieval manager gives an
                // attempt above -1, or when the cause is a ServerResponseException; any other
                // failure is dropped. This reads the shared INSTANCE, not the manager that started
                // the retrieval. An Error is rethrown by propagate before the cast to Exception is
                // reached.
                if (RequestManager.getInstance().retrievalManager.getAttempt() > -1
                        || t instanceof ServerResponseException) {
                    if (t instanceof Error) {
                        Throwables.propagate(t);
                    }
                    controller.onRetrieveFailure((Exception) t);
                }
            }
        }, MoreExecutors.directExecutor());
    }

    private static SingleRetrievalManager<RequestPageContent>
    createRetrievalManager(Callable<RequestPageContent> retrieveTask,
                           ScheduledExecutorService executor, RequestModel model) {
        // The listeners are passed to SingleRetrievalManager.create in this order, one for
        // retrieved content and the refreshing ones after it, and all of them update the same
        // model.
        List<RetrieveListener<Object, RequestPageContent>> listeners = Lists.newArrayList();
        listeners.add(RetrieveListeners.singleUpdateWhenRetrievedListener(model));
        listeners.add(RetrieveListeners.<RequestPageContent>singleUpdateRefreshingListener(model));
        listeners.add(RetrieveListeners.<RequestPageContent>singleUpdateRefreshingListener(model));
        return SingleRetrievalManager.create(executor, retrieveTask,
                listeners);
    }

    /**
     * Each call builds a new controller bound to this manager and the given fragment, and the
     * manager keeps no reference to it.
     */
    public RequestController getController(IncomingFriendsPageFragment fragment) {
        return new RequestController(this, fragment);
    }

    private static RequestManager createInstance() {
        return new RequestManager(getAppContext());
    }

    /**
     * Uses the application context rather than an activity, so the singleton and its tasks do not
     * hold a screen that may go away.
     */
    private static Context getAppContext() {
        return Application.getInstance().getApplicationContext();
    }

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    public RequestModel getModel() {
        return model;
    }

    public void acceptRequest(String id, RequestController controller) {
        AnswerFriendshipTask task = AnswerFriendshipTask.createAcceptFriendshipTask(getAppContext(), id);

        // The cast gives a ListenableFuture for the callback; submitting a Runnable yields a
        // future whose value on success is null.
        ListeningExecutorService executor = (ListeningExecutorService) this.executor;
        ListenableFuture<?> future = executor.submit(task);
        if (controller != null) {
            addSendingCallback(controller, future);
        }
    }

    public void rejectRequest(String id, RequestController controller) {
        AnswerFriendshipTask task = AnswerFriendshipTask.createRejectFriendshipTask(getAppContext(), id);

        ListeningExecutorService executor = (ListeningExecutorService) this.executor;
        ListenableFuture<?> future = executor.submit(task);
        if (controller != null) {
            addSendingCallback(controller, future);
        }
    }

    /**
     * On success the page content is requested again with the same controller, so the list is
     * reloaded after the answer. On failure the cause, usually the RuntimeException wrapped by
     * AnswerFriendshipTask, goes to onRetrieveFailure. An Error is rethrown instead of being cast.
     */
    private void addSendingCallback(final RequestController controller, ListenableFuture<?> future) {
        Futures.addCallback(future, new FutureCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                requestContent(controller);
            }

            @Override
            public void onFailure(Throwable t) {
                if (t instanceof Error) {
                    Throwables.propagate(t);
                }
                controller.onRetrieveFailure((Exception) t);
            }
        }, MoreExecutors.directExecutor());
    }
}
