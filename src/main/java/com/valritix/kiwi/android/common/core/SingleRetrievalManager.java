package com.valritix.kiwi.android.common.core;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Wraps a <code>RetrievalManager</code> and manages retrievals of one single
 * data type without the need for a key.
 *
 * @param <V> the type of value.
 */
public final class SingleRetrievalManager<V> {

    /**
     * Compared by identity, so every call on one manager maps to the same entry and concurrent
     * calls share one retrieval. Each manager has its own map, so sharing this instance does not
     * link managers.
     */
    public static final Object SINGLE_KEY = new Object();
    
    private final RetrievalManager<Object, V> delegate;

    private SingleRetrievalManager(RetrievalManager<Object, V> backend) {
        this.delegate = backend;
    }

    /**
     * Starts the retrieval. If a retrieval is already underway, its future is
     * returned instead. See <code>RetrievalManager</code>.
     *
     * @return a {@link ListenableFuture} that represents the retrieval.
     */
    public ListenableFuture<V> startRetrieving() {
        return delegate.startRetrieving(SINGLE_KEY);
    }
    
    /**
     * Reports the wrapped manager's counter, which is reset to 0 after a success.
     */
    public int getAttempt() {
        return delegate.getAttempt();
    }

    /**
     * Creates a SingleRetrievalManager.
     *
     * @param executor the thread-pool executor to run the call in.
     * @param retrieveTask the retrieval task to execute.
     * @param listeners the listeners.
     * @return the created manager.
     */
    public static <V> SingleRetrievalManager<V> create(
            ScheduledExecutorService executor,
            final Callable<V> retrieveTask,
            Collection<? extends RetrieveListener<Object, V>> listeners)
    {
        Retriever<Object, V> retriever = new Retriever<Object, V>() {
            @Override
            public V retrieve(Object key) throws Exception {
                // The key is ignored. Every retrieval runs the same Callable.
                return retrieveTask.call();
            }
        };

        RetrievalManager<Object, V> delegate = RetrievalManager.create(
                executor,
                retriever,
                listeners
        );
        
        return new SingleRetrievalManager<V>(delegate);
    }
}
