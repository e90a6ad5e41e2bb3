/*
 * Loads a peer's profile and the follow-up data that depends on it, keeping the results in a
 * per-peer PeerDetailsModel. requestContent starts the profile fetch and attaches an error
 * callback for the controller. When the fetch completes, PeerDetailsRetrieveListener stores the
 * result. It then starts the photos fetch for Facebook friends and the common app friends fetch
 * when that count is nonzero, and each writes its own part of the model on success. One static
 * instance, built from the application's executor and four concrete retrievers, is shared by every
 * caller of getInstance. Failures of the follow-up fetches are dropped, so their model parts stay
 * as they were.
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
import com.valritix.kiwi.android.common.core.RetrieveListener;
import com.valritix.kiwi.android.common.core.Retriever;
import com.valritix.kiwi.android.common.util.CanonicalizingMapping;
import com.valritix.kiwi.android.nearby.data.NearbyContent;
import com.valritix.kiwi.android.newpeerprofile.NewPeerProfile;
import com.valritix.kiwi.android.newpeerprofile.controller.PeerProfileController;
import com.valritix.kiwi.android.newpeerprofile.data.FacebookPhoto;
import com.valritix.kiwi.android.newpeerprofile.data.PeerProfilePageContent;
import com.valritix.kiwi.android.newpeerprofile.model.PeerDetailsModel;
import com.valritix.kiwi.android.util.ServerResponseException;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public class PeerDetailsManager {

    /**
     * This is declared before INSTANCE because static fields initialize in textual order and
     * createInstance reads this executor; swapping the two lines would pass null.
     */
    private static final ListeningScheduledExecutorService DEFAULT_EXECUTOR = Application.getInstance().getExecutorService();
    private static final PeerDetailsManager INSTANCE = createInstance();

    /**
     * getDetailsOfPeer reads models through this mapping, and ModelFactory supplies an empty
     * PeerDetailsModel whenever the mapping asks for one.
     */
    private final CanonicalizingMapping<String, PeerDetailsModel> modelMapping;

    /**
     * Overwritten by every requestContent call, so on the shared instance it holds the controller
     * from the latest request.
     */
    private PeerProfileController controller;

    private final RetrievalManager<String, PeerProfilePageContent> retrievalManager;

    private final CommonFriendsManager commonFacebookFriendsManager;

    private final CommonFriendsManager commonKiwiFriendsManager;

    private final FacebookPhotosManager facebookPhotosManager;


    public PeerDetailsManager(ScheduledExecutorService scheduledExecutor,
                              Retriever<String,PeerProfilePageContent> retriever,
                              Retriever<String,List<? super NearbyContent>> commonFacebookFriendsRetriever,
                              Retriever<String,List<? super NearbyContent>> commonKiwiFriendsRetriever,
                              Retriever<String,List<FacebookPhoto>> facebookPhotosRetriever) {
        // Only the profile manager gets a listener; the three sub-managers report back through
        // futures instead.
        retrievalManager=createRetrievalManager(scheduledExecutor,retriever);
        commonFacebookFriendsManager=new CommonFriendsManager(scheduledExecutor,commonFacebookFriendsRetriever);
        commonKiwiFriendsManager=new CommonFriendsManager(scheduledExecutor,commonKiwiFriendsRetriever);
        facebookPhotosManager=new FacebookPhotosManager(scheduledExecutor,facebookPhotosRetriever);
        modelMapping=CanonicalizingMapping.withDelegate(new ModelFactory());
    }

    private static PeerDetailsManager createInstance() {
        Context context=Application.getInstance().getApplicationContext();
        return new PeerDetailsManager(DEFAULT_EXECUTOR,
                new PeerDetailsRetriever(context, Path.USER_PEER_PROFILE_V1),
                new CommonFacebookFriendsRetriever(context,Path.USER_PEER_FB_MUTUALFRIENDS),
                new CommonKiwiFriendsRetriever(context,Path.USER_PEER_MUTUALFRIENDS),
                new FacebookPhotosRetriever(context,Path.USER_PEER_FB_PHOTOS)
                );
    }

    public static PeerDetailsManager getInstance() {
        return INSTANCE;
    }

    private RetrievalManager<String,PeerProfilePageContent> createRetrievalManager(ScheduledExecutorService scheduledExecutor, Retriever<String,PeerProfilePageContent> retriever) {
        // This listener is where a finished profile fetch lands, and it triggers the follow-up
        // photo and friend fetches.
        ImmutableList<RetrieveListener<String,PeerProfilePageContent>> holders=ImmutableList.<RetrieveListener<String,PeerProfilePageContent>>of(new PeerDetailsRetrieveListener());
        return RetrievalManager.create(scheduledExecutor, retriever, holders);
    }

    public PeerDetailsModel getDetailsOfPeer(String peer) {
        return modelMapping.apply(peer);
    }

    public void requestContent(PeerProfileController controller, String peerId) {
        this.controller=controller;
        ListenableFuture<PeerProfilePageContent> future = retrievalManager.startRetrieving(peerId);
        // The null check lets callers request content without error reporting; the registered
        // listener handles success either way.
        if(controller != null) {
            addErrorCallback(future, controller);
        }
    }

    public static boolean isFacebookFriend(PeerProfilePageContent result) {
        return result.isFacebookFriend();
    }

    private static void addErrorCallback(ListenableFuture<PeerProfilePageContent> future, final PeerProfileController controller) {
        // directExecutor runs the callback on the thread that completes the future, which is why
        // the controller moves its handling to the UI thread.
        Futures.addCallback(future, new FutureCallback<PeerProfilePageContent>() {
            @Override
            public void onSuccess(PeerProfilePageContent result) {
            }

            @Override
            public void onFailure(Throwable t) {
                // Failures are passed on only when the attempt count on the shared instance's
                // retrieval manager is above -1, or when the cause is a ServerResponseException.
                // All other failures are dropped.
                if(PeerDetailsManager.getInstance().retrievalManager.getAttempt() > -1 || t instanceof ServerResponseException) {
                    if (t instanceof Error) {
                        // Throwables.propagate rethrows an Error, so the cast below is reached
                        // only for throwables that are not Errors.
                        Throwables.propagate(t);
                    }
                    controller.onRetrieveFailure((Exception)t);
                }
            }
        }, MoreExecutors.directExecutor());
    }

    void startRetrievingFacebookPhotos(final String peerId, PeerProfilePageContent result) {
        boolean isPeerFacebookFriend=isFacebookFriend(result);
        // Peers who are not Facebook friends get no photo fetch, so their photos model keeps
        // whatever it held.
        if(isPeerFacebookFriend) {
            ListenableFuture<List<FacebookPhoto>> future=facebookPhotosManager.startRetrieving(peerId);
            Futures.addCallback(future, new FutureCallback<List<FacebookPhoto>>() {
                @Override
                public void onSuccess(List<FacebookPhoto> result) {
                    // Stores the list on the peer's model, where onFacebookPhotosClicked reads it;
                    // the empty onFailure below leaves the model untouched.
                    getDetailsOfPeer(peerId).getFacebookPhotosModel().onRetrieved(result);
                }

                @Override
                public void onFailure(Throwable t) {
                }
            }, MoreExecutors.directExecutor());
        }
    }

    void startRetrievingCommonKiwiFriend(final String peerId, PeerProfilePageContent result) {
        // The result argument is not used here; the caller has already checked that the profile
        // reports a nonzero common friends count.
        ListenableFuture<List<? super NearbyContent>> future=commonKiwiFriendsManager.startRetrieving(peerId);
        Futures.addCallback(future,new FutureCallback<List<? super NearbyContent>>() {
            @Override
            public void onSuccess(List<? super NearbyContent> result) {
                getDetailsOfPeer(peerId).getCommonKiwiFriendsModel().onRetrieved(result);

            }

            @Override
            public void onFailure(Throwable t) {
            }
        }, MoreExecutors.directExecutor());
    }

    private static class ModelFactory implements Function<String,PeerDetailsModel> {
        @Override
        public PeerDetailsModel apply(String input) {
            return new PeerDetailsModel();
        }
    }

    private class PeerDetailsRetrieveListener extends AbstractRetrieveListener<String,PeerProfilePageContent> {

        @Override
        protected void onRetrieveCompleted(String query, PeerProfilePageContent result) {
            // The profile is stored before the follow-up fetches start, so their callbacks write
            // into a model that already holds it.
            getDetailsOfPeer(query).onRetrieved(result);
            startRetrievingFacebookPhotos(query,result);
            // For example, a count of 0 skips the request, so the common friends model is never
            // filled and onCommonFriendsClicked then returns without a dialog.
            if(result.getKiwiCommonFriendsCount()!=0) {
                startRetrievingCommonKiwiFriend(query,result);
            }
        }
    }

    /**
     * The Facebook common friends manager is built in the constructor but never started by the
     * listener; other code reaches it only through this getter.
     */
    public CommonFriendsManager getCommonFacebookFriendsManager() {
        return commonFacebookFriendsManager;
    }

    public CommonFriendsManager getCommonKiwiFriendsManager() {
        return commonKiwiFriendsManager;
    }

    public FacebookPhotosManager getFacebookPhotosManager() {
        return facebookPhotosManager;
    }

    /**
     * Each call creates a new controller bound to this manager; the manager only records it when
     * it is later passed to requestContent.
     */
    public PeerProfileController getController(String peerId, NewPeerProfile context) {
        return new PeerProfileController(peerId,this,context);
    }
}
