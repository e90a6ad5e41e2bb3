/*
 * Shows a peer's Facebook photos in a staggered grid. onCreate gets the shared details model for
 * the host activity's peer id and observes it. On onStart and on each model notification, doUpdate
 * rebuilds the adapter from the model's Facebook photo list, but only while connected with
 * Facebook and when that list is non-null. Notifications are moved to the UI thread and dropped
 * while the fragment is not visible; the refresh in onStart catches up on any that were missed.
 */
package com.valritix.kiwi.android.newpeerprofile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.etsy.android.grid.StaggeredGridView;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.newpeerprofile.NewPeerProfile;
import com.valritix.kiwi.android.newpeerprofile.PeerUtils;
import com.valritix.kiwi.android.newpeerprofile.adapters.PhotoAdapter;
import com.valritix.kiwi.android.newpeerprofile.core.PeerDetailsManager;
import com.valritix.kiwi.android.newpeerprofile.data.FacebookPhoto;
import com.valritix.kiwi.android.newpeerprofile.model.PeerDetailsModel;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PeerPhotoFragment extends SherlockFragment implements Observer {

	private StaggeredGridView mGridView;
	private PeerDetailsModel model;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PeerDetailsManager manager = PeerDetailsManager.getInstance();
		model = manager.getDetailsOfPeer(getPeerId());
		model.addObserver(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_peer_photo, container, false);
		mGridView = (StaggeredGridView) view.findViewById(R.id.grid_view);

		mGridView.setAdapter(new PhotoAdapter(getActivity(), R.id.peer_photo));
		return view;
	}

	private String getPeerId() {
		return ((NewPeerProfile)getActivity()).getPeerId();
	}

	@Override
	public void update(Observable observable, Object data) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// isVisible is false before the view is attached or while the fragment is hidden,
				// so doUpdate never touches a grid that is not shown.
				if(isVisible())
					doUpdate();
			}
		});
	}

	protected void doUpdate() {
		if(PeerUtils.isConnectedWithFacebook()) {
			List<FacebookPhoto> facebookPhotos = model.getFacebookPhotosModel().getFacebookPhotos();
			// A null list leaves the adapter unchanged, while an empty list clears the grid.
			if(facebookPhotos != null) {
				PhotoAdapter adapter = (PhotoAdapter) mGridView.getAdapter();
				// Clearing before addAll replaces the photos rather than appending: 12 shown
				// followed by a list of 15 leaves 15.
				if(adapter.getCount() != 0) {
					adapter.clear();
				}
				adapter.addAll(facebookPhotos);
			}
		}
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
		// Catches up on notifications skipped while the fragment was not visible.
		doUpdate();
	}
}
