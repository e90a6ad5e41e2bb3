/*
 * Reads the incoming-friend name colour from a context's resources; forContext builds a new holder
 * on every call.
 */
package com.valritix.kiwi.android.friendrequest.view;

import android.content.Context;
import android.content.res.Resources;

import com.valritix.kiwi.android.R;

class ResourceHolder {

    public final int textColor;

    private ResourceHolder(Context context) {
        Resources res = context.getResources();
        textColor = res.getColor(R.color.kiwi_incoming_friend_name);
    }

    public static ResourceHolder forContext(Context context) {
        return new ResourceHolder(context);
    }
    
}
