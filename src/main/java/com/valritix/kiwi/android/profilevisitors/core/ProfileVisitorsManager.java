/*
 * Holds one process-wide retrieval pipeline for profile visitors and the model the screen
 * observes. A retrieval task and the app executor are handed to a SingleRetrievalManager whose
 * listeners are given the FriendsModel. Retrieved content and refreshing state therefore reach
 * observers through that model rather than through callbacks. Controllers call requestContent to
 * start a retrieval and are told only about failures.
 */
package com.valritix.kiwi.android.profilevisitors.core;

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
import com.valritix.kiwi.android.friends.data.FriendsPageContent;
import com.valritix.kiwi.android.friends.model.FriendsModel;
import com.valritix.kiwi.android.profilevisitors.controller.ProfileVisitorsController;
import com.valritix.kiwi.android.profilevisitors.view.ProfileVisitors;
import com.valritix.kiwi.android.util.ServerResponseException;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;

public class ProfileVisitorsManager {

    /**
     * DEFAULT_EXECUTOR must stay declared above INSTANCE: static fields initialize in order, and
     * createInstance reads it through the constructor, so swapping them would build the instance
     * with a null executor.
     */
    private static final ScheduledExecutorService DEFAULT_EXECUTOR = Application.getInstance().getExecutorService();
    private static final ProfileVisitorsManager INSTANCE = createInstance();

    private final SingleRetrievalManager<FriendsPageContent> retrievalManager;
    @VisibleForTesting
    final FriendsModel model;


    private ProfileVisitorsManager(Context context) {

        Callable<FriendsPageContent> retrieveTask = new ProfileVisitorsRetrieveTask(context,Path.USER_PROFILE_VISITORS);
        ScheduledExecutorService executor = DEFAULT_EXECUTOR;
        FriendsModel model = new FriendsModel();
        retrievalManager = createRetrievalManager(retrieveTask, executor, model);
        this.model = model;
    }

    /**
     * Lets tests supply their own task and executor; a fresh model is wired the same way as in the
     * main constructor.
     */
    @VisibleForTesting
    ProfileVisitorsManager(Callable<FriendsPageContent> retrieveTask, ScheduledExecutorService executor) {
        FriendsModel model = new FriendsModel();
        retrievalManager = createRetrievalManager(retrieveTask, executor, model);
        this.model = model;
    }

    public ProfileVisitorsController getController(ProfileVisitors activity) {
        return new ProfileVisitorsController(this, activity);
    }

    public void requestContent(ProfileVisitorsController controller) {

        // Each call starts a retrieval whose result is not read here, since success is delivered
        // through the model listeners. With a null controller the retrieval still runs but its
        // failures go unreported.
        ListenableFuture<FriendsPageContent> future = retrievalManager.startRetrieving();
        if (controller != null) {
            addErrorCallback(future, controller);
        }
    }

    private static ProfileVisitorsManager createInstance() {
        return new ProfileVisitorsManager(getAppContext());
    }

    private static Context getAppContext() {
        return Application.getInstance().getApplicationContext();
    }

    public static ProfileVisitorsManager getInstance() {
        return INSTANCE;
    }

    private static void addErrorCallback(ListenableFuture<FriendsPageContent> future, final ProfileVisitorsController controller) {

        // directExecutor runs the callback on the thread that completes the future, which is why
        // the controller switches to the UI thread itself.
        Futures.addCallback(future, new FutureCallback<FriendsPageContent>() {
            @Override
            public void onSuccess(FriendsPageContent result) {
            }

            @Override
            public void onFailure(Throwable t) {

                // A failure is passed on only when the attempt count of the shared instance, not
                // necessarily this one, is above -1, or when it is a ServerResponseException;
                // other failures are dropped.
                if (ProfileVisitorsManager.getInstance().retrievalManager.getAttempt() > -1 || t instanceof ServerResponseException) {
                    // Throwables.propagate rethrows an Error unchanged, so only non-Error
                    // throwables reach the cast below.
                    if (t instanceof Error) {
                        Throwables.propagate(t);
                    }
                    controller.onRetrieveFailure((Exception) t);
                }
            }
        }, MoreExecutors.directExecutor());
    }

    private static SingleRetrievalManager<FriendsPageContent> createRetrievalManager(Callable<FriendsPageContent> retrieveTask, ScheduledExecutorService executor, FriendsModel model) {

        // Both listeners get the same model that getModel returns, the one the activity observes.
        List<RetrieveListener<Object, FriendsPageContent>> listeners = Lists.newArrayList();
        listeners.add(RetrieveListeners.singleUpdateWhenRetrievedListener(model));
        listeners.add(RetrieveListeners.<FriendsPageContent>singleUpdateRefreshingListener(model));
        return SingleRetrievalManager.create(executor, retrieveTask, listeners);
    }

    public FriendsModel getModel() {
        return model;
    }
}
