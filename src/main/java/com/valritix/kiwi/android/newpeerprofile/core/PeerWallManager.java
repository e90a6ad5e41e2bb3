/*
 * Loads a peer's wall content in the background and routes the result to a per-peer model, while
 * reporting failures to a controller. requestContent starts a retrieval through the
 * RetrievalManager. On success, the registered listener looks up the model for the same peer id
 * and passes it the content. On failure, a callback added to the returned future may notify the
 * controller. A single shared instance is built at class load from the application's executor and
 * a PeerWallRetriever.
 */
package com.valritix.kiwi.android.newpeerprofile.core;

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
import com.valritix.kiwi.android.newpeerprofile.NewPeerProfile;
import com.valritix.kiwi.android.newpeerprofile.controller.PeerWallController;
import com.valritix.kiwi.android.newpeerprofile.data.PeerWallPageContent;
import com.valritix.kiwi.android.newpeerprofile.model.PeerWallModel;
import com.valritix.kiwi.android.util.ServerResponseException;

import java.util.concurrent.ScheduledExecutorService;

public class PeerWallManager {
	/**
	 * This must stay above INSTANCE. Static fields initialize in textual order, and createInstance
	 * reads DEFAULT_EXECUTOR, so reversing them would pass null as the executor.
	 */
	private static final ListeningScheduledExecutorService DEFAULT_EXECUTOR =
            Application.getInstance().getExecutorService();
    private static final PeerWallManager INSTANCE = createInstance();

    private final PeerWallRetriever retriever;
    private final RetrievalManager<String, PeerWallPageContent> retrievalManager;
    private final CanonicalizingMapping<String, PeerWallModel> modelMapping =
            CanonicalizingMapping.withDelegate(new ModelFactory());

	/**
	 * The retriever must be a PeerWallRetriever, because the cast throws ClassCastException for
	 * any other Retriever. The same object is also given to the RetrievalManager.
	 */
	public PeerWallManager(ScheduledExecutorService executor, 
						   Retriever<String, PeerWallPageContent> retriever) {
		this.retriever = (PeerWallRetriever) retriever;
        retrievalManager = createRetrievalManager(executor, retriever);
    }
	
	private static PeerWallManager createInstance() {
        Context context = Application.getInstance().getApplicationContext();
        return new PeerWallManager(DEFAULT_EXECUTOR,
								    new PeerWallRetriever(context,
	        Path.USER_PEER_WALL));
    }
	
	public static PeerWallManager getInstance() {
        return INSTANCE;
    }
	
	public PeerWallRetriever getTask() {
        return retriever;
    }
	
	/**
	 * The listener is the only one registered. As an inner class, it delivers results to this
	 * manager's models.
	 */
	private RetrievalManager<String, PeerWallPageContent>
	createRetrievalManager(ScheduledExecutorService executor,
                           Retriever<String, PeerWallPageContent> retriever) {
        return RetrievalManager.create(
        								executor,
				        				retriever,
			        					ImmutableList.of(
				        				new PeerWallRetrieveListener()));
    }
	
	private class PeerWallRetrieveListener
    extends AbstractRetrieveListener<String, PeerWallPageContent> {

		@Override
		protected void onRetrieveCompleted(String request, PeerWallPageContent content) {
			getWallOfPeer(request).onRetrieved(content);
		}
	}

	public PeerWallModel getWallOfPeer(String peerId) {
		return modelMapping.apply(peerId);
	}

	/**
	 * Success needs no callback here because the listener already updates the model. The error
	 * callback is attached only when a controller is given, so a null controller means failures go
	 * unreported.
	 */
	public void requestContent(PeerWallController controller, String request) {
        ListenableFuture<PeerWallPageContent> future =
                retrievalManager.startRetrieving(request);

        if (controller != null) {
            addErrorCallback(future, controller);
        }
    }

    public PeerWallController
            getController(String peerID, NewPeerProfile actionBarActivity) {

        return new PeerWallController(peerID, this, actionBarActivity);
    }
   
/**
 * The id is ignored, and each call creates an empty PeerWallModel. Reuse of models per id depends
 * on modelMapping.
 */
private static class ModelFactory implements Function<String, PeerWallModel> {
        @Override
        public PeerWallModel apply(String idOfPerson) {
            return new PeerWallModel();
        }
    }

/**
 * The callback runs on the thread that completes the future, because it uses the direct executor.
 */
private static void addErrorCallback(
							         ListenableFuture<PeerWallPageContent> future,
							         final PeerWallController controller) {
	        Futures.addCallback(future, new FutureCallback<PeerWallPageContent>() {
	            public void onSuccess(PeerWallPageContent content) {}
	            public void onFailure(Throwable throwable) {
	                // The attempt count comes from the shared instance's RetrievalManager, not
	                // from the manager that started this request. A ServerResponseException is
	                // reported whatever the attempt count is.
	                if (getInstance().retrievalManager.getAttempt() > -1
	                        || throwable instanceof ServerResponseException) {
	
	                    // An Error is rethrown instead of being cast to Exception and handed to
	                    // the controller.
	                    if (throwable instanceof Error) {
	                        Throwables.propagate(throwable);
	                    }
	
	                    controller.onRetrieveFailure((Exception) throwable);
	                }
	            }                
	        }, MoreExecutors.directExecutor());
	 }

}
