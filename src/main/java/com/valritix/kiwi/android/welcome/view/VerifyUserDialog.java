/*
 * Shows a non-cancelable prompt for the Welcome activity in one of three modes: ask for an email,
 * report a successful verification, or report a failed one. The constructor stores the title,
 * message and button resources and builds the AlertDialog.Builder at once, so showDialog works
 * right after construction. The dialog shown on screen comes from that builder, and this class
 * handles its button clicks. On the positive button, the mode picks the action: send the typed
 * email to the activity's verifyUser, or open the sign-up page in a browser.
 */
package com.valritix.kiwi.android.welcome.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.valritix.kiwi.android.R;

public class VerifyUserDialog  extends AlertDialog implements DialogInterface.OnClickListener {

    /**
     * Page opened in a browser when the positive button is pressed in the VERIFY_FAILED mode.
     */
    private static final String CFA_WEBSITE = "http://www.alumni.example/users/sign_up?product_id=1";
    private AlertDialog.Builder builder;
    private EditText emailEditText;
    private final Welcome activity;
    private final int type;
    private final int messageRes;
    private final int positiveButtonRes;
    private final int titleRes;

    /**
     * Mode values passed as type. Any other value is handled like VERIFY_SUCCESS.
     */
    public static final int VERIFY_FAILED = 2;
    public static final int VERIFY_SUCCESS = 1;
    public static final int INSERT_MAIL = 0;

    protected VerifyUserDialog(Welcome activity, int type, int titleRes, int messageRes, int positiveButton){
        super(activity);
        this.activity = activity;
        this.type = type;
        this.titleRes = titleRes;
        this.messageRes = messageRes;
        this.positiveButtonRes = positiveButton;

        buildDialog();
    }

    public void buildDialog(){
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent because the builder attaches it through setView below.
        View layout = inflater.inflate(R.layout.row_verify_user_email, null);
        Resources resources = getContext().getResources();
        setUpViews(layout);

        builder = new AlertDialog.Builder(getContext());

        // Only INSERT_MAIL keeps the email field visible and adds a close button. The other modes
        // show just the message and the positive button.
        switch (type){
            case INSERT_MAIL:
                builder.setNegativeButton(resources.getString(R.string.dialog_button_close), this);
                break;
            case VERIFY_FAILED:
                emailEditText.setVisibility(View.GONE);
                break;
            default:
            case VERIFY_SUCCESS:
                emailEditText.setVisibility(View.GONE);
                break;
        }

        builder.setPositiveButton(getContext().getString(positiveButtonRes), this);

        builder.setTitle(getContext().getString(titleRes));
        builder.setMessage(getContext().getString(messageRes));
        // Back presses and outside taps do not close it, so a button press is the only way out.
        builder.setCancelable(false);
        builder.setView(layout);
        builder.create();
    }

    private void setUpViews(View layout){
        emailEditText = (EditText) layout.findViewById(R.id.field_email);
    }

    public void showDialog(){
        // show creates a new dialog from the builder's settings and displays it.
        builder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(DialogInterface.BUTTON_POSITIVE == which){
            // For VERIFY_SUCCESS, and for the close button, nothing happens beyond the dismiss
            // below.
            switch (type){
                case INSERT_MAIL:
                    activity.verifyUser(emailEditText.getText().toString());
                    break;
                case VERIFY_FAILED:
                    Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(CFA_WEBSITE));
                    activity.startActivity(browserIntent);
                    break;
            }
        }
        dismiss();
    }
}
