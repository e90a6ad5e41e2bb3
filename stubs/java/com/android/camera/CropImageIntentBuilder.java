/* Small replacement for android-cropimage's CropImageIntentBuilder (com.android.camera): the Intent that starts CropImage. */
package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CropImageIntentBuilder {

    private final int outputX;
    private final int outputY;
    private final Uri saveUri;
    private Uri sourceImage;

    public CropImageIntentBuilder(int outputX, int outputY, Uri saveUri) {
        this.outputX = outputX;
        this.outputY = outputY;
        this.saveUri = saveUri;
    }

    public CropImageIntentBuilder setSourceImage(Uri sourceImage) {
        this.sourceImage = sourceImage;
        return this;
    }

    public Intent getIntent(Context context) {
        return new Intent(context, CropImage.class).setData(sourceImage)
                .putExtra("aspectX", outputX).putExtra("aspectY", outputY)
                .putExtra("outputX", outputX).putExtra("outputY", outputY)
                .putExtra("scale", true).putExtra("output", saveUri);
    }
}
