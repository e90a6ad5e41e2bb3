/*
 * Caches the wall text colour, read from resources when forContext builds an instance; each call
 * creates a new holder.
 */
package com.valritix.kiwi.android.newuserprofile.views;

import android.content.Context;
import android.content.res.Resources;

import com.valritix.kiwi.android.R;

class ResourceHolder {
    public final int textColor;

    private ResourceHolder(Context context) {
        Resources r = context.getResources();
        textColor = r.getColor(R.color.kiwi_mywall);
    }
    public static ResourceHolder forContext(Context context) {
        return new ResourceHolder(context);
    }


}
