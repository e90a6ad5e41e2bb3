/*
 * Fetches the friends list in the background and publishes each result to a shared FriendsModel,
 * which the page fragment observes. A controller calls requestContent, the SingleRetrievalManager
 * runs the RetrieveTask on the application's executor, and the two registered listeners write the
 * result and the refreshing state into the model. Failures take a separate path, through a future
 * callback back to the requesting controller. One instance is built when the class loads and is
 * shared by every fragment, so the model and the task's paging state last longer than any single
 * page.
 */
package com.valritix.kiwi.android.friends.core;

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
import com.valritix.kiwi.android.friends.controller.FriendsController;
import com.valritix.kiwi.android.friends.data.FriendsPageContent;
import com.valritix.kiwi.android.friends.model.FriendsModel;
import com.valritix.kiwi.android.friends.view.FriendsPageFragment;
import com.valritix.kiwi.android.util.ServerResponseException;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;

public class FriendsManager {

    /**
     * This must stay declared above INSTANCE, because static fields are initialized in textual
     * order and createInstance reads this executor.
     */
    private static final ScheduledExecutorService DEFAULT_EXECUTOR = Application
            .getInstance().getExecutorService();

    private static final FriendsManager INSTANCE = createInstance();

    private final SingleRetrievalManager<FriendsPageContent> retrievalManager;
    /**
     * The same task object is also reached through getTask, where controllers flip its paging mode
     * before each request.
     */
    public Callable<FriendsPageContent> retrieveTask;

    @VisibleForTesting
    final FriendsModel model;

    private FriendsManager(Context context) {

        Callable<FriendsPageContent> retrieveTask = new RetrieveTask(context,
                Path.USER_FRIENDS);

        this.retrieveTask = retrieveTask;

        ScheduledExecutorService executor = DEFAULT_EXECUTOR;

        FriendsModel model = new FriendsModel();
        retrievalManager = createRetrievalManager(retrieveTask, executor, model);
        this.model = model;

    }

    /**
     * Success is not handled here, because the model listeners deliver the content. Only failures
     * are routed to the controller, and only when a controller is given.
     */
    public void requestContent(FriendsController controller) {

        ListenableFuture<FriendsPageContent> future = retrievalManager
                .startRetrieving();

        if (controller != null) {
            addErrorCallback(future, controller);
        }
    }

    /**
     * The cast holds for the context constructor, which always stores a RetrieveTask. The test
     * constructor never sets this field, so this returns null there.
     */
    public RetrieveTask getTask() {
        return (RetrieveTask) retrieveTask;
    }

    private static void addErrorCallback(
            ListenableFuture<FriendsPageContent> future,
            final FriendsController controller) {
        Futures.addCallback(future,
                new FutureCallback<FriendsPageContent>() {

                    @Override
                    public void onSuccess(FriendsPageContent result) {
                        // Do nothing. Handled by observer.
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // A failure reaches the controller only when the shared instance's attempt
                        // counter is above -1 or the server returned an error response. Any other
                        // failure is dropped without a report.
                        if (FriendsManager.getInstance().retrievalManager
                                .getAttempt() > -1
                                || t instanceof ServerResponseException) {

                            // Errors are rethrown here instead of being cast to Exception and
                            // passed to the UI.
                            if (t instanceof Error) {
                                Throwables.propagate(t);
                            }

                            controller.onRetrieveFailure((Exception) t);
                        }
                    }
                }
                , MoreExecutors.directExecutor());
    }

    /**
     * The first listener stores each retrieved page in the model and the second keeps its
     * refreshing flag current. Together they are the only path by which results reach the
     * fragment.
     */
    private static SingleRetrievalManager<FriendsPageContent> createRetrievalManager(
            Callable<FriendsPageContent> retrieveTask,
            ScheduledExecutorService executor, FriendsModel model) {

        List<RetrieveListener<Object, FriendsPageContent>> listeners = Lists
                .newArrayList();
        listeners.add(RetrieveListeners.singleUpdateWhenRetrievedListener(model));

        listeners.add(RetrieveListeners.singleUpdateRefreshingListener(model));

        return SingleRetrievalManager.create(executor, retrieveTask, listeners);
    }

    /**
     * Takes a task and executor from the caller and builds its own fresh model.
     */
    @VisibleForTesting
    FriendsManager(Callable<FriendsPageContent> retrieveTask,
            ScheduledExecutorService executor) {
        FriendsModel model = new FriendsModel();
        retrievalManager = createRetrievalManager(retrieveTask, executor, model);
        this.model = model;
    }

    public FriendsController getFriendsController(FriendsPageFragment fragment) {
        return new FriendsController(this, fragment);
    }

    private static FriendsManager createInstance() {
        return new FriendsManager(getAppContext());
    }

    private static Context getAppContext() {
        return Application.getInstance().getApplicationContext();
    }

    public static FriendsManager getInstance() {
        return INSTANCE;
    }

    public FriendsModel getModel() {
        return model;
    }

}
