/*
 * Drives the account flows end to end in Robolectric against the server store inherited from
 * KiwiTest. It covers the EULA, e-mail sign-in and registration, e-mail verification, password
 * recovery, Facebook and Twitter sign-in, settings, the hidden server setting, forced update,
 * password change and sign-out. The helpers walk the app from the screen AppHost.launch opens,
 * using users the test first adds to the store. A screen opened for a result is built by hand, and
 * its result is fed back to the screen that asked for it.
 */
package com.valritix.kiwi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.camera.CropImage;

import com.valritix.kiwi.android.activity.Eula;
import com.valritix.kiwi.android.activity.ChangePassword;
import com.valritix.kiwi.android.activity.FacebookSession;
import com.valritix.kiwi.android.activity.KonamiPreferences;
import com.valritix.kiwi.android.activity.Login;
import com.valritix.kiwi.android.activity.PasswordRecovery;
import com.valritix.kiwi.android.activity.SettingsPreferences;
import com.valritix.kiwi.android.activity.Register;
import com.valritix.kiwi.android.host.AppHost;
import com.valritix.kiwi.android.nearby.NearbyActivity;
import com.valritix.kiwi.android.newuserprofile.NewUserProfile;
import com.valritix.kiwi.android.welcome.view.SocialAuth;
import com.valritix.kiwi.android.welcome.view.Welcome;

import com.valritix.kiwi.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Calendar;


public class AccountTest extends KiwiTest {

    /** From the start, through the EULA, to the Login screen. */
    private Login openLogin() throws Exception {
        // With no accepted EULA, the e-mail login button first opens Eula for a result.
        final Activity welcome = AppHost.launch();
        click(welcome, R.id.login_email);
        final ShadowActivity.IntentForResult eulaRequest = shadowOf(welcome).getNextStartedActivityForResult();
        final Eula eula = Robolectric.buildActivity(Eula.class, eulaRequest.intent).setup().get();
        shadowOf(eula).clickMenuItem(R.id.accept_eula);
        assertFalse("accepted without the first box", eula.isFinishing());
        ((CheckBox) eula.findViewById(R.id.check1)).setChecked(true);
        // Only the first box is checked before this second accept, and that is enough for the
        // activity to finish.
        shadowOf(eula).clickMenuItem(R.id.accept_eula);
        assertTrue(eula.isFinishing());
        // The Eula's result code is handed back by hand, with no data, as the platform would do
        // when it finishes.
        shadowOf(welcome).receiveResult(eulaRequest.intent, shadowOf(eula).getResultCode(), null);
        return next(welcome, Login.class);
    }

    private Activity signIn(Login login, String email, String password) throws Exception {
        type(login, R.id.username_text, email);
        type(login, R.id.password_text, password);
        click(login, R.id.login);
        // Returns the same Login, so a test can read the outcome of this attempt from it or try
        // again.
        return login;
    }

    private Register openRegister() throws Exception {
        final Login login = openLogin();
        click(login, R.id.register);
        return next(login, Register.class);
    }

    private void fillRegistration(Register register, String firstName, String email) throws Exception {
        type(register, R.id.activity_register_firstName, firstName);
        type(register, R.id.activity_register_lastName, "Brown");
        type(register, R.id.activity_register_email, email);
        type(register, R.id.activity_register_password, "secret1");
        type(register, R.id.activity_register_confirm_password, "secret1");
        // Month 4 is May, because the date picker counts months from zero; that is why the server
        // later holds May 21.
        pickBirthday(register, 1990, 4, 21);
        click(register, R.id.sex_female);
    }

