/*
 * Owns the single retrieval pipeline for nearby content: a NearbyRetrieveTask run on the
 * application's scheduled executor through a SingleRetrievalManager, whose listeners feed each
 * result into the NearbyModel. Controllers call requestContent, which first tells the task whether
 * a further page is wanted and then starts retrieval. It keeps the returned future so later calls
 * can check whether the retrieval is done or cancel it. A callback on that future forwards extra
 * pages and reportable failures back to the requesting controller.
 */
package com.valritix.kiwi.android.nearby.core;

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
import com.valritix.kiwi.android.nearby.NearbyFragment;
import com.valritix.kiwi.android.nearby.controller.NearbyController;
import com.valritix.kiwi.android.nearby.data.NearbyPageContent;
import com.valritix.kiwi.android.nearby.model.NearbyModel;
import com.valritix.kiwi.android.util.ServerResponseException;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;

public class NearbyManager {

  /**
   * Declared before INSTANCE because static fields initialise in textual order; createInstance
   * reaches this field through the constructor and would otherwise read null.
   */
  private static final ScheduledExecutorService DEFAULT_EXECUTOR = Application.getInstance().getExecutorService();
  private static final NearbyManager INSTANCE = createInstance();

  private final SingleRetrievalManager<NearbyPageContent> retrievalManager;

  @VisibleForTesting
  final NearbyModel model;

  public Callable<NearbyPageContent> retrieveTask;

  private ListenableFuture<NearbyPageContent> future;

  private NearbyManager(Context context) {
    retrieveTask = new NearbyRetrieveTask(context);
    ScheduledExecutorService executor = DEFAULT_EXECUTOR;
    NearbyModel nearbyModel = new NearbyModel();
    retrievalManager = createRetrievalManager(retrieveTask, executor, nearbyModel);
    model = nearbyModel;
  }

  private static SingleRetrievalManager<NearbyPageContent> createRetrievalManager(
      Callable<NearbyPageContent> task,
      ScheduledExecutorService executor, NearbyModel nearbyModel) {

    // Both listeners are built for the same NearbyModel that the manager keeps and returns from
    // getModel, so every retrieved page reaches the model without passing through a controller.
    List<RetrieveListener<Object, NearbyPageContent>> listenerList = Lists.newArrayList();
    listenerList.add(RetrieveListeners.singleUpdateWhenRetrievedListener(nearbyModel));
    listenerList.add(RetrieveListeners.singleUpdateRefreshingListener(nearbyModel));
    return SingleRetrievalManager.create(executor, task, listenerList);
  }

  private static NearbyManager createInstance() {
    return new NearbyManager(Application.getInstance().getApplicationContext());
  }

  /**
   * The given task is the retrieveTask, and the retrieval manager and model are wired from it and
   * the executor.
   */
  @VisibleForTesting
  NearbyManager(Callable<NearbyPageContent> nearbyRetrieveTask, ScheduledExecutorService executor) {
    this.retrieveTask = nearbyRetrieveTask;
    NearbyModel nearbyModel = new NearbyModel();
    this.retrievalManager = createRetrievalManager(nearbyRetrieveTask, executor, nearbyModel);
    this.model = nearbyModel;
  }

  public void requestContent(final NearbyController controller, boolean moreContent) {
    // This must happen before startRetrieving, because the task reads the flag when it builds its
    // URL. getTask casts, so retrieveTask must be a NearbyRetrieveTask here.
    getTask().setAskingMore(moreContent);
    future = retrievalManager.startRetrieving();
    // A null controller still starts retrieval, but then no success or failure callback is
    // attached.
    if (controller != null) {
      addErrorCallback(future, controller, moreContent);
    }
  }

  private static void addErrorCallback(ListenableFuture<NearbyPageContent> future, final NearbyController controller, final boolean moreContent) {
    Futures.addCallback(future, new FutureCallback<NearbyPageContent>() {
      @Override
      public void onSuccess(NearbyPageContent result) {
        // First-page results are not passed on here; only next-page results go to the controller,
        // as a chunk to append.
        if (moreContent) {
          controller.notifyMoreContentRetrieved(result);
        }
      }

      @Override
      public void onFailure(Throwable t) {
        // report failures only once retrying has begun or when the server answered with an error
        int attempt = NearbyManager.getInstance().retrievalManager.getAttempt();
        if (attempt > 0 || t instanceof ServerResponseException) {
          // Errors are rethrown unchanged, so the cast below only ever receives an Exception.
          if (t instanceof Error) {
            Throwables.propagate(t);
          }
          controller.onRetrieveFailure((Exception) t);
        }
      }
    }, MoreExecutors.directExecutor());
  }

  public NearbyController getController(NearbyFragment fragment) {
    return new NearbyController(this, fragment);
  }

  public NearbyModel getModel() {
    return model;
  }

  public static NearbyManager getInstance() {
    return INSTANCE;
  }

  public NearbyRetrieveTask getTask() {
    return (NearbyRetrieveTask) retrieveTask;
  }

  public boolean isTaskDone() {
    // With no future, nothing was ever requested; that counts as done so the first onStart can
    // send a request.
    return future != null ? future.isDone() : true;
  }

  public boolean cancelTask() {
    // Returns false when nothing was requested. Otherwise it cancels with interruption and returns
    // false if the future had already finished.
    return future == null ? false : future.cancel(true);
  }

}
