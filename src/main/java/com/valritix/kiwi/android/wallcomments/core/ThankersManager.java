/*
 * Wraps a RetrievalManager that fetches thanker lists with the given retriever on the given
 * executor. It registers no retrieve listeners, so results come back only through the future that
 * startRetrieving returns.
 */
package com.valritix.kiwi.android.wallcomments.core;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.valritix.kiwi.android.common.core.RetrievalManager;
import com.valritix.kiwi.android.common.core.RetrieveListener;
import com.valritix.kiwi.android.common.core.Retriever;
import com.valritix.kiwi.android.wallcomments.data.Thanker;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public class ThankersManager {
	private final RetrievalManager<String, List<Thanker>> retrievalManager;

	public ThankersManager(ScheduledExecutorService executor, Retriever<String, List<Thanker>> retriever) {
		this.retrievalManager = createRetrievalManager(executor, retriever);
	}

	private static RetrievalManager<String, List<Thanker>> createRetrievalManager(ScheduledExecutorService executor, Retriever<String, List<Thanker>> commentsRetriever) {
		ImmutableList<RetrieveListener<String, List<Thanker>>> listeners = ImmutableList.of();
		return RetrievalManager.create(executor, commentsRetriever, listeners);
	}

	/**
	 * The key may be a wall message reference or a comment reference. WallCommentsManager passes
	 * both kinds, and ThankersRetriever picks the endpoint from the key.
	 */
	public ListenableFuture<List<Thanker>> startRetrieving(String peerId) {
		return this.retrievalManager.startRetrieving(peerId);
	}

}
