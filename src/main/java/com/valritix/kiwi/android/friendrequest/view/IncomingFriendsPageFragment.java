/*
 * Shows incoming friend requests in a pull-to-refresh list and keeps that list in step with the
 * shared request model. On creation it takes the controller and the model from the RequestManager
 * singleton, registers as the model's observer and installs a PageAdapter; onDestroy unregisters
 * it. Model notifications are moved onto the UI thread. There the rows are rebuilt from the
 * model's content, and the list's refresh indicator is matched to the model's refreshing flag.
 * Starting and pull-to-refresh gestures are handed to the controller, which is given this fragment
 * when it is obtained.
 */
package com.valritix.kiwi.android.friendrequest.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.friendrequest.controller.RequestController;
import com.valritix.kiwi.android.friendrequest.core.RequestManager;
import com.valritix.kiwi.android.friendrequest.data.RequestPageContent;
import com.valritix.kiwi.android.friendrequest.model.RequestModel;
import com.valritix.kiwi.android.nearby.data.NearbyPerson;
import com.valritix.kiwi.android.newpeerprofile.NewPeerProfile;
import com.valritix.kiwi.android.widget.BillboardListView;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.galberix.lib.android.widget.PullToRefreshListView;

public class IncomingFriendsPageFragment extends ListFragment implements Observer {

    private RequestModel model;
    private RequestController controller;
    private PullToRefreshListView listView;
	
	private BillboardListView billboardListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getActivity();
        RequestManager manager = RequestManager.getInstance();
        controller = manager.getController(this);
        model = manager.getModel();
        // The model is a shared instance, so this registration is paired with deleteObserver in
        // onDestroy; without that pairing it would keep notifying a destroyed fragment.
        model.addObserver(this);
        // The adapter is set before any view exists, and later code casts getListAdapter() to
        // PageAdapter, so it must stay that type.
        setListAdapter(new PageAdapter(context, controller));
    }

    @Override
    public void onDestroy() {
        model.deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        controller.onStart();
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_peer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast needs the list in fragment_peer to be a PullToRefreshListView; any other list
        // type throws ClassCastException here.
        listView = (PullToRefreshListView) getListView();
        listView.addOnRefreshListener(new RefreshListener());
        setBilboardViewParameters(view);
    }
    
    private void setBilboardViewParameters(View view) {
		billboardListView = (BillboardListView) view.findViewById(R.id.fragment_peer_billboardListView);
		billboardListView.getBillboard().setMessage(R.string.view_billboard_message_no_friendRequest);
	}

    public void openProfilePage(String peerId, String peerName) {
        Intent intent = new Intent(getActivity(), NewPeerProfile.class);
        // The format string takes the current user's id first and the peer id second.
        String profileReference = String.format(Path.USER_PEER_PROFILE_V1, getUserId(), peerId);
        intent.putExtra("profileReference", profileReference);
        intent.putExtra("peerName", peerName);
        startActivity(intent);
    }

    private static CharSequence getUserId() {
        return Application.getInstance().getUserSession().getSession().getUserId();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Observers are called on whatever thread notified the model, so the list and view work is
        // posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doUpdate();
            }
        });
    }

    private void doUpdate() {
        // When the content is null, for example before the first load, the rows are left as they
        // were and only the refreshing state is applied.
        boolean refreshing = model.isRefreshing();
        RequestPageContent content = model.getContent();
        if (content != null)
            showRequestPageContent(content);
        showRefreshing(refreshing);
    }

    private void showRefreshing(boolean refreshing) {
        // The list is told only when its state differs from the model's, so repeated updates with
        // the same flag don't start or end the refresh twice.
        if (refreshing != listView.isRefreshing()) {
            if (refreshing)
                listView.notifyRefreshStarting();
            else
                listView.notifyRefreshDone();
        }
    }

    public void showRequestPageContent(RequestPageContent pageContent) {
        PageAdapter adapter = (PageAdapter) getListAdapter();
        // The adapter is cleared and then refilled, so every update fully replaces the rows with
        // the model's current request list.
        adapter.clear();
        List<NearbyPerson> requestsList = pageContent.getRequests();
        for (NearbyPerson request : requestsList) {
            RowContent content = new RowContent();
            content.request = request;
            adapter.add(content);
        }
    }
    
    /**
     * Clears the value held in the shared model as well as the visible rows, so observers of the
     * model see no content either.
     */
    public void clearContent() {
    	model.clearContent();
    	PageAdapter adapter = (PageAdapter) getListAdapter();
    	adapter.clear();
    	adapter.notifyDataSetChanged();
	}

    /**
     * Hands each pull-to-refresh gesture to the controller; the result comes back later through
     * the model's update.
     */
    private class RefreshListener implements PullToRefreshListView.OnRefreshListener {
        @Override
        public void onRefresh() {
            controller.onRefresh();
        }
    }

}
