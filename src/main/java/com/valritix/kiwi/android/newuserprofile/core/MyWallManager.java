/*
 * Drives loading of wall pages. A MyWallRetrieveTask runs on the application executor under a
 * SingleRetrievalManager, and two listeners push each retrieved MyWallPageContent into
 * MyWallModel, which the UI reads through getModel. requestContent starts a retrieval and, when
 * given a controller, hooks a failure callback onto the returned future. One instance is created
 * during class initialisation and shared through getInstance, so Application must be ready before
 * first use.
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
import com.valritix.kiwi.android.common.core.RetrieveListener;
import com.valritix.kiwi.android.common.core.RetrieveListeners;
import com.valritix.kiwi.android.common.core.SingleRetrievalManager;
import com.valritix.kiwi.android.newuserprofile.controller.MyWallController;
import com.valritix.kiwi.android.newuserprofile.data.MyWallPageContent;
import com.valritix.kiwi.android.newuserprofile.fragment.MyWallFragment;
import com.valritix.kiwi.android.newuserprofile.model.MyWallModel;
import com.valritix.kiwi.android.util.ServerResponseException;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;

public class MyWallManager {
    /**
     * Declared ahead of INSTANCE because static initialisation runs top to bottom and the private
     * constructor needs the executor already set.
     */
    private static final ScheduledExecutorService DEFAULT_EXECUTOR = Application.getInstance()
            .getExecutorService();
    private static final MyWallManager INSTANCE = createInstance();
    public Callable<MyWallPageContent> retrieveTask;
    private final SingleRetrievalManager<MyWallPageContent> retrievalManager;
    @VisibleForTesting
    final MyWallModel model;

    private MyWallManager(Context appContext) {
        // The endpoint keeps its %s placeholder; nothing in this class fills it.
        retrieveTask = new MyWallRetrieveTask(appContext, "/user/%s/wall?showImages=true");
        ScheduledExecutorService executor = DEFAULT_EXECUTOR;
        MyWallModel model = new MyWallModel();
        retrievalManager = createRetrievalManager(retrieveTask, executor, model);
        this.model = model;
    }

    /**
     * MyWallController sets the asking-more flag and reads isLastResult through this. It returns
     * null when the testing constructor was used, as that one leaves retrieveTask unassigned.
     */
    public MyWallRetrieveTask getTask() {
        return (MyWallRetrieveTask) retrieveTask;
    }

    public void requestContent(MyWallController controller) {
        ListenableFuture<MyWallPageContent> future = retrievalManager.startRetrieving();
        if (controller != null) {
            addErrorCallback(future, controller);
        }
    }

    private static void addErrorCallback(ListenableFuture<MyWallPageContent> future,
                                         final MyWallController controller) {
        FutureCallback<MyWallPageContent> callback = new FutureCallback<MyWallPageContent>() {
            public void onSuccess(MyWallPageContent result) {
            }

            public void onFailure(Throwable thrown) {
                // Decides whether the controller hears about the failure. It does if the
                // singleton's attempt count exceeds -1, or for a ServerResponseException at any
                // count. For example, count -1 with any other exception stays silent.
                if ((MyWallManager.getInstance().retrievalManager.getAttempt() > -1)
                        || (thrown instanceof ServerResponseException)) {
                    // An Error is rethrown as is, which also keeps it away from the Exception
                    // cast.
                    if ((thrown instanceof Error)) {
                        Throwables.propagate(thrown);
                    }
                    controller.onRetrieveFailure((Exception) thrown);
                }
            }
        };
        // There is no executor hop: the callback runs where the future completes, which is why the
        // controller reposts to the UI thread.
        Futures.addCallback(future, callback, MoreExecutors.directExecutor());
    }

    private static SingleRetrievalManager<MyWallPageContent> createRetrievalManager(
            Callable<MyWallPageContent> retrieveTask,
            ScheduledExecutorService executor,
            MyWallModel model) {
        List<RetrieveListener<Object, MyWallPageContent>> listeners = Lists
                .newArrayList();

        RetrieveListener<Object, MyWallPageContent> updateModelListener = RetrieveListeners
                .singleUpdateWhenRetrievedListener(model);
        listeners.add(updateModelListener);

        RetrieveListener<Object, MyWallPageContent> refreshListener = RetrieveListeners
                .singleUpdateRefreshingListener(model);
        listeners.add(refreshListener);

        return SingleRetrievalManager.create(executor, retrieveTask, listeners);
    }

    /**
     * Takes any task and executor and bypasses the singleton, yet onFailure still consults the
     * singleton's attempt count.
     */
    @VisibleForTesting
    MyWallManager(Callable<MyWallPageContent> retrieveTask,
                  ScheduledExecutorService retrievalExecutor) {
        MyWallModel model = new MyWallModel();
        retrievalManager = createRetrievalManager(retrieveTask, retrievalExecutor, model);
        this.model = model;
    }

    public MyWallController getController(MyWallFragment fragment) {
        return new MyWallController(this, fragment);
    }

    private static MyWallManager createInstance() {
        return new MyWallManager(getAppContext());
    }

    private static Context getAppContext() {
        return Application.getInstance().getApplicationContext();
    }

    public static MyWallManager getInstance() {
        return INSTANCE;
    }

    public MyWallModel getModel() {
        return model;
    }
}
