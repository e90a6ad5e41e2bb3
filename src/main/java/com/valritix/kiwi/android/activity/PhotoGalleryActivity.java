/*
 * Shows a list of Photo objects, passed in the launching intent under PHOTOS, as pages in a
 * horizontal flip view. The FROM_KIWI_SERVER flag is read once in onCreate and handed to the
 * GalleryAdapter. onResume and onPause are forwarded to the flip view.
 */
package com.valritix.kiwi.android.activity;

import android.app.Activity;
import android.os.Bundle;

import com.aphidmobile.flip.FlipViewController;
import com.valritix.kiwi.android.gallery.view.GalleryAdapter;
import com.valritix.kiwi.android.newpeerprofile.data.Photo;

import java.util.List;

public class PhotoGalleryActivity extends Activity {

    public static final String FROM_KIWI_SERVER = "fromKiwiServer";

    public static final String PHOTOS = "photos";

    private FlipViewController flipView;

    private boolean fromKiwiServer = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fromKiwiServer = getIntent().getBooleanExtra(FROM_KIWI_SERVER, false);

        // The flip view must exist before setupPhotoGallery runs, because the adapter is built
        // with a reference to it.
        flipView = new FlipViewController(this, FlipViewController.HORIZONTAL);
        GalleryAdapter adapter = setupPhotoGallery(fromKiwiServer);
        flipView.setAdapter(adapter);
        setContentView(flipView);
    }

    private GalleryAdapter setupPhotoGallery(boolean fromKiwiServer) {
        // The cast is unchecked, and a missing PHOTOS extra reaches the adapter as null.
        @SuppressWarnings("unchecked")
        List<Photo> photos = (List<Photo>)getIntent().getSerializableExtra(PHOTOS);
        return new GalleryAdapter(this, flipView, photos, false, fromKiwiServer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the flip view resume and pause along with the activity.
        flipView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        flipView.onPause();
    }
}
