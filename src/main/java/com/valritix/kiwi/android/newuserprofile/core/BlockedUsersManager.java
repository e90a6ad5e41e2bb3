/*
 * Owns the retrieval pipeline for the blocked-users list. A RetrieveTask for the blocked-peers
 * path runs on the application's shared executor through a SingleRetrievalManager whose listeners
 * write results into BlockedUsersModel, which the UI reads via getModel. Controllers call
 * requestContent to start a retrieval and receive failures through a callback on the returned
 * future. The shared instance is built during class initialisation, so Application must already be
 * available then.
 */
package com.valritix.kiwi.android.newuserprofile.core;

import android.content.Context;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ListenableFuture;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.common.core.RetrieveListener;
import com.valritix.kiwi.android.common.core.RetrieveListeners;
import com.valritix.kiwi.android.common.core.SingleRetrievalManager;
import com.valritix.kiwi.android.friends.core.RetrieveTask;
import com.valritix.kiwi.android.friends.data.FriendsPageContent;
import com.valritix.kiwi.android.newuserprofile.controller.BlockedUsersController;
import com.valritix.kiwi.android.newuserprofile.fragment.BlockedUsersFragment;
import com.valritix.kiwi.android.newuserprofile.model.BlockedUsersModel;
import com.valritix.kiwi.android.util.ServerResponseException;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;

public class BlockedUsersManager {
    /**
     * Must stay above INSTANCE: static fields initialise in textual order and the constructor
     * reads this executor, so moving it below would hand the retrieval manager null.
     */
    private static final ScheduledExecutorService DEFAULT_EXECUTOR = Application.getInstance().getExecutorService();
    private static final BlockedUsersManager INSTANCE = createInstance();
    /**
     * Public and non-final; getTask casts it to RetrieveTask, so anything else assigned here makes
     * getTask throw ClassCastException.
     */
    public Callable<FriendsPageContent> retrieveTask;
    private final SingleRetrievalManager<FriendsPageContent> retrievalManager;
    @VisibleForTesting
    final BlockedUsersModel model;

    private BlockedUsersManager(Context appContext) {
        retrieveTask = new RetrieveTask(appContext, Path.USER_BLOCKED_PEERS);
        ScheduledExecutorService executor = DEFAULT_EXECUTOR;
        BlockedUsersModel model = new BlockedUsersModel();
        retrievalManager = createRetrievalManager(retrieveTask, executor, model);
        this.model = model;
    }

    /**
     * A null controller still starts the retrieval, but nobody is told if it fails.
     */
    public void requestContent(BlockedUsersController controller) {
        ListenableFuture<FriendsPageContent> future = retrievalManager.startRetrieving();
        if (controller != null) {
            addErrorCallback(future, controller);
        }
    }

    /**
     * Returns null on an instance made by the testing constructor, which never assigns
     * retrieveTask.
     */
    public RetrieveTask getTask(){
        return (RetrieveTask) retrieveTask;
    }

    private static void addErrorCallback(ListenableFuture<FriendsPageContent> future,
                                         final BlockedUsersController controller) {
        FutureCallback<FriendsPageContent> callback = new FutureCallback<FriendsPageContent>() {
            public void onSuccess(FriendsPageContent result) {
            }

            public void onFailure(Throwable thrown) {
                // A failure is reported when the shared instance's attempt count is above -1 or
                // the error is a ServerResponseException. For example, an IOException at count -1
                // is ignored, while the same exception at count 0 reaches the controller.
                if ((BlockedUsersManager.getInstance().retrievalManager.getAttempt() > -1)
                        || (thrown instanceof ServerResponseException)) {
                    // Errors are rethrown unchanged, so only Exceptions reach the cast below.
                    if ((thrown instanceof Error)) {
                        Throwables.propagate(thrown);
                    }
                    controller.onRetrieveFailure((Exception) thrown);
                }
            }
        };
        // With the direct executor the callback runs on the thread that completes the future, not
        // the UI thread.
        Futures.addCallback(future, callback, MoreExecutors.directExecutor());
    }

    private static SingleRetrievalManager<FriendsPageContent> createRetrievalManager(
            Callable<FriendsPageContent> retrieveTask,
            ScheduledExecutorService executor,
            BlockedUsersModel model) {
        List<RetrieveListener<Object, FriendsPageContent>> listeners = Lists
                .newArrayList();

        // Both listeners wrap the same model, with the update listener registered ahead of the
        // refresh listener.
        RetrieveListener<Object, FriendsPageContent> updateModelListener = RetrieveListeners
                .singleUpdateWhenRetrievedListener(model);
        listeners.add(updateModelListener);

        RetrieveListener<Object, FriendsPageContent> refreshListener = RetrieveListeners
                .singleUpdateRefreshingListener(model);
        listeners.add(refreshListener);

        return SingleRetrievalManager.create(executor, retrieveTask, listeners);
    }

    @VisibleForTesting
    BlockedUsersManager(Callable<FriendsPageContent> retrieveTask,
                        ScheduledExecutorService retrievalExecutor) {
        BlockedUsersModel model = new BlockedUsersModel();
        retrievalManager = createRetrievalManager(retrieveTask, retrievalExecutor, model);
        this.model = model;
    }

    /**
     * Builds a new controller per call, so each fragment gets its own cursor while sharing this
     * manager and its task.
     */
    public BlockedUsersController getController(BlockedUsersFragment fragment) {
        return new BlockedUsersController(this, fragment);
    }

    private static BlockedUsersManager createInstance() {
        return new BlockedUsersManager(getAppContext());
    }

    private static Context getAppContext() {
        return Application.getInstance().getApplicationContext();
    }

    public static BlockedUsersManager getInstance() {
        return INSTANCE;
    }

    public BlockedUsersModel getModel() {
        return model;
    }
}
