/*
 * Small replacement for android-cropimage's CropImage activity (com.android.camera): crops the
 * middle of the source image to the asked aspect, scales it to outputX x outputY and writes it as
 * JPEG to the "output" Uri. There is no cropping screen: it returns at once.
 */
package com.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        try {
            final Bitmap source;
            final InputStream in = getContentResolver().openInputStream(intent.getData());
            try {
                source = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            final int outputX = intent.getIntExtra("outputX", source.getWidth());
            final int outputY = intent.getIntExtra("outputY", source.getHeight());
            final float aspect = (float) intent.getIntExtra("aspectX", outputX) / intent.getIntExtra("aspectY", outputY);
            int width = source.getWidth();
            int height = Math.round(width / aspect);
            if (height > source.getHeight()) {
                height = source.getHeight();
                width = Math.round(height * aspect);
            }
            final Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                    (source.getHeight() - height) / 2, width, height);
            final Bitmap scaled = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
            final OutputStream out = getContentResolver().openOutputStream((Uri) intent.getParcelableExtra("output"));
            try {
                scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            setResult(RESULT_OK);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
