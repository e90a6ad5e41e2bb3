/*
 * Factory methods that build RetrieveListener objects on top of AbstractRetrieveListener. Two of
 * them show a refresh indicator for the whole retrieval, and two hand a successful result to a
 * model. The "update" variants find their target for each key through a Function, while the
 * "single" variants hold one fixed object and ignore the key. Because the base class calls
 * onRetrieveFinished in a finally block, stopRefreshing runs after both success and failure.
 * onRetrieveCompleted runs only on success, so failed retrievals never reach a Retrievable.
 */
package com.valritix.kiwi.android.common.core;

import com.google.common.base.Function;
import com.google.common.util.concurrent.ListenableFuture;
import com.valritix.kiwi.android.common.model.Refreshable;
import com.valritix.kiwi.android.common.model.Retrievable;

/**
 * Utility class for {@link RetrieveListener}s.
 */
public class RetrieveListeners {

    /**
     * Private so that only the static factory methods are used.
     */
    private RetrieveListeners() {
    }

    public static <K, V> RetrieveListener<K, V> updateRefreshingListener(final  Function<K, ? extends  Refreshable> modelMapping)  {
        return new AbstractRetrieveListener<K, V>() {
            @Override
            protected void onRetrieveBeginning(K key, ListenableFuture<V> future) {
                // The mapping is applied again at finish, so it must return the same object for a
                // key or start and stop reach different models.
                getRefreshable(key).startRefreshing();
            }

            @Override
            protected void onRetrieveFinished(K key) {
                getRefreshable(key).stopRefreshing();
            }

            private Refreshable getRefreshable(K key) {
                return modelMapping.apply(key);
            }
        };
    }

    public static <V> RetrieveListener<Object, V> singleUpdateRefreshingListener(final Refreshable refreshable) {
        return new AbstractRetrieveListener<Object, V>() {
            // The key is ignored, which suits SingleRetrievalManager's shared single key.
            @Override protected void onRetrieveBeginning(Object key, ListenableFuture<V> future) {
                refreshable.startRefreshing();
            }

            @Override protected void onRetrieveFinished(Object key) {
                refreshable.stopRefreshing();
            }
        };
    }

    public static <K, V> RetrieveListener<K, V> updateWhenRetrievedListener(final Function<K, ? extends Retrievable<V>> modelMapping) {
        return new AbstractRetrieveListener<K, V>() {
            @Override
            protected void onRetrieveCompleted(K key, V result) {
                // Runs on the thread that completes the future, because the base class registers
                // its callback with a direct executor.
                getRetrievable(key).onRetrieved(result);
            }

            private Retrievable<V> getRetrievable(K key) {
                return modelMapping.apply(key);
            }
        };
    }

    public static <V> RetrieveListener<Object, V> singleUpdateWhenRetrievedListener(final Retrievable<V> retrievable) {
        return new AbstractRetrieveListener<Object, V>() {
            @Override protected void onRetrieveCompleted(Object key, V result) {
                retrievable.onRetrieved(result);
            }
        };
    }
}
