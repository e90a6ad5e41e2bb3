package com.valritix.kiwi.android.gallery.data;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.aphidmobile.flip.FlipViewController;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.gallery.core.AsyncDrawable;
import com.valritix.kiwi.android.gallery.core.ContentPhotosDownloader;
import com.valritix.kiwi.android.newpeerprofile.data.Photo;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

/**
 * Object representation of a photo gallery flip item.
 */
public class GalleryFlipItem extends RelativeLayout implements
		View.OnClickListener {
	private final Activity parent;
	/**
     * Objects housed in a 'flip' view
     */
	private ImageView closeButton;
	private ImageView image;
	private ProgressBar progressBar;

	/**
	 * Updated pass through custom view
	 * 
	 * @param context
	 * @param galleryPhoto
	 * @param controller
	 * @param position
	 * @param isLocalResource
	 * @param isFromKiwiServer
	 */
	public GalleryFlipItem(Context context, Photo galleryPhoto, FlipViewController controller, int position,
			boolean isLocalResource, boolean isFromKiwiServer) {
		super(context);
		// The context must be an Activity, or this cast throws; the close button finishes that
		// Activity.
		parent = (Activity) context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setupPhotoGalleryViews(galleryPhoto, controller, position, isFromKiwiServer, inflater);
	}

	/**
	 * Set up the actual components to handle images in the view
	 * @param galleryPhoto
	 * @param controller
	 * @param position
	 * @param isFromKiwiServer
	 * @param inflater
	 */
	private void setupPhotoGalleryViews(Photo galleryPhoto, FlipViewController controller, int position,
			boolean isFromKiwiServer, LayoutInflater inflater) {
		// inflate layout from xml
		inflater.inflate(R.layout.activity_photo_gallery, this);
		progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
		closeButton = (ImageView) this.findViewById(R.id.close_button);
		closeButton.setOnClickListener(this);

		image = (ImageView) this.findViewById(R.id.image);

		// A new item loads its first photo through UrlImageViewHelper. Only a reused item goes
		// through the async downloader in refreshView.
		UrlImageViewHelper.setUrlDrawable(image, galleryPhoto.getPhotoUrl());
	}

	/**
	 * Refresh the view for a particular gallery item.
	 * @param galleryPhoto
	 * @param controller
	 * @param position
	 */
	public void refreshView(Photo galleryPhoto, FlipViewController controller, int position) {
		// Using an asynchronous task to fetch our view content from the server
		// will ensure that it's ready before it's visible.
		// This also automatically prevents multiple instances of the get task for
		// a particular view from being fired.
		if (shouldStartAsyncLoad(image, galleryPhoto.getPhotoUrl(), position)) {
			ContentPhotosDownloader task = new ContentPhotosDownloader(galleryPhoto.getPhotoUrl(), image,
					progressBar, controller, position);
			// The drawable carries the task so that AsyncDrawable.getTask can find it on this
			// ImageView later. It is set before execute() so that a refresh arriving meanwhile
			// sees the running load.
			AsyncDrawable asyncDrawable = new AsyncDrawable(getResources(), null, task);
			image.setImageDrawable(asyncDrawable);
			task.execute();
		}
	}

	/**
	 * Returns true when no task is attached, or when the attached task is for another page or URL;
	 * that task is cancelled. Returns false only when both page and URL match.
	 */
	private static boolean shouldStartAsyncLoad(ImageView imageView, String photoUrl, int position) {
		ContentPhotosDownloader bitmapDownloaderTask = AsyncDrawable.getTask(imageView);
		if (bitmapDownloaderTask != null) {
			// If the running task is for another page or URL, cancel it
			// so a new one can be started
			if (bitmapDownloaderTask.getPageIndex() != position || !photoUrl.equals(bitmapDownloaderTask.getUrl())) {
				bitmapDownloaderTask.cancel(true);
			} else {
				// if we already originated the request for this view, don't ask
				// for it again
				return false;
			}
		}
		return true;
	}
	@Override
	public void onClick(View v) {
		// Only the close button has this listener in this class.
		if (v.equals(closeButton)) {
			parent.finish();
		}
	}
}
