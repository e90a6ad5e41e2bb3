/*
 * Coordinates loading a wall message screen: its page content, its comments and its thankers, each
 * fetched through its own retrieval manager on one shared executor. requestContent starts the page
 * fetch. When that fetch completes, the registered retrieve listener stores the content in the
 * per-reference WallCommentsModel, then starts the comment and thanker fetches. Comments and
 * comment thankers go to a WallCommentsController, while message thankers go to the model's
 * thankers model. The controller field is shared state: requestContent writes it and the listener
 * reads it, so it holds the most recent caller.
 */
package com.valritix.kiwi.android.wallcomments.core;

import android.content.Context;

import com.google.common.base.Function;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.common.core.AbstractRetrieveListener;
import com.valritix.kiwi.android.common.core.RetrievalManager;
import com.valritix.kiwi.android.common.core.Retriever;
import com.valritix.kiwi.android.common.util.CanonicalizingMapping;
import com.valritix.kiwi.android.util.ServerResponseException;
import com.valritix.kiwi.android.wallcomments.controller.WallCommentsController;
import com.valritix.kiwi.android.wallcomments.data.Comment;
import com.valritix.kiwi.android.wallcomments.data.Thanker;
import com.valritix.kiwi.android.wallcomments.data.WallMessagePageContent;
import com.valritix.kiwi.android.wallcomments.model.WallCommentsModel;
import com.valritix.kiwi.android.wallcomments.view.WallComments;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public class WallCommentsManager {
	/**
	 * This must stay above INSTANCE, because static fields initialise in textual order and
	 * createInstance would otherwise read a null executor.
	 */
	private static final ListeningScheduledExecutorService DEFAULT_EXECUTOR = Application.getInstance().getExecutorService();
	private static final WallCommentsManager INSTANCE = createInstance();
	/**
	 * Maps each reference to its WallCommentsModel, with ModelFactory as the delegate that creates
	 * the models.
	 */
	private final CanonicalizingMapping<String, WallCommentsModel> modelMapping = CanonicalizingMapping.withDelegate(new ModelFactory());
	private final RetrievalManager<String, WallMessagePageContent> retrievalManager;
	private final CommentsManager commentsManager;
	private final ThankersManager thankersManager;
	/**
	 * Holds the last controller passed to requestContent, possibly null; the retrieve listener
	 * reads it when page content arrives.
	 */
	private WallCommentsController controller;

	private static WallCommentsManager createInstance() {
		Context context = Application.getInstance().getApplicationContext();
		// Each retriever gets a path at construction, but retrieve sets its own URI from the
		// reference.
		return new WallCommentsManager(DEFAULT_EXECUTOR,
				new WallCommentsRetriever(context, Path.USER_PEER_WALL_MESSAGE),
				new CommentsRetriever(context, Path.USER_PEER_WALL_MESSAGE_COMMENTS),
				new ThankersRetriever(context, Path.USER_PEER_WALL_MESSAGE));
	}

	public static WallCommentsManager getInstance() {
		return INSTANCE;
	}

	public WallCommentsManager(ScheduledExecutorService executor,
			Retriever<String, WallMessagePageContent> retriever,
			Retriever<String, List<Comment>> commentsRetriever,
			Retriever<String, List<Thanker>> thankersRetriever) {
		this.retrievalManager = createRetrievalManager(executor, retriever);
		commentsManager = new CommentsManager(executor, commentsRetriever);
		thankersManager = new ThankersManager(executor, thankersRetriever);
	}

	private RetrievalManager<String, WallMessagePageContent> createRetrievalManager(
			ScheduledExecutorService executor, Retriever<String, WallMessagePageContent> retriever) {
		return RetrievalManager.create(executor, retriever, ImmutableList.of(new WallCommentsRetrieveListener()));
	}

	public WallCommentsModel getPeerWallMessage(String wallReference) {
		return modelMapping.apply(wallReference);
	}

	public void requestContent(WallCommentsController controller, String wallReference) {
		// The controller is assigned before the fetch starts, so a completion triggered by this
		// request hands its comments to this controller. A null controller still fetches, but gets
		// no error callback and no comments.
		this.controller = controller;
		ListenableFuture<WallMessagePageContent> getting = retrievalManager.startRetrieving(wallReference);
		if (controller != null) {
			addErrorCallback(getting, controller);
		}
	}

	private static void addErrorCallback(ListenableFuture<WallMessagePageContent> getting, final WallCommentsController controller) {
		Futures.addCallback(getting, new FutureCallback<WallMessagePageContent>() {
			@Override
			public void onSuccess(WallMessagePageContent result) {
			}

			@Override
			public void onFailure(Throwable t) {
				// The check reads the singleton's retrieval manager, since the method is static. A
				// ServerResponseException is forwarded whatever the attempt count; any other
				// failure is forwarded only when getAttempt() is above -1. Errors are rethrown by
				// Throwables.propagate before the cast is reached.
				if(WallCommentsManager.getInstance().retrievalManager.getAttempt() > -1 || t instanceof ServerResponseException)
				{
				if (t instanceof Error) {
					Throwables.propagate(t);
				}
				controller.onRetrieveFailure((Exception) t);
				} 
			}
		}, MoreExecutors.directExecutor());
	}

	public void startRetrievingComments(final WallCommentsController controller, final String wallReference) {
		ListenableFuture<List<Comment>> future = commentsManager.startRetrieving(wallReference);
		// Failures are dropped, so the controller hears only of success.
		Futures.addCallback(future, new FutureCallback<List<Comment>>() {
			@Override
			public void onSuccess(List<Comment> comments) {
				// A page requested without a controller has no one to give the comments to.
				if (controller != null) {
					controller.notifyCommentsLoaded(comments);
				}
			}

			@Override
			public void onFailure(Throwable t) {

			}
		}, MoreExecutors.directExecutor());
	}

	public void startRetrievingCommentThankers(WallCommentsController controller, String commentReference) {
		ListenableFuture<List<Thanker>> future = thankersManager.startRetrieving(commentReference);
		// The thankers of a single comment go straight to the controller's dialog; failures are
		// dropped.
		Futures.addCallback(future, new FutureCallback<List<Thanker>>() {
			@Override
			public void onSuccess(List<Thanker> thankers) {
				controller.onCommentThankersRetrieved(thankers);
			}

			@Override
			public void onFailure(Throwable t) {

			}
		}, MoreExecutors.directExecutor());
	}

	public void startRetrievingThankers(final String wallReference) {
		ListenableFuture<List<Thanker>> future = thankersManager.startRetrieving(wallReference);
		Futures.addCallback(future, new FutureCallback<List<Thanker>>() {
			@Override
			public void onSuccess(List<Thanker> thankers) {
				// Message thankers are stored in the model for this reference, not sent to a
				// controller.
				getPeerWallMessage(wallReference).getThankersModel().onRetrieved(thankers);
			}

			@Override
			public void onFailure(Throwable t) {

			}
		}, MoreExecutors.directExecutor());
	}

	public CommentsManager getCommentsManager() {
		return commentsManager;
	}

	/**
	 * Each call builds a new controller bound to this manager; nothing is cached.
	 */
	public WallCommentsController getController(String wallMessageReference, WallComments activity) {
		return new WallCommentsController(wallMessageReference, this, activity);
	}

	private static class ModelFactory implements Function<String, WallCommentsModel> {
		@Override
		public WallCommentsModel apply(String peerId) {
			return new WallCommentsModel();
		}
	}

	/**
	 * An inner class, so it can read the controller field and call the manager's fetch methods.
	 */
	private class WallCommentsRetrieveListener extends AbstractRetrieveListener<String, WallMessagePageContent> {
		@Override
		protected void onRetrieveCompleted(String wallReference, WallMessagePageContent result) {
			// Keep the peer wall message model up to date, too.
			getPeerWallMessage(wallReference).onRetrieved(result);

			// Comments and thankers are fetched only after the page content arrives, using the
			// controller stored by the latest requestContent.
			startRetrievingComments(controller, wallReference);
			startRetrievingThankers(wallReference);
		}
	}
}