    private static void pickBirthday(Register register, int year, int month, int day) throws Exception {
        click(register, R.id.activity_register_birthday);
        final DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        birthday.updateDate(year, month, day);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the OK click queued on the main thread, so the form
        // holds the date before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registerWithEmailAndPictureSignsTheNewAccountIn() throws Exception {
        final Register register = openRegister();
        fillRegistration(register, "Bea", "bea@example.com");
        click(register, R.id.activity_register_picture);
        final ShadowActivity.IntentForResult pick = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked content URI makes Register start the crop activity for a result.
        pickPicture(register, pick, "content://media/internal/images/media/7");
        final ShadowActivity.IntentForResult crop = shadowOf(register).getNextStartedActivityForResult();
        final CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        shadowOf(register).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), null);
        // The cropped picture ends up in the temporary file, which must not be empty before
        // joining.
        assertTrue(Config.FILE_TEMP_PICTURE.length() > 0);

        // Joining asks for confirmation, and its OK button continues the registration.
        click(register, R.id.activity_register_join);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(register, NearbyActivity.class);
        final Store.User bea = store.userByEmail("bea@example.com");
        assertEquals("FEMALE", bea.info("sex"));
        // The chosen sex and birth date reach the server as FEMALE and the ISO date string, and
        // the cropped picture arrives as image bytes.
        assertEquals("1990-05-21", bea.info("bornDate"));
        assertTrue(bea.image.length > 0);
    }

    @Test
    public void registrationMistakesShowTheirMessages() throws Exception {
        // This account's e-mail is reused below to produce the conflict.
        store.addUser("ann@example.com", "secret1", "Ann", "Smith", true);
        final Register register = openRegister();
        // A two-letter first name gives the first-name error dialog.
        fillRegistration(register, "Al", "cy@example.com");
        click(register, R.id.activity_register_join);
        assertDialog(text(R.string.register_error_firstName));
        fillRegistration(register, "Cyd", "ann@example.com");
        click(register, R.id.activity_register_join);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirmation, the server refuses the taken e-mail, and this is shown as a toast
        // rather than a dialog.
        assertToast(text(R.string.register_error_conflict));
        final Calendar young = Calendar.getInstance();
        young.add(Calendar.YEAR, -14);
        // Today minus fourteen years plus one day is one day short of fourteen, which the form
        // rejects with the age dialog.
        young.add(Calendar.DAY_OF_MONTH, 1);
        pickBirthday(register, young.get(Calendar.YEAR), young.get(Calendar.MONTH), young.get(Calendar.DAY_OF_MONTH));
        click(register, R.id.activity_register_join);
        assertDialog(text(R.string.activity_register_error_age));
    }

    @Test
    public void signInWithEmailOpensNearbyAndStoresTheProfile() throws Exception {
        store.addUser("ann@example.com", "secret1", "Ann", "Smith", true);
        final Login login = openLogin();
        signIn(login, "ann@example.com", "secret1");
        next(login, NearbyActivity.class);
        // The first name read from the application's session shows that the signed-in profile was
        // kept.
        assertEquals("Ann", Application.getInstance().getUserSession().getSession().getUserFirstName());
    }

    @Test
    public void signInMistakesShowTheirMessages() throws Exception {
        store.addUser("ann@example.com", "secret1", "Ann", "Smith", true);
        final Login login = openLogin();
        // A domain without a dot fails the e-mail form check.
        signIn(login, "ann@example", "secret1");
        assertDialog(text(R.string.register_error_email));
        // A five-letter password gives the password error. The next attempt has a valid form and
        // reaches the server, which refuses it.
        signIn(login, "ann@example.com", "short");
        assertDialog(text(R.string.register_error_password));
        signIn(login, "ann@example.com", "wrong-password");
        assertToast(text(R.string.error_unauthorized));
    }

    /** Cy, not verified yet, signs in: Welcome asks for the e-mail address to verify. */
    private AlertDialog verifyPrompt() throws Exception {
        final Login login = openLogin();
        // The unverified user signs in with the right password and lands on Welcome, whose latest
        // dialog is the verify prompt.
        signIn(login, "cy@example.com", "secret1");
        next(login, Welcome.class);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void anUnverifiedAccountVerifiesItsEmail() throws Exception {
        final Store.User cy = store.addUser("cy@example.com", "secret1", "Cy", "Jones", false);
        final AlertDialog prompt = verifyPrompt();
        assertEquals(text(R.string.insert_mail_message), String.valueOf(shadowOf(prompt).getMessage()));
        ((TextView) prompt.findViewById(R.id.field_email)).setText("cy@example.com");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The verified message follows a server round trip, so the test polls for it before
        // checking the store's flag.
        waitFor(() -> text(R.string.verified_mail_message).equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        assertTrue(cy.verified);
    }

    @Test
    public void aFailedVerificationOffersTheSignUpPage() throws Exception {
        store.addUser("cy@example.com", "secret1", "Cy", "Jones", false);
        final AlertDialog prompt = verifyPrompt();
        ((TextView) prompt.findViewById(R.id.field_email)).setText("someone@example.com");
        // An e-mail other than the account's fails verification and leads to the sign-up dialog.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertDialog(text(R.string.verified_singup_message));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting that dialog opens a view intent from the application context; the test waits
        // for it.
        waitFor(() -> {
            final Intent browser = shadowOf(Application.getInstance()).getNextStartedActivity();
            return browser != null && Intent.ACTION_VIEW.equals(browser.getAction());
        });
    }

    @Test
    public void forgottenPasswordAsksTheServerForAReset() throws Exception {
        store.addUser("ann@example.com", "secret1", "Ann", "Smith", true);
        final Activity welcome = AppHost.launch();
        click(welcome, R.id.forgotCredentials);
        final PasswordRecovery recovery = next(welcome, PasswordRecovery.class);
        type(recovery, R.id.activity_passwordrecovery_email, "nobody@example.com");
        click(recovery, R.id.activity_passwordrecovery_button);
        assertToast(text(R.string.recover_password_email_not_found));
        // The surrounding spaces show the input is trimmed before the reset request that the store
        // records.
        type(recovery, R.id.activity_passwordrecovery_email, " ann@example.com ");
        click(recovery, R.id.activity_passwordrecovery_button);
        assertDialog(text(R.string.dialog_passwordrecovery_done_text));
        assertEquals("ann@example.com", store.passwordResets.get(0));
    }

    @Test
    public void signInWithFacebookOpensNearbyWithABackendSession() throws Exception {
        // The EULA is marked accepted up front, so the Facebook button leads straight to
        // FacebookSession.
        acceptEula();
        final Activity welcome = AppHost.launch();
        click(welcome, R.id.login_fb);
        final ShadowActivity.IntentForResult facebook = shadowOf(welcome).getNextStartedActivityForResult();
        final FacebookSession session = Robolectric.buildActivity(FacebookSession.class, facebook.intent).setup().get();
        // FacebookSession's result code and data go back to Welcome, which then signs in with the
        // backend.
        shadowOf(welcome).receiveResult(facebook.intent, shadowOf(session).getResultCode(), shadowOf(session).getResultIntent());
        next(welcome, NearbyActivity.class);
        // The user is looked up by the access token of the Facebook SDK's active session.
        final Store.User user = store.userByNetwork("facebook", com.facebook.Session.getActiveSession().getAccessToken());
        assertTrue(store.hasSession(user));
        assertEquals(String.valueOf(user.id), Application.getInstance().getUserSession().getSession().getUserId());
    }

    @Test
    public void signInWithTwitterUsesTheDevicesTwitterAccount() throws Exception {
        acceptEula();
        // The account type and token type are the ones SocialAuth asks the account manager for, so
        // its lookup finds this account and this token.
        final Account account = new Account("bea", "com.twitter.android.auth.login");
        shadowOf(AccountManager.get(Application.getInstance())).addAccount(account);
        AccountManager.get(Application.getInstance()).setAuthToken(account, "com.twitter.android.auth.login", "tw-token-bea");
        final Activity welcome = AppHost.launch();
        click(welcome, R.id.login_twitter);
        final ShadowActivity.IntentForResult auth = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals("twitter", auth.intent.getStringExtra("social"));
        final SocialAuth socialAuth = Robolectric.buildActivity(SocialAuth.class, auth.intent).setup().get();
        // SocialAuth works on the application's executor, so the test waits for it to finish
        // before reading its result.
        waitFor(socialAuth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(socialAuth).getResultCode());
        shadowOf(welcome).receiveResult(auth.intent, shadowOf(socialAuth).getResultCode(), shadowOf(socialAuth).getResultIntent());
        next(welcome, NearbyActivity.class);
        assertTrue(store.hasSession(store.userByNetwork("twitter", "tw-token-bea")));
    }

    private static void acceptEula() {
        // Marks the EULA as accepted in its preferences file before the app is launched.
        Application.getInstance().getSharedPreferences("eula", 0).edit().putBoolean("accepted", true).commit();
    }

    private NearbyActivity signedIn() throws Exception {
        return signedIn(store.addUser("ann@example.com", "secret1", "Ann", "Smith", true));
    }

    @Test
    public void settingsChangesArePostedToTheServer() throws Exception {
        final NearbyActivity nearby = signedIn();
        // Drawer row 5 is SettingsPreferences in NearbyActivity's target list.
        shadowOf((ListView) nearby.findViewById(R.id.drawer_menu)).performItemClick(5);
        final SettingsPreferences settings = next(nearby, SettingsPreferences.class);
        final ListPreference chat = (ListPreference) settings.findPreference("preferenceChat");
        // The change listeners are called directly, as a pick in each list would call them.
        chat.getOnPreferenceChangeListener().onPreferenceChange(chat, "NONE");
        final ListPreference notifications = (ListPreference) settings.findPreference("preferenceNotifications");
        notifications.getOnPreferenceChangeListener().onPreferenceChange(notifications, "FRIENDS");
        final Store.User ann = store.userByEmail("ann@example.com");
        // The posts run asynchronously, so the test waits for the notifications value and then
        // checks the chat value.
        waitFor(() -> "FRIENDS".equals(ann.config("notifications", "notificationtype")));
        assertEquals("NONE", ann.config("chat", "notificationtype"));
    }

    @Test
    public void privacyBoxesShowTheServersFlagsAndAChangeKeepsTheOthers() throws Exception {
        final Store.User ann = store.addUser("ann@example.com", "secret1", "Ann", "Smith", true);
        ann.setConfig("privacy", SettingsPreferences.PREFERENCE_USE_OF_DATA_THIRD_PARTIES, true);
        ann.setConfig("privacy", SettingsPreferences.PREFERENCE_TRUNCATE_LAST_NAME, true);
        final NearbyActivity nearby = signedIn(ann);
        shadowOf((ListView) nearby.findViewById(R.id.drawer_menu)).performItemClick(5);
        final SettingsPreferences settings = next(nearby, SettingsPreferences.class);
        final CheckBoxPreference truncate = (CheckBoxPreference) settings.findPreference(SettingsPreferences.PREFERENCE_TRUNCATE_LAST_NAME);
        // Waiting for the box to be checked shows the server's flags have loaded before one of
        // them is changed.
        waitFor(truncate::isChecked);
        shadowOf(settings.getListView()).performItemClick(3);
        // All three flags must be true on the server, so changing the use-of-data box keeps the
        // two set beforehand.
        waitFor(() -> "true".equals(ann.config("privacy", SettingsPreferences.PREFERENCE_USE_OF_DATA))
                && "true".equals(ann.config("privacy", SettingsPreferences.PREFERENCE_USE_OF_DATA_THIRD_PARTIES))
                && "true".equals(ann.config("privacy", SettingsPreferences.PREFERENCE_TRUNCATE_LAST_NAME)));
    }

    @Test
    public void theHiddenServerSettingChoosesTheServer() throws Exception {
        store.addUser("ann@example.com", "secret1", "Ann", "Smith", true);
        final Login login = openLogin();
        // This user name with an empty password opens the hidden KonamiPreferences screen instead
        // of signing in.
        signIn(login, "UUDDLRLRBA", "");
        final KonamiPreferences konami = next(login, KonamiPreferences.class);
        ((EditTextPreference) konami.findPreference("server")).setText("127.0.0.2");
        // With the server preference pointing elsewhere, the same credentials end in the
        // connection-error toast; setting it back to localhost signs in.
        signIn(login, "ann@example.com", "secret1");
        assertToast(text(R.string.error_connection));
        ((EditTextPreference) konami.findPreference("server")).setText("localhost");
        signIn(login, "ann@example.com", "secret1");
        next(login, NearbyActivity.class);
    }

    @Test
    public void anOldVersionIsAskedToUpdate() throws Exception {
        // The store's threshold is set high enough that this build counts as too old.
        store.mustUpdateBelow = 1000;
        final NearbyActivity nearby = signedIn();
        final SharedPreferences check = nearby.getSharedPreferences("CheckVersion", 0);
        waitFor(() -> check.getBoolean("version_must_update", false));
        // A new NearbyActivity, created after the must-update flag is stored, shows the update
        // dialog.
        Robolectric.buildActivity(NearbyActivity.class).setup();
        assertDialog(text(R.string.dialog_must_update_message));
    }

    /** From the main screen's drawer to the own profile's menu, and picks an item in it. */
    private NewUserProfile pickFromOwnProfileMenu(NearbyActivity nearby, int item) throws Exception {
        // Drawer row 0 opens the user's own profile.
        shadowOf((ListView) nearby.findViewById(R.id.drawer_menu)).performItemClick(0);
        final NewUserProfile profile = next(nearby, NewUserProfile.class);
        click(profile, R.id.popup_menu);
        // The popup item is performed by id, as a tap on it would be.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        return profile;
    }

    @Test
    public void changePasswordFromTheOwnProfile() throws Exception {
        final NearbyActivity nearby = signedIn();
        final NewUserProfile profile = pickFromOwnProfileMenu(nearby, R.id.change_profile_password);
        final ChangePassword change = next(profile, ChangePassword.class);
        type(change, R.id.activity_changepassword_oldPassword, "wrong1");
        type(change, R.id.activity_changepassword_newPassword, "secret2");
        type(change, R.id.activity_changepassword_confirm, "secret2");
        click(change, R.id.activity_changepassword_submit);
        // A wrong old password is refused with a dialog. The new-password fields keep their values
        // for the retry below.
        assertDialog(text(R.string.error_changepassword_wrongPwd));
        type(change, R.id.activity_changepassword_oldPassword, "secret1");
        click(change, R.id.activity_changepassword_submit);
        waitFor(change::isFinishing);
        assertEquals("secret2", store.userByEmail("ann@example.com").password);
        // Both the server and the stored credentials hold the new password afterwards.
        assertEquals("secret2", Application.getInstance().getUserSession().getCredentials().getPassword());
    }

    @Test
    public void signOutFromTheOwnProfileEndsTheSession() throws Exception {
        final NearbyActivity nearby = signedIn();
        final NewUserProfile profile = pickFromOwnProfileMenu(nearby, R.id.logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the logout dialog leads back to Welcome.
        next(profile, Welcome.class);
        assertFalse(store.hasSession(store.userByEmail("ann@example.com")));
        // Launching again opens Welcome, so the sign-out is kept for the next start.
        assertEquals(Welcome.class, AppHost.launch().getClass());
    }
}
