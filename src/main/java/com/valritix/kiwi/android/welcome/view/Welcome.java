/*
 * Drives the login screen. Taps on the login buttons start an email login, a social-network login,
 * password recovery, or the product web site, but only after a connectivity check. If the EULA has
 * not been accepted yet, the button's tag is used as the request code for the EULA screen, and
 * onActivityResult uses that code to resume the chosen login. Results from the social and Facebook
 * screens yield a token. The token is either sent through the WelcomeController or stored straight
 * into the application's user session. After login, a verified user's profile is fetched. An
 * unverified user is sent through VerifyUserDialog's email flow. Once the profile arrives, the
 * nearby screen opens and this activity finishes. The spinner dialog stays shown from the start of
 * a login until a result, a failure or a verification dialog replaces it.
 */
package com.valritix.kiwi.android.welcome.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.activity.Dispatcher;
import com.valritix.kiwi.android.activity.Eula;
import com.valritix.kiwi.android.activity.FacebookSession;
import com.valritix.kiwi.android.activity.Login;
import com.valritix.kiwi.android.activity.PasswordRecovery;
import com.valritix.kiwi.android.activity.util.FlurryEventsId;
import com.valritix.kiwi.android.activity.util.FlurrySessionHelper;
import com.valritix.kiwi.android.activity.util.HockeyAppSession;
import com.valritix.kiwi.android.common.constant.Fonts;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.data.Credentials;
import com.valritix.kiwi.android.dialog.SpinningKiwiDialog;
import com.valritix.kiwi.android.nearby.NearbyActivity;
import com.valritix.kiwi.android.task.util.SendDataTask;
import com.valritix.kiwi.android.util.SanityCheckHelper;
import com.valritix.kiwi.android.welcome.controller.WelcomeController;
import com.valritix.kiwi.android.welcome.core.WelcomeManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Welcome Activity : offers the available login options.
 */
public class Welcome extends Activity implements View.OnClickListener {

    /**
     * Request code for the email Login screen. No case in onActivityResult matches it, so an OK
     * result from Login causes no action here.
     */
    private static final int PROMPT_FOR_REAUTH = 20110713;

    private ImageView enterWithFacebook;
    private ImageView enterWithEmail;
    private ImageView enterWithTwitter;
    private TextView forgotCredentials;
    private TextView poweredBy;

    private TextView title;
    private TextView subtitle;
    private TextView slogan;

    private ImageView enterWithGplus;
    private SanityCheckHelper sanityCheckHelper;
    private WelcomeController controller;

    /**
     * Created in onCreate. Every login path shows it, and failed results, verification dialogs and
     * the profile success dismiss it.
     */
    public SpinningKiwiDialog spinningKiwiDialog;

