/*
 * Shows a peer's wall posts through a PostAdapter in a staggered grid, with pull-to-refresh and
 * loading of another page when scrolling stops at the bottom. The shared wall model and controller
 * for the host activity's peer id are fetched in onCreate; the fragment observes the model and
 * sends start, refresh and load-more requests to the controller. Model notifications run on the UI
 * thread, take any pending page into the adapter and set the spinner from the model's refreshing
 * flag. The more flag decides whether that page is appended (after a load-more) or replaces the
 * list (after a start or refresh).
 */
package com.valritix.kiwi.android.newpeerprofile.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.actionbarsherlock.app.SherlockFragment;
import com.etsy.android.grid.StaggeredGridView;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.localwall.data.MessageNearby;
import com.valritix.kiwi.android.newpeerprofile.NewPeerProfile;
import com.valritix.kiwi.android.newpeerprofile.adapters.PostAdapter;
import com.valritix.kiwi.android.newpeerprofile.controller.PeerWallController;
import com.valritix.kiwi.android.newpeerprofile.core.PeerWallManager;
import com.valritix.kiwi.android.newpeerprofile.data.PeerWallPageContent;
import com.valritix.kiwi.android.newpeerprofile.model.PeerWallModel;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PeerWallFragment extends SherlockFragment implements Observer, OnScrollListener, OnRefreshListener {

	private PeerWallController controller;
	private SwipeRefreshLayout swipeLayout;
	private PeerWallModel model;
	private StaggeredGridView mGridView;
	/**
	 * Set only by a load-more and cleared by onStart and onRefresh; it selects append over replace
	 * in showPeerWallContent.
	 */
	private boolean more = false;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PeerWallManager manager = PeerWallManager.getInstance();
		// The host activity must be a NewPeerProfile for this cast to succeed.
		String peerId = ((NewPeerProfile)getActivity()).getPeerId();
		model = manager.getWallOfPeer(peerId);
		// doUpdate uses views that exist only after onCreateView has run.
		model.addObserver(this);
		controller = manager.getController(peerId, (NewPeerProfile)getActivity());
	}

	@Override
	public void onDestroy() {
		// The null check covers an onCreate that failed before the model was assigned.
		if(model != null)
			model.deleteObserver(this);
		super.onDestroy();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The next delivered page replaces the adapter contents.
		more = false;
		controller.onStart();
	}

	private void setupSwipeLayout(View root) {
		swipeLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.swipe_color1, R.color.swipe_color2,
				R.color.swipe_color3, R.color.swipe_color4);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_peer_wall, container, false);
		mGridView = (StaggeredGridView) view.findViewById(R.id.grid_view);
		mGridView.setAdapter(new PostAdapter(getActivity(), controller));
		mGridView.setOnScrollListener(this);
		setupSwipeLayout(view);
		return view;
	}

	public void showPeerWallContent(PeerWallPageContent pageContent) {
		PostAdapter adapter = (PostAdapter) mGridView.getAdapter();
		// Example: with more true, 8 new posts join 16 shown, giving 24; with more false the list
		// is cleared first and holds the 8.
		if(!more)
			adapter.clear();

		List<MessageNearby> peerMessages = pageContent.getMessages();
		for(MessageNearby peerMessage : peerMessages)
			adapter.add(peerMessage);
	}

	private void showRefreshing(boolean refreshing) {
		swipeLayout.setRefreshing(refreshing);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Notifications may come off the UI thread, and adapter and view changes must run on it.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				doUpdate();
			}
		});
	}

	private void doUpdate() {
		boolean refreshing = model.isRefreshing();
		PeerWallPageContent content = model.getContent();

		if(content != null) {
			// The page is taken out of the model before display, so a repeat notification cannot
			// append it twice.
			model.clearContent();
			showPeerWallContent(content);
		}
		// Runs on every notification, so the spinner always matches the model's refreshing flag.
		showRefreshing(refreshing);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			// Triggers when the last item is visible: with 30 items, position 29 satisfies 29 >=
			// 29.
			if (mGridView.getLastVisiblePosition() >=
			mGridView.getCount() - 1) {
				// No further page is requested after the controller reports the last result.
				if(!controller.isLastResult()) {
					more = true;
					controller.onMore();
					// The spinner shows until an update reports that the model is not refreshing.
					showRefreshing(true);
				}
			}
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	@Override
	public void onRefresh() {
		// Clearing the flag makes the refreshed page replace the list.
		more = false;
		controller.onRefresh();
	}
}
