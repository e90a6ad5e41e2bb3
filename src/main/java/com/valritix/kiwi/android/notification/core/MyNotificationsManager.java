package com.valritix.kiwi.android.notification.core;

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
import com.valritix.kiwi.android.notification.controller.MyNotificationsController;
import com.valritix.kiwi.android.notification.data.MyNotificationsPageContent;
import com.valritix.kiwi.android.notification.model.MyNotificationsModel;
import com.valritix.kiwi.android.notification.view.MyNotificationsFragment;
import com.valritix.kiwi.android.util.ServerResponseException;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Manager responsible for retrieving, storing and ensuring safe access to the notifications.
 */
public class MyNotificationsManager {

    /**
     * This must stay above INSTANCE. Static fields are initialised in textual order, and the
     * constructor reads DEFAULT_EXECUTOR. If the two were swapped, it would still be null at that
     * point.
     */
    private static final ScheduledExecutorService DEFAULT_EXECUTOR = Application.getInstance()
            .getExecutorService();
    /**
     * Built when the class is loaded, so Application.getInstance() must already be available by
     * then.
     */
    private static final MyNotificationsManager INSTANCE = createInstance();
    private final SingleRetrievalManager<MyNotificationsPageContent> retrievalManager;

    public Callable<MyNotificationsPageContent> retrieveTask;

    @VisibleForTesting
    final MyNotificationsModel model;

    /**
     * Constructor.
     */
    private MyNotificationsManager(Context context) {
        this.retrieveTask = new MyNotificationsRetrieveTask(context, Path.USER_ACTIVITIES);
        ScheduledExecutorService executor = DEFAULT_EXECUTOR;
        MyNotificationsModel model = new MyNotificationsModel();

        this.retrievalManager = createRetrievalManager(retrieveTask, executor, model);
        this.model = model;
    }

    /**
     * The cast holds for the task built by the context constructor. The test constructor never
     * assigns retrieveTask, so this returns null there.
     */
    public MyNotificationsRetrieveTask getTask() {
        return (MyNotificationsRetrieveTask) this.retrieveTask;
    }

    /**
     * Requests content to be retrieved from backend. In case of a retrieval failure, controller is notified.
     *
     * @param controller controller used to add error callback or null if it is not needed.
     */
    public void requestContent(MyNotificationsController controller) {
        // Every call starts a new retrieval. With a null controller, failures are not reported to
        // anyone.
        ListenableFuture<MyNotificationsPageContent> future = retrievalManager.startRetrieving();
        if (controller != null) {
            addErrorCallback(future, controller);
        }
    }

    /**
     * Adds a {@link FutureCallback} to the given future, which notifies observer only in case of a failed
     * retrieval call.
     */
    private static void addErrorCallback(ListenableFuture<MyNotificationsPageContent> future,
                                         final MyNotificationsController controller) {
        Futures.addCallback(future, new FutureCallback<MyNotificationsPageContent>() {

            @Override
            public void onSuccess(MyNotificationsPageContent result) {
            }

            @Override
            public void onFailure(Throwable t) {
                // The attempt is read from the shared instance's retrieval manager, not
                // necessarily the manager whose future this is. A ServerResponseException is
                // reported whatever the attempt is.
                if (getInstance().retrievalManager.getAttempt() > -1
                        || t instanceof ServerResponseException) {
                    // An Error is rethrown here because the cast to Exception below would fail on
                    // it.
                    if (t instanceof Error) {
                        Throwables.propagate(t);
                    }
                    controller.onRetrieveFailure((Exception) t);
                }
            }
        }, MoreExecutors.directExecutor());
    }

    /**
     * Creates a retrieval manager with listeners that update the given model.
     */
    private static SingleRetrievalManager<MyNotificationsPageContent> createRetrievalManager(
            Callable<MyNotificationsPageContent> retrieveTask, ScheduledExecutorService executor,
            MyNotificationsModel model) {

        // Both listeners update the same model that getModel exposes.
        List<RetrieveListener<Object, MyNotificationsPageContent>> listeners = Lists.newArrayList();
        listeners.add(RetrieveListeners.singleUpdateWhenRetrievedListener(model));
        listeners.add(RetrieveListeners.singleUpdateRefreshingListener(model));
        return SingleRetrievalManager.create(executor, retrieveTask, listeners);
    }

    /**
     * Constructs a MyNotificationsManager for tests.
     */
      @VisibleForTesting
      MyNotificationsManager(Callable<MyNotificationsPageContent> retrieveTask, ScheduledExecutorService executor) {
          MyNotificationsModel model = new MyNotificationsModel();
          this.retrievalManager = createRetrievalManager(retrieveTask, executor, model);
          this.model = model;
     }

    /**
     * Returns a new controller attached to this manager.
     *
     * @param fragment My Notifications fragment to attach to the controller
     */
    public MyNotificationsController getController(MyNotificationsFragment fragment) {
        // A new controller is returned on each call, and the manager keeps no reference to it.
        return new MyNotificationsController(this, fragment);
    }

    /**
     * Creates an instance of this class using the application context.
     */
    private static MyNotificationsManager createInstance() {
        return new MyNotificationsManager(getAppContext());
    }

    /**
     * Helper method to get app context.
     */
    private static Context getAppContext() {
        return Application.getInstance().getApplicationContext();
    }

    /**
     * Gets an instance of the manager.
     */
    public static MyNotificationsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns model manager stores data into.
     */
    public MyNotificationsModel getModel() {
        return model;
    }
}
