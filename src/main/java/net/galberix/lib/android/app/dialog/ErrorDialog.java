/*
 * Builds an alert whose message comes from a string resource. Its single OK button has no
 * listener, so a click just dismisses it.
 */
package net.galberix.lib.android.app.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A modal error message with an OK button.
 */
public class ErrorDialog extends AlertDialog {

    public ErrorDialog(Context context, int messageResId) {
        super(context);
        setMessage(context.getString(messageResId));
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (OnClickListener) null);
    }
}
