package com.valritix.kiwi.android.common.core;

import android.util.Log;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.MapMaker;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.valritix.kiwi.android.util.ServerResponseException;

import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Manages retrieval asynchronously. Uses a submitted {@link Retriever} to
 * retrieve materials asynchronously, and allows several {@link RetrieveListener}s
 * to be aware of the completion status. Retrievals also take into account concurrent
 * retrieval request of the same material. If a retrieval is already underway,
 * subsequent retrieval request will return the existing future, and will not trigger
 * a new retrieval. An example use is to retrieve an item, while updating a UI
 * element. To avoid the need to cast the result, especially if using the <code>guava</code>
 * API, you can create transformers such as:
 * <pre>
 * {@code
 *
 * final Map<Long, ViewHolder> viewHolderMap;
 *
 * public Function<Long, ViewHolder> toViewHolder() {
 *  return new Function<Long, ViewHolder>() {
 *       public ViewHolder apply(Long pos) {
 *        return viewHolderMap.get(pos);
 *       }
 *     };
 *   }
 *
 * Function<Long, ViewHolder> holderMapping = toViewHolder();
 * RetrieveListener<Long, Bitmap> viewListener = RetrieveListeners.updateRefreshingListener(holderMapping);
 * }
 * </pre>
 * <p>Failed retrievals, other than server response errors, are retried up to
 * {@link #RETRY_ATTEMPTS} times with a growing delay. This is not configurable.</p>
 *
 * @param <K> the key type associated with the retrieval.
 * @param <V> the value type associated with the retrieval.
 */
public final class RetrievalManager<K, V> {

    private static final String RETRIEVAL_MANAGER = "RETRIEVAL MANAGER";
    
    /**
     * Number of retrieve retry attempts, in case of failure, before giving up.
     */
    public static final byte RETRY_ATTEMPTS = 3;
    public static final String NO_AUTHENTICATION = "No authentication challenges found";
    
    /**
     * One counter per manager, shared by all keys. It sets the schedule delay and is reset to 0 on
     * any success or when giving up.
     */
    private final AtomicInteger attempt = new AtomicInteger(0);
    
    private static final byte DELAY_INTERVAL = 2;
    
    private final ScheduledExecutorService executor;
    private final Retriever<K, V> retriever;

    private final ImmutableList<RetrieveListener<K, V>> listeners;
    /**
     * Holds only in-flight retrievals, matched by key equality. Entries are removed on completion,
     * so a later request for the same key starts a new retrieval.
     */
    private final ConcurrentMap<K, ListenableFutureTask<V>> retrievals = new MapMaker().makeMap();

    private RetrievalManager(
            ScheduledExecutorService executor,
            Retriever<K, V> retriever,
            Collection<? extends RetrieveListener<K, V>> listeners) {
        this.executor = executor;
        this.retriever = retriever;
        // Copied once, so later changes to the passed collection are not seen. A null listener
        // makes this copy throw.
        this.listeners = ImmutableList.copyOf(listeners);
    }

    /**
     * Starts retrieving the item associated with the supplied key.
     *
     * @param key the key to retrieve.
     * @return a {@link ListenableFuture} of the future data.
     */
    public ListenableFuture<V> startRetrieving(K key) {
        ListenableFutureTask<V> retrieval = createTask(key);
        // Only the caller whose task wins putIfAbsent has it run. A losing caller's new task is
        // discarded unrun and the existing future is returned.
        ListenableFutureTask<V> existing = retrievals.putIfAbsent(key, retrieval);

        if (existing == null) {
            // Listeners and the cleanup callback are attached before scheduling, so none of them
            // registers after the task has been handed to the executor.
            fireRetrieveStarted(key, retrieval);
            setUpCleanupCallback(key, retrieval);
            executeTask(retrieval);
            return retrieval;
        }
        return existing;
    }
    
    public int getAttempt() {
        return attempt.get();
    }

    private ListenableFutureTask<V> createTask(final K key) {
        return ListenableFutureTask.create(new Callable<V>() {
            @Override
            public V call() throws Exception {
                return retriever.retrieve(key);
            }
        });
    }
    
    private void executeTask(ListenableFutureTask<V> retrieveTask) {
    	// The delay grows linearly: attempt 0 runs at once, attempt 3 waits 6 seconds.
    	int delay = attempt.get() * DELAY_INTERVAL;
        Log.d(RETRIEVAL_MANAGER, "Attempt number " + attempt.get());
	    Log.d(RETRIEVAL_MANAGER, "Starting in " + delay + " seconds.");
	    
        executor.schedule(retrieveTask, delay, TimeUnit.SECONDS);
    }

    private void setUpCleanupCallback(final K key, ListenableFuture<V> future) {
        Futures.addCallback(future, new FutureCallback<V>() {
            @Override
            public void onSuccess(V result) {
                Log.d(RETRIEVAL_MANAGER, "Retrieve success.");
                
                onRetrieveFinished(key);
                attempt.set(0);
            }

            @Override
            public void onFailure(Throwable t) {
                Log.d(RETRIEVAL_MANAGER, "Retrieve failed.");
                Log.d(RETRIEVAL_MANAGER, "Cause: " + t.getCause());
                t.printStackTrace();
                    	
                // The key must be removed before startRetrieving below. Otherwise putIfAbsent
                // would find this failed future and return it instead of scheduling a new task.
                onRetrieveFinished(key);
                // A ServerResponseException means the server answered, so that failure never
                // reaches the retry branch.
                if(!(t instanceof ServerResponseException)) {
	                if (attempt.incrementAndGet() <= RETRY_ATTEMPTS) {
	                	Log.d(RETRIEVAL_MANAGER, "One more try.");
	                    startRetrieving(key);
	                } else {
	                	Log.d(RETRIEVAL_MANAGER, "Give up.");
	                	attempt.set(0);
	                }
                }
            }
        }, MoreExecutors.directExecutor());
    }

    private void fireRetrieveStarted(K key, ListenableFuture<V> future) {
        for (RetrieveListener<K, V> listener : listeners) {
            listener.onRetrieveStarted(key, future);
        }
    }

    private void onRetrieveFinished(K key) {
        retrievals.remove(key);
    }

    public static <K, V> RetrievalManager<K, V> create(
            ScheduledExecutorService executor,
            Retriever<K, V> retriever,
            Collection<? extends RetrieveListener<K, V>> listeners) {

        return new RetrievalManager<K, V>(executor, retriever, listeners);
    }
}
