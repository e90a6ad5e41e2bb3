/*
 * Holds static picture helpers. One turns a photo's stored orientation into degrees, from EXIF for
 * file URIs or from the media provider for others; the other decodes a resource in two passes,
 * first reading its size and then decoding it subsampled toward a target width.
 */
package com.valritix.kiwi.android.letitfly.utils;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

/**
 * Picture helpers: the rotation of a camera photo, and a decode scaled down to a width.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /** The rotation in degrees (0, 90, 180 or 270) that shows the photo upright. */
    public static int getCameraPhotoOrientation(Context context, Uri imageUri) {
        // File URIs are read directly from the image's EXIF; flipped or transposed orientations
        // fall to default and count as 0.
        if ("file".equals(imageUri.getScheme())) {
            try {
                switch (new ExifInterface(imageUri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        return 0;
                }
            } catch (IOException e) {
                // An unreadable file counts as upright rather than failing the caller.
                return 0;
            }
        }
        // Other URIs, such as content URIs, ask the media provider for its ORIENTATION column; a
        // null cursor or no row gives 0.
        final Cursor cursor = context.getContentResolver().query(imageUri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** Decodes the resource subsampled by the largest power of two that keeps it at least reqWidth wide. */
    public static Bitmap decodeResource(Resources resources, int resId, int reqWidth) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeResource(resources, resId, options);
        int sampleSize = 1;
        // Doubles while half the current result still meets reqWidth: width 1000 with reqWidth 200
        // goes to 2 (500), then 4 (250), and stops before 8 (125), so 4 is used and the bitmap is
        // 250 wide. A reqWidth of 0 or less keeps full size.
        while (reqWidth > 0 && options.outWidth / (sampleSize * 2) >= reqWidth) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // The same options object, now decoding pixels at the chosen sample size.
        return BitmapFactory.decodeResource(resources, resId, options);
    }
}
