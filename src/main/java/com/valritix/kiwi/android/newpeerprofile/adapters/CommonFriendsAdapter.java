/*
 * Shows each NearbyPerson of the given list as a row with the person's full name and profile
 * thumbnail. getView inflates a row only when no recycled view is offered, keeps the looked-up
 * child views in a ViewHolder stored as the row's tag, and on reuse takes them back from that tag,
 * so each call only rebinds the text and the image.
 */
package com.valritix.kiwi.android.newpeerprofile.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.nearby.CircleImageView;
import com.valritix.kiwi.android.nearby.data.NearbyPerson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.List;

import net.galberix.lib.android.widget.CustomViewArrayAdapter;

public class CommonFriendsAdapter extends CustomViewArrayAdapter<NearbyPerson> {
	/**
	 * This is the same list handed to the superclass, and getView indexes it directly, so position
	 * must be below its size.
	 */
	private final List<NearbyPerson> friendsList;

	public CommonFriendsAdapter(Context context, List<NearbyPerson> objects) {
		super(context, objects);
		this.friendsList = objects;
	}

	@Override
	public View getView(int position, View recycledView, ViewGroup parent) {
		NearbyPerson friend = friendsList.get(position);

		View rowView;
		ViewHolder viewHolder;
		if (recycledView == null) {
			rowView = inflate(R.layout.row_kiwi_friend, parent);
			viewHolder = createViewHolderFor(rowView);
			// The recycled branch casts this tag back, so every row this adapter returns has to
			// carry a ViewHolder.
			rowView.setTag(viewHolder);
		} else {
			rowView = recycledView;
			viewHolder = (ViewHolder) recycledView.getTag();
		}

		String friendName = friend.getFullName();
		viewHolder.name.setText(friendName);
		// This runs for fresh and recycled rows alike, so a reused row does not keep the previous
		// person's picture.
		UrlImageViewHelper.setUrlDrawable(viewHolder.picture, friend.getProfileImageThumbnail());

		return rowView;
	}

	private static ViewHolder createViewHolderFor(View rowView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.name = (TextView) rowView.findViewById(R.id.kiwi_friend_name);
		viewHolder.picture = (CircleImageView) rowView.findViewById(R.id.kiwi_friend_picture);
		return viewHolder;
	}

	private static class ViewHolder {
		public TextView name;
		public CircleImageView picture;
	}

}
