package com.valritix.kiwi.android.gallery.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.aphidmobile.flip.FlipViewController;
import com.valritix.kiwi.android.gallery.data.GalleryFlipItem;
import com.valritix.kiwi.android.newpeerprofile.data.Photo;

import java.util.List;

/**
 * Holds the photo gallery items shown in the flip view.
 */
public class GalleryAdapter extends BaseAdapter {

	// Instance variables
	private final Context context;
	/**
	 * These references are kept, not copied, so clear() empties the caller's list.
	 */
	private final FlipViewController controller;
	private final List<Photo> galleryPageList;
	private final boolean isLocalRes;
	private final boolean fromKiwiServer;
	
	/**
	 * Constructor.
	 * @param context
	 * @param controller
	 * @param galleryPageList
	 * @param isLocalRes
	 * @param fromKiwiServer
	 */
	public GalleryAdapter(Context context, FlipViewController controller, List<Photo> galleryPageList,
			boolean isLocalRes, boolean fromKiwiServer) {
		this.context = context;
		this.controller = controller;
		this.galleryPageList = galleryPageList;
		this.isLocalRes = isLocalRes;
		this.fromKiwiServer = fromKiwiServer;
	}

	@Override
	public int getCount() {
		return this.galleryPageList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.galleryPageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With local resources every page gets a new item. Otherwise a recycled view is assumed to
		// be a GalleryFlipItem made by this adapter, and it is refreshed in place.
		if ((convertView != null) && !isLocalRes) {
			// Reuse the existing flip view and refresh it with the photo
			// for the requested page.
			((GalleryFlipItem) convertView).refreshView(galleryPageList.get(position), controller, position);
		} else {
			convertView = new GalleryFlipItem(this.context, this.galleryPageList.get(position), this.controller,
					position, isLocalRes, fromKiwiServer);
		}
		return convertView;
	}

	/**
	 * Clears the gallery list.
	 */
	public void clear() {
		galleryPageList.clear();
	}
}
