/*
 * Fetches one photo URL on a background thread and, back on the UI thread, sets it on the
 * ImageView and refreshes the flip page at its index. The check against AsyncDrawable.getTask
 * makes a reused view that now waits for another download ignore this result. The progress bar is
 * shown before the fetch and hidden after it whatever the outcome.
 */
package com.valritix.kiwi.android.gallery.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.aphidmobile.flip.FlipViewController;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads one gallery photo and shows it, if its view still waits for this download, then
 * refreshes the flip page.
 */
public class ContentPhotosDownloader extends AsyncTask<Void, Void, Bitmap> {

    private final String url;
    private final ImageView image;
    private final ProgressBar progressBar;
    private final FlipViewController controller;
    private final int position;

    public ContentPhotosDownloader(String url, ImageView image, ProgressBar progressBar,
            FlipViewController controller, int position) {
        this.url = url;
        this.image = image;
        this.progressBar = progressBar;
        this.controller = controller;
        this.position = position;
    }

    public int getPageIndex() {
        return position;
    }

    public String getUrl() {
        return url;
    }

    @Override
    protected void onPreExecute() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try {
            // The stream is closed in finally even when decoding throws.
            final InputStream in = new URL(url).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A network failure yields null; decodeStream also returns null for data it cannot
            // decode, and both cases leave the placeholder in place.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        progressBar.setVisibility(View.GONE);
        // Example: a view reused from page 3 for page 5 now holds page 5's placeholder, so page
        // 3's late result fails this test and is dropped.
        if (bitmap != null && AsyncDrawable.getTask(image) == this) {
            image.setImageBitmap(bitmap);
            // Refreshes only this task's page index, after the image is set.
            controller.refreshPage(position);
        }
    }
}
