/*
 * Builds a two-button alert on the given activity, with the dialog itself as the positive button's
 * listener. Confirming runs LogoutTask with a working message, and when it finishes the code
 * checks the session, not the task's result, before leaving for Welcome.
 */
package com.valritix.kiwi.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.task.LogoutTask;
import com.valritix.kiwi.android.welcome.view.Welcome;

/**
 * Asks for confirmation, then signs the user out and goes back to the Welcome screen.
 */
public class QuitDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private final Activity activity;

    public QuitDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        setMessage(activity.getString(R.string.quit_message));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.sign_out), this);
        // The cast picks the OnClickListener overload of setButton; a null listener just closes
        // the dialog.
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.cancel_button), (OnClickListener) null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new LogoutTask(activity, R.string.generic_working) {
            @Override
            protected void onFinish(Void result) {
                // Moves on only if the session is no longer valid, so when sign-out did not clear
                // it the user stays on the current screen.
                if (!Application.getInstance().getUserSession().getSession().isSessionValid()) {
                    activity.startActivity(new Intent(activity, Welcome.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    activity.finish();
                }
            }
        }.execute();
    }
}
