/*
 * Wraps a RetrievalManager that fetches a peer's common friends through whichever Retriever it is
 * given. PeerDetailsManager builds one instance for Facebook friends and one for app friends from
 * this same class.
 */
package com.valritix.kiwi.android.newpeerprofile.core;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.valritix.kiwi.android.common.core.RetrievalManager;
import com.valritix.kiwi.android.common.core.RetrieveListener;
import com.valritix.kiwi.android.common.core.Retriever;
import com.valritix.kiwi.android.nearby.data.NearbyContent;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public class CommonFriendsManager {

    private final RetrievalManager<String, List<? super NearbyContent>> retrievalManager;

    public CommonFriendsManager(ScheduledExecutorService scheduledExecutor,Retriever<String,List<? super NearbyContent>> retriever) {
        this.retrievalManager = createRetrievalManager(scheduledExecutor,retriever);
    }

    private static RetrievalManager<String, List<? super NearbyContent>> createRetrievalManager(ScheduledExecutorService scheduledExecutor, Retriever<String, List<? super NearbyContent>> commonFriendsRetriever) {
        // No listeners are registered, so results reach a caller only through the future returned
        // by startRetrieving.
        ImmutableList<RetrieveListener<String, List<? super NearbyContent>>> holders=ImmutableList.of();
        return RetrievalManager.create(scheduledExecutor, commonFriendsRetriever, holders);
    }

    /**
     * Each call starts a retrieval for the given peer id; callers attach callbacks to the future
     * to receive the list or the failure.
     */
    public ListenableFuture<List<? super NearbyContent>> startRetrieving(String id) {
        return retrievalManager.startRetrieving(id);
    }

}
