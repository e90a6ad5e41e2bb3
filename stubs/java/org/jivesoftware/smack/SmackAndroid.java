/* Stand-in for Smack's Android set-up (org.jivesoftware.smack.SmackAndroid): nothing to set up on the JVM. */
package org.jivesoftware.smack;

import android.content.Context;

public final class SmackAndroid {

    private SmackAndroid() {
    }

    public static SmackAndroid init(Context context) {
        return new SmackAndroid();
    }
}
