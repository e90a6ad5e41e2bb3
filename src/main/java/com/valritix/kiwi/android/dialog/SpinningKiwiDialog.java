/*
 * Configures an indeterminate progress dialog that cannot be cancelled, and routes dismiss through
 * the window's UI thread.
 */
package com.valritix.kiwi.android.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A modal "working" dialog with a spinner and a message. It may be dismissed from any thread.
 */
public class SpinningKiwiDialog extends ProgressDialog {

    public SpinningKiwiDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setIndeterminate(true);
        setCancelable(false);
    }

    @Override
    public void dismiss() {
        // A decor view with a handler is attached to a looper; posting to it runs the real dismiss
        // on the UI thread even when called from a worker.
        if (getWindow() != null && getWindow().getDecorView().getHandler() != null) {
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    SpinningKiwiDialog.super.dismiss();
                }
            });
        } else {
            // Without a window or handler there is nothing to post to, so the dismiss happens at
            // once on the calling thread.
            super.dismiss();
        }
    }
}
