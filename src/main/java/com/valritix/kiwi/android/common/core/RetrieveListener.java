package com.valritix.kiwi.android.common.core;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Listener for {@link Retriever} invocations.
 *
 * @param <K> the return type of the key.
 * @param <V> the return type of the value.
 */
public interface RetrieveListener<K, V> {

    /**
     * Event handler called whenever a {@link RetrievalManager} starts retrieving.
     *
     * @param key the key of the retriever invocation.
     * @param future the future of the retrieval.
     */
    void onRetrieveStarted(K key, ListenableFuture<V> future);
}
