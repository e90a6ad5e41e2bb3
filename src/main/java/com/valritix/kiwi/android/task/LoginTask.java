/*
 * Signs a user in with a username and password, then routes the user according to verification
 * state. The background step calls Login.perform and stores the returned token and user reference
 * in the application's session. For a verified user it then fetches the profile; otherwise it
 * opens Welcome with verifyUser set and yields null. On a non-null result, onFinish saves the
 * credentials, starts the user session and replaces the caller with NearbyActivity. On an
 * exception, onCatchException records the login-failed event, clears stored credentials and shows
 * the error.
 */
package com.valritix.kiwi.android.task;

import android.app.Activity;
import android.content.Intent;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.UserSession;
import com.valritix.kiwi.android.activity.util.FlurryEventsId;
import com.valritix.kiwi.android.activity.util.FlurrySessionHelper;
import com.valritix.kiwi.android.activity.util.Login;
import com.valritix.kiwi.android.data.Credentials;
import com.valritix.kiwi.android.nearby.NearbyActivity;
import com.valritix.kiwi.android.task.util.ErrorHandlingHelper;
import com.valritix.kiwi.android.welcome.core.GetProfileTask;
import com.valritix.kiwi.android.welcome.view.Welcome;

import net.galberix.lib.android.os.ProgressDialogTask;

public class LoginTask extends ProgressDialogTask<String, LoginTask.LoginData> {

    private final Activity parent;
    /**
     * Copied into the saved credentials in onFinish. It is false unless rememberCredentials is
     * called before execute.
     */
    private boolean rememberCredentials;

    /**
     * Carries the submitted username and password from the background thread to onFinish. A null
     * LoginData means the user was sent to verification instead.
     */
    protected static class LoginData {
        public LoginData(String username, String password) {
            this.username = username;
            this.password = password;
        }

        final public String getPassword() {
            return password;
        }

        final public String getUsername() {
            return username;
        }

        private final String username;
        private final String password;
    }

    public LoginTask(Activity parent) {
        super(parent, R.string.generic_loading);
        this.parent = parent;
    }

    /**
     * Returns this for chaining, for example new
     * LoginTask(activity).rememberCredentials(true).execute(user, pass).
     */
    public LoginTask rememberCredentials(boolean rememberCredentials) {
        this.rememberCredentials = rememberCredentials;
        return this;
    }

    @Override
    protected final LoginData doInBackgroundThread(String... credentials) throws Exception {
        // Arguments must be given as username, then password.
        final String username = credentials[0];
        final String password = credentials[1];

        Login.SessionData auth = Login.perform(username, password);

        UserSession userSession = Application.getInstance().getUserSession();
        // The session is stored before the branch below, so it is in place whether or not the user
        // is verified.
        userSession.getSession().setSession(auth.sessionToken, auth.userRef);

        LoginData result;
        if (userSession.getCredentials().isUserVerified()) {

            final GetProfileTask getProfileTask = GetProfileTask.createGetProfileTask(getContext());
            // run is called directly, so the profile fetch happens on this background thread
            // before the result is produced.
            getProfileTask.run();
            result = new LoginData(username, password);
        } else {
            Intent intent = new Intent(parent, Welcome.class);
            intent.putExtra("verifyUser", true);
            parent.startActivity(intent);
            result = null;
        }
        return result;
    }

    @Override
    protected final void onCatchException(Exception exception) {
        super.onCatchException(exception);
        FlurrySessionHelper.flurryEvent(FlurryEventsId.FLURRY_LOGIN_FAILED);
        Credentials credentials = new Credentials(getContext());
        // Clearing here means a failed attempt leaves no stored username or password behind.
        credentials.clear();
        ErrorHandlingHelper.handleException(getContext(), exception);
    }

    @Override
    protected void onFinish(LoginData result) {
        super.onFinish(result);
        if (result != null) {
            Credentials credentials = new Credentials(getContext());
            credentials.setUserName(result.getUsername());
            credentials.setPassword(result.getPassword());
            credentials.setRememberCredentials(rememberCredentials);
            credentials.setUseSocialNetworkCredentials(false);
            UserSession userSession = Application.getInstance().getUserSession();
            userSession.start();

            parent.setResult(Activity.RESULT_OK);
            Intent intent = new Intent(parent, NearbyActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing NearbyActivity in the
            // task, and finish below then closes the calling activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            parent.startActivity(intent);

            parent.finish();
        }
    }
}
