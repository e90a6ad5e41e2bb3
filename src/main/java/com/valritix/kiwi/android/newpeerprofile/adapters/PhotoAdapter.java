/*
 * Shows FacebookPhoto items as rows holding one image loaded from each photo's URL. The row is
 * inflated once and a PhotoViewHolder is kept in its tag, but getView looks the ImageView up again
 * on every call before binding the URL.
 */
package com.valritix.kiwi.android.newpeerprofile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.newpeerprofile.data.FacebookPhoto;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class PhotoAdapter extends ArrayAdapter<FacebookPhoto> {

	public PhotoAdapter(Context context, int resource) {
		super(context, 0);
	}

	@Override
	public View getView(int position, View recycledView, ViewGroup parent) {
		View rowView;
		PhotoViewHolder viewHolder;		
		if(recycledView == null) {
			rowView = createRowView();
			viewHolder = new PhotoViewHolder();
			cacheViewHolder(rowView, viewHolder);
		} else {
			rowView = recycledView;
			viewHolder = getCachedViewHolder(recycledView);
		}
		// Setting the field here covers a new holder, which starts empty, as well as a recycled
		// one.
		viewHolder.peerPhoto = (ImageView) rowView.findViewById(R.id.peer_photo);
		// The URL is rebound on every call, so a reused row shows the current photo.
		UrlImageViewHelper.setUrlDrawable(viewHolder.peerPhoto, getItem(position).getPhotoUrl());
		return rowView;
	}

	private View createRowView() {
		LayoutInflater inflator = LayoutInflater.from(getContext());
		View view = inflator.inflate(R.layout.row_staggered_photo, null);
		return view;
	}

	private static void cacheViewHolder(View rowView, PhotoViewHolder viewHolder) {
		// getCachedViewHolder casts this tag back for recycled rows.
		rowView.setTag(viewHolder);
	}

	private static PhotoViewHolder getCachedViewHolder(View recycledView) {
		return (PhotoViewHolder) recycledView.getTag();
	}

	static class PhotoViewHolder {
		ImageView peerPhoto;
	}
}
