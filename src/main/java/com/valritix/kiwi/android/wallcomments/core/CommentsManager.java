/*
 * Wraps a RetrievalManager that fetches a wall message's comment list with the given retriever on
 * the given executor. No retrieve listeners are registered, so results reach callers only through
 * the future that startRetrieving returns.
 */
package com.valritix.kiwi.android.wallcomments.core;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.valritix.kiwi.android.common.core.RetrievalManager;
import com.valritix.kiwi.android.common.core.RetrieveListener;
import com.valritix.kiwi.android.common.core.Retriever;
import com.valritix.kiwi.android.wallcomments.data.Comment;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public class CommentsManager {
	private final RetrievalManager<String, List<Comment>> retrievalManager;

	public CommentsManager(ScheduledExecutorService executor, Retriever<String, List<Comment>> retriever) {
		this.retrievalManager = createRetrievalManager(executor, retriever);
	}

	private static RetrievalManager<String, List<Comment>> createRetrievalManager(ScheduledExecutorService executor, Retriever<String, List<Comment>> commentsRetriever) {
		ImmutableList<RetrieveListener<String, List<Comment>>> listeners = ImmutableList.of();
		return RetrievalManager.create(executor, commentsRetriever, listeners);
	}

	/**
	 * The argument becomes the retrieval key unchanged; WallCommentsManager passes a wall message
	 * reference here.
	 */
	public ListenableFuture<List<Comment>> startRetrieving(String peerId) {
		return this.retrievalManager.startRetrieving(peerId);
	}

}
