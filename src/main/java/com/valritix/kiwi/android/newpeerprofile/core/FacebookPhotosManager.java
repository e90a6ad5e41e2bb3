/*
 * Wraps a RetrievalManager that loads a peer's Facebook photos through the given Retriever and
 * returns a future per request. PeerDetailsManager starts it only for peers whose profile marks
 * them as Facebook friends.
 */
package com.valritix.kiwi.android.newpeerprofile.core;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.valritix.kiwi.android.common.core.RetrievalManager;
import com.valritix.kiwi.android.common.core.RetrieveListener;
import com.valritix.kiwi.android.common.core.Retriever;
import com.valritix.kiwi.android.newpeerprofile.data.FacebookPhoto;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public class FacebookPhotosManager {

    private final RetrievalManager<String, List<FacebookPhoto>> retrievalManager;

    public FacebookPhotosManager(ScheduledExecutorService scheduledExecutor,Retriever<String,List<FacebookPhoto>> retriever) {
        this.retrievalManager = createRetrievalManager(scheduledExecutor,retriever);
    }

    private static RetrievalManager<String, List<FacebookPhoto>> createRetrievalManager(ScheduledExecutorService scheduledExecutor, Retriever<String, List<FacebookPhoto>> facebookPhotosRetriever) {
        // With an empty listener list, results come back only through the future from
        // startRetrieving, where PeerDetailsManager stores them in the peer's model.
        ImmutableList<RetrieveListener<String, List<FacebookPhoto>>> holders=ImmutableList.of();
        return RetrievalManager.create(scheduledExecutor, facebookPhotosRetriever, holders);
    }

    public ListenableFuture<List<FacebookPhoto>> startRetrieving(String id) {
        return retrievalManager.startRetrieving(id);
    }
}
