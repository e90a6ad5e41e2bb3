/*
 * Ties an ImageView's placeholder bitmap to the download filling it, so code holding only the view
 * can find that download.
 */
package com.valritix.kiwi.android.gallery.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * The placeholder an ImageView shows while its photo downloads; it knows the download.
 */
public class AsyncDrawable extends BitmapDrawable {

    /**
     * Weak, so the placeholder does not keep a finished or dropped download alive; get() returns
     * null once it is collected.
     */
    private final WeakReference<ContentPhotosDownloader> task;

    public AsyncDrawable(Resources resources, Bitmap bitmap, ContentPhotosDownloader task) {
        super(resources, bitmap);
        this.task = new WeakReference<ContentPhotosDownloader>(task);
    }

    /** The download running for this view, or null. */
    public static ContentPhotosDownloader getTask(ImageView imageView) {
        final Drawable drawable = imageView == null ? null : imageView.getDrawable();
        // Null for a null view, for any other drawable and for a collected task; a view whose
        // placeholder was replaced no longer points to the old download.
        return drawable instanceof AsyncDrawable ? ((AsyncDrawable) drawable).task.get() : null;
    }
}
