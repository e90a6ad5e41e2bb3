/*
 * Built the same way as the error dialog: the message comes from a string resource, and the OK
 * button has no listener, so it only dismisses the dialog.
 */
package net.galberix.lib.android.app.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A modal information message with an OK button; the caller sets its title.
 */
public class InformationDialog extends AlertDialog {

    public InformationDialog(Context context, int messageResId) {
        super(context);
        setMessage(context.getString(messageResId));
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (OnClickListener) null);
    }
}