    @Override
    public void onClick(View v) {

        // Clicks are ignored unless the sanity check reports a connection.
        sanityCheckHelper.check();
        if(sanityCheckHelper.isConnected()){
            // The view tag is the request code used to resume the chosen login once the EULA is accepted
            if(shouldShowEula() && v.getTag() != null){
                // Only views with a tag (the four login buttons) go through the EULA gate. The
                // powered-by and forgot-credentials views have no tag, so they work before
                // acceptance. Example: tapping email before acceptance opens the EULA with request
                // code 290695, and an OK result calls onEnterEmailClicked.
                startActivityForResult(new Intent(Welcome.this, Eula.class), Integer.parseInt(v.getTag().toString()));
            }
            else if (v.equals(enterWithEmail)) {
                onEnterEmailClicked();
            } else if (v.equals(enterWithFacebook)) {
                onEnterWithSocialClicked("facebook");
            } else if (v.equals(forgotCredentials)) {
                onForgotCredentialsClicked();
            } else if (v.equals(enterWithTwitter)) {
                onEnterWithSocialClicked("twitter");
            } else if (v.equals(enterWithGplus)) {
                onEnterWithSocialClicked("googleplus");
            } else if (v.equals(poweredBy)) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.kiwi_web_site))));
            }
        }
    }

    /**
     * Loads the first class named in supported_social_networks_auth by reflection and starts it
     * with request code 101284, marking it as a reauth when asked. If the array is empty or its
     * first entry is blank, the Facebook login runs instead. If the class cannot be loaded, the
     * error is printed and no login starts.
     */
    private void onEnterWithSocialNetwork(boolean reauth) {
        String[] socialNetworkAuthModules = getResources().getStringArray(R.array.supported_social_networks_auth);

        if (socialNetworkAuthModules.length != 0 && socialNetworkAuthModules[0].length() != 0) {
            try {
                Class socialAuth = Class.forName(socialNetworkAuthModules[0]);
                Intent intent = new Intent(this, socialAuth);
                if (reauth)
                    intent.putExtra("reauth", true);
                startActivityForResult(intent, 101284);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        else {
            onEnterWithSocialClicked("facebook");
        }
    }

    private void onForgotCredentialsClicked() {
        Intent myIntent = new Intent(this, PasswordRecovery.class);
        startActivity(myIntent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent arguments) {
        super.onActivityResult(requestCode, resultCode, arguments);
        String fbToken;
        // Any cancelled or failed result only hides the spinner. The isShowing check matters
        // because EULA results arrive with no spinner on screen.
        if (resultCode != RESULT_OK) {
            if(spinningKiwiDialog.isShowing()) {
                spinningKiwiDialog.dismiss();
            }
        }
        else {
            switch (requestCode) {
                // Result of the reflected auth module. Its token is sent to the controller as a
                // "linkedin" login.
                case 101284:
                    String linToken = arguments.getStringExtra("token");
                    loginKiwiWithSocialNetwork("linkedin", linToken);
                    break;
                case 290694:
                    onEnterWithSocialClicked("googleplus");
                    break;
                case 290691:
                    // The SocialAuth screen already returns a session, so it is stored directly
                    // with no controller round trip. The user is marked verified first, so
                    // notifyLoginSuccess goes straight to the profile fetch.
                    String token = arguments.getStringExtra("token");
                    String userReference = arguments.getStringExtra("userReference");

                    storeSessionData(userReference, token);
                    setSocialNetworkCredentials();
                    setUserVerified(true);
                    sendEulaPreferences();
                    notifyLoginSuccess();
                    break;
                case 290692:
                    onEnterWithSocialClicked("facebook");
                    break;
                case 1:
                    FlurrySessionHelper.flurryEvent(FlurryEventsId.FLURRY_LOGIN_FACEBOOK);
                    // The token is read from the Facebook SDK's active session, which
                    // FacebookSession is expected to have opened, not from the result intent.
                    fbToken = (Session.getActiveSession().getAccessToken());
                    loginKiwiWithSocialNetwork("facebook", fbToken);
                    break;
                case 290693:
                    onEnterWithSocialClicked("twitter");
                    break;
                case 290695:
                    onEnterEmailClicked();
                    break;
            }
        }
    }

    /**
     * Posts the two privacy choices, each read from default preferences with a false fallback, to
     * Path.CONFIG_PRIVACY as JSON without on-screen feedback. The JSONException can only come from
     * building the payload, and it is printed and the request skipped.
     */
    private void sendEulaPreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            JSONObject payload = new JSONObject();
            payload.put("useOfData", sharedPreferences.getBoolean("useOfData", false));
            payload.put("useOfDataThirdParties", sharedPreferences.getBoolean("useOfDataThirdParties", false));
            SendDataTask.RequestData<JSONObject> requestData = new SendDataTask.RequestData<JSONObject>(Path.CONFIG_PRIVACY, SendDataTask.Method.POST, payload);
            SendDataTask<JSONObject> task = new SendDataTask<JSONObject>(this);
            task.setShowMessageFeedback(false);
            task.execute(requestData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void storeSessionData(String userReference, String token) {
        Application.getInstance().getUserSession().getSession()
                .setSession(token, userReference);
    }

    private static void setSocialNetworkCredentials() {
        Application
                .getInstance()
                .getUserSession()
                .getCredentials().setUseSocialNetworkCredentials(true);
    }

    /**
     * Public and static so the flag on the shared session credentials can be set without an
     * instance.
     */
    public static void setUserVerified(boolean isUserVerified){
        Credentials appCredentials = Application.getInstance().getUserSession().getCredentials();
        appCredentials.setVerifiedUser(isUserVerified);
    }

    /**
     * Shows the spinner before the controller call so it stays visible until a notify method or a
     * failed result dismisses it.
     */
    private void loginKiwiWithSocialNetwork(final String social, String token) {
        spinningKiwiDialog.show();
        controller.sendTokenForLogin(token, social);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before setupViews looks up its views. The spinner
        // must exist before the verify-user dialog, because showVerifyUserDialog dismisses it.
        super.onCreate(savedInstanceState);

        HockeyAppSession.startHockeyAppUpdateManager(this);

        setContentView(R.layout.activity_welcome);
        WelcomeManager singleton = WelcomeManager.getInstance();
        controller = singleton.getController(this);
        setupViews();

        sanityCheckHelper = new SanityCheckHelper(this);
        spinningKiwiDialog = new SpinningKiwiDialog(this, getString(R.string.logging_in));

        // Callers can open this screen with the verifyUser extra to go straight to the email
        // prompt.
        boolean verifyUser = getIntent().getBooleanExtra("verifyUser", false);
        if(verifyUser){
            showVerifyUserDialog(VerifyUserDialog.INSERT_MAIL, R.string.insert_mail_title, R.string.insert_mail_message, R.string.dialog_button_ok);
        }

        Application.getInstance().getUserSession().startLocationService();
    }

    private boolean shouldShowEula(){
        // Returns true until the Eula screen stores true under its accepted key.
        SharedPreferences eulaPreferences = getSharedPreferences(Eula.PREFERENCE_EULA, MODE_PRIVATE);
        return !eulaPreferences.getBoolean(Eula.PREFERENCE_EULA_ACCEPTED, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setupViews() {
        enterWithEmail = (ImageView) findViewById(R.id.login_email);
        // Each login button's tag is its request code. onClick passes the tag to the EULA screen,
        // and onActivityResult maps it back to the same login.
        enterWithEmail.setTag(290695);
        enterWithEmail.setOnClickListener(this);
        enterWithFacebook = (ImageView) findViewById(R.id.login_fb);
        enterWithFacebook.setTag(290692);
        enterWithFacebook.setOnClickListener(this);
        enterWithTwitter = (ImageView) findViewById(R.id.login_twitter);
        enterWithTwitter.setTag(290693);
        enterWithTwitter.setOnClickListener(this);
        enterWithGplus = (ImageView) findViewById(R.id.login_gplus);
        enterWithGplus.setTag(290694);
        enterWithGplus.setOnClickListener(this);
        poweredBy = (TextView) findViewById(R.id.powered_kiwi_local);
        poweredBy.setOnClickListener(this);

        forgotCredentials = (TextView) findViewById(R.id.forgotCredentials);
        forgotCredentials.setTypeface(Fonts.ROBOTO_BOLD);
        forgotCredentials.setOnClickListener(this);

        title = (TextView) findViewById(R.id.title);
        title.setTypeface(Fonts.FRUTIGER_ROMAN);
        subtitle = (TextView) findViewById(R.id.subTitle);
        subtitle.setTypeface(Fonts.FRUTIGER_BOLD);
        slogan = (TextView) findViewById(R.id.slogan);
        slogan.setTypeface(Fonts.ROBOTO_MEDIUM);
    }

    private void onEnterEmailClicked() {
        startActivityForResult(Login.class);
    }

    @Override
    public void onBackPressed() {
        // Back does not just close this screen. It sends an EXIT request to Dispatcher and clears
        // the activities above it.
        Intent intent = new Intent(Welcome.this, Dispatcher.class);
        intent.putExtra("EXIT", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * The Facebook path uses request code 1 and returns only success, with the token read later.
     * The other networks use SocialAuth with request code 290691, which returns the token and user
     * reference as extras.
     */
    private void onEnterWithSocialClicked(String social) {
        spinningKiwiDialog.show();
        if ("facebook".equals(social)) {
            Intent intent = new Intent(this, FacebookSession.class);
            startActivityForResult(intent, 1);
        }
        else {
            Intent intent = new Intent(this, SocialAuth.class);
            intent.putExtra("social", social);
            startActivityForResult(intent, 290691);
        }
    }

    private void startActivityForResult(Class klass) {
        startActivityForResult(new Intent(this, klass), PROMPT_FOR_REAUTH);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurrySessionHelper.startFlurrySession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurrySessionHelper.stopFlurrySession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HockeyAppSession.startHockeyAppCrashReport(this);
    }

    public void notifyLoginSuccess(){
        // The flag comes from the shared session credentials. SocialAuth logins set it to true
        // just before this call.
        boolean isUserVerified = Application.getInstance().getUserSession().getCredentials().isUserVerified();
        if(isUserVerified){
            controller.getUserProfile();
        }
        else{
            showVerifyUserDialog(VerifyUserDialog.INSERT_MAIL, R.string.insert_mail_title, R.string.insert_mail_message, R.string.dialog_button_ok);
        }
    }

    public void notifyGetUserProfileSuccess(){
        // The session is started before NearbyActivity launches. finish removes this screen from
        // the back stack.
        Application.getInstance().getUserSession().start();
        Intent intent = new Intent(this, NearbyActivity.class);
        startActivity(intent);

        spinningKiwiDialog.dismiss();
        finish();
    }

    public void notifyReauthNeeded() {
        // Reauth always goes through the configured auth module, or through Facebook when none is
        // configured.
        onEnterWithSocialNetwork(true);
    }

    public void showVerifyUserDialog(final int type, final int titleRes, final int messageRes, final int positiveButtonRes){
        // The spinner is dismissed on the calling thread, while the dialog is built on the UI
        // thread through runOnUiThread, because VerifyUserDialog inflates views.
        spinningKiwiDialog.dismiss();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VerifyUserDialog verifyUserDialog = new VerifyUserDialog(Welcome.this, type, titleRes, messageRes, positiveButtonRes);
                verifyUserDialog.showDialog();
            }
        });
    }

    public void verifyUser(String email) {
        controller.verifyUser(email);
    }

    public void notifyVerifiedSuccess() {
        showVerifyUserDialog(VerifyUserDialog.VERIFY_SUCCESS, R.string.verified_mail_title, R.string.verified_mail_message, R.string.dialog_button_ok);
    }

    public void notifyVerifiedFailed() {
        // The failed dialog's positive button opens the sign-up page instead of retrying.
        showVerifyUserDialog(VerifyUserDialog.VERIFY_FAILED, R.string.verified_singup_title, R.string.verified_singup_message, R.string.verified_singup_go);
    }
}
