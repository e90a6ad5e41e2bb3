/*
 * Shows a peer's wall posts in a staggered grid, with pull-to-refresh and loading of further pages
 * when the user stops scrolling at the bottom. onCreate takes the shared wall model and controller
 * for the host activity's peer id and observes the model. User gestures go to the controller
 * (onStart, onRefresh, onMore), and each model notification is moved to the UI thread, where any
 * pending page goes into the CorporatePostAdapter and the spinner is set. The more flag links the
 * two sides: it is set before a load-more so the next page is appended, and cleared on start and
 * refresh so the next page replaces the list.
 */
package com.valritix.kiwi.android.newpeerprofile.fragments;

import android.content.Intent;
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
import com.valritix.kiwi.android.activity.YouTubePlayerActivity;
import com.valritix.kiwi.android.localwall.data.MessageNearby;
import com.valritix.kiwi.android.newpeerprofile.NewPeerProfile;
import com.valritix.kiwi.android.newpeerprofile.adapters.CorporatePostAdapter;
import com.valritix.kiwi.android.newpeerprofile.controller.PeerWallController;
import com.valritix.kiwi.android.newpeerprofile.core.PeerWallManager;
import com.valritix.kiwi.android.newpeerprofile.data.PeerWallPageContent;
import com.valritix.kiwi.android.newpeerprofile.model.PeerWallModel;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class CorporatePeerWallFragment extends SherlockFragment implements Observer, OnScrollListener, OnRefreshListener {

	private PeerWallController controller;
	private SwipeRefreshLayout swipeLayout;
	private PeerWallModel model;
	private StaggeredGridView mGridView;
	/**
	 * True only between a bottom-reached load-more and the next start or refresh;
	 * showPeerWallContent reads it to choose between appending and replacing.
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
		// The host activity must be a NewPeerProfile; otherwise this cast throws.
		String peerId = ((NewPeerProfile)getActivity()).getPeerId();
		model = manager.getWallOfPeer(peerId);
		// Notifications reach doUpdate, which uses mGridView and swipeLayout, and these are only
		// assigned in onCreateView.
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
		// Resetting here makes the first page delivered after start replace what the adapter
		// holds.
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
		// The adapter gets the controller so that item views can call back into it.
		mGridView.setAdapter(new CorporatePostAdapter(getActivity(), controller));
		mGridView.setOnScrollListener(this);
		setupSwipeLayout(view);
		return view;
	}

	public void showPeerWallContent(PeerWallPageContent pageContent) {
		CorporatePostAdapter adapter = (CorporatePostAdapter) mGridView.getAdapter();
		// Example: after a load-more, more is true and a page of 10 is appended to 20 existing
		// posts, giving 30; otherwise the list is cleared and shows only the 10.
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
		// Observable notifications can come from any thread, and the adapter and swipe layout may
		// only be touched on the UI thread.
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
			// Clearing before showing means a later notification, such as one that only changes
			// the refreshing flag, does not add the same page again.
			model.clearContent();
			showPeerWallContent(content);
		}
		// The spinner follows the model's refreshing flag on every notification, even when no page
		// is pending.
		showRefreshing(refreshing);
	}

	/**
	 * Starts YouTubePlayerActivity, passing the id under the extra key "videoId".
	 */
	public void openYoutubeVideo(String youtubeId) {
		Intent youtubeIntent = new Intent(getActivity(), YouTubePlayerActivity.class);
		youtubeIntent.putExtra("videoId", youtubeId);
		startActivity(youtubeIntent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			// Example: with 20 items, a last visible position of 19 meets 19 >= 19 and asks for
			// more.
			if (mGridView.getLastVisiblePosition() >=
			mGridView.getCount() - 1) {
				// Once the controller reports the last result, reaching the bottom requests
				// nothing.
				if(!controller.isLastResult()) {
					more = true;
					controller.onMore();
					// The spinner shows at once and is hidden by a later update in which the model
					// is no longer refreshing.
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
		// Clearing the flag makes the refreshed page replace the list instead of being appended.
		more = false;
		controller.onRefresh();
	}
}
