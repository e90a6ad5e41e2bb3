package com.valritix.kiwi.android.common.core;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * Default {@link RetrieveListener} implementation.
 *
 * <p><em>Note: The method {@link #onRetrieveCompleted} is only ever called in
 * successful cases.</em></p>
 *
 * @param <K> the key type associated with a retrieval.
 * @param <V> the value type associated with a retrieval.
 */
public abstract class AbstractRetrieveListener<K, V> implements RetrieveListener<K, V> {

  /**
   * Final so every subclass gets the same callback wiring. Subclasses customise only through the
   * protected hooks below.
   */
  @Override
  public final void onRetrieveStarted(final K key, ListenableFuture<V> future) {
    // Runs synchronously on the caller's thread before the callback is attached, so it always
    // comes before the completed, failed and finished hooks.
    onRetrieveBeginning(key, future);
    Futures.addCallback(future, new FutureCallback<V>() {
      @Override
      public void onSuccess(V result) {
        try {
          onRetrieveCompleted(key, result);
        } finally {
          // In finally so the finished hook still runs when onRetrieveCompleted throws. The
          // failure branch below does the same.
          onRetrieveFinished(key);
        }
      }

      @Override
      public void onFailure(Throwable t) {
        try {
          onRetrieveFailed(key, t);
        } finally {
          onRetrieveFinished(key);
        }
      }

    }, MoreExecutors.directExecutor());
  }

  /**
   * Template Method called when the retrieval starts.
   *
   * @param key    a key.
   * @param future the future of the submitted task.
   */
  protected void onRetrieveBeginning(K key, ListenableFuture<V> future) {
  }

  /**
   * Template Method called when the retrieval is completed and successful.
   *
   * @param key    a key.
   * @param result the retrieved data.
   */
  protected void onRetrieveCompleted(K key, V result) {
  }

  /**
   * Template Method called when the retrieval failed.
   *
   * @param key a key.
   * @param all the cause why the update failed.
   */
  protected void onRetrieveFailed(K key, Throwable all) {
  }

  /**
   * Template Method called whenever the retrieval ended, whether successful or not.
   *
   * @param key a key.
   */
  protected void onRetrieveFinished(K key) {
  }
}
