/*
 * Login screen that prefills the e-mail and password from stored Credentials and wires up its
 * links. The login button either opens the hidden KonamiPreferences screen for one special
 * username, or validates the input and starts LoginTask. That task is passed the remember-me
 * choice. The register text opens Register, and the powered-by text opens the product web site in
 * a browser.
 */
package com.valritix.kiwi.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.activity.util.FlurryEventsId;
import com.valritix.kiwi.android.activity.util.FlurrySessionHelper;
import com.valritix.kiwi.android.activity.util.HockeyAppSession;
import com.valritix.kiwi.android.common.constant.Fonts;
import com.valritix.kiwi.android.data.Credentials;
import com.valritix.kiwi.android.task.LoginTask;

import java.util.Locale;

import net.galberix.lib.android.app.dialog.ErrorDialog;
import net.galberix.lib.android.net.EmailValidator;
import net.galberix.lib.android.view.inputmethod.KeyboardHelper;

/**
 * Responsible of the login screen (e-mail and password boxes).
 * This screen also contains a hidden Easter egg leading to the settings secret screen.
 */
public class Login extends Activity implements View.OnClickListener {

	/**
	 * Views bound in setupViews; onClick compares the clicked view against these to choose an
	 * action.
	 */
	private TextView title, subtitle, loginButton, notRegisteredYet, poweredBy;
	private EditText loginUsername, loginPassword;
	private CheckBox remember;
	private Credentials credentials;

	public static final String EXTRA_LINK_FACEBOOK = "link_facebook";

	@Override
	public final void onClick(View view) {
		if (view.equals(loginButton)) {
			onLoginButtonClicked();
		} else if (view.equals(notRegisteredYet)) {
			onNotRegisteredYetClicked();
		}else if (view.equals(poweredBy)) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.kiwi_web_site))));
		}
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/**Initialize hockeyapp updateManager that checks for updates*/
		HockeyAppSession.startHockeyAppUpdateManager(this);

		setContentView(R.layout.activity_login);

		getWindow().setBackgroundDrawableResource(R.drawable.background);
		setupViews();
	}

	/**
	 * Used to load necessary views on activity initialization.
	 */
	private void setupViews() {
		// Supplies the remembered user name, password and remember-me flag used to fill the fields
		// below.
		credentials = new Credentials(this);
		title = (TextView) findViewById(R.id.title);
		title.setTypeface(Fonts.FRUTIGER_ROMAN);
		subtitle = (TextView) findViewById(R.id.subTitle);
		subtitle.setTypeface(Fonts.FRUTIGER_BOLD);
		remember = (CheckBox) findViewById(R.id.remember_text);
		remember.setTypeface(Fonts.ROBOTO_REGULAR);
		remember.setOnClickListener(this);
		// The checkbox starts from the stored preference; its state is read only when login is
		// clicked.
		remember.setChecked(credentials.isRememberingCredentials());
		loginButton = (TextView) findViewById(R.id.login);
		loginButton.setTypeface(Fonts.ROBOTO_BOLD);
		loginButton.setOnClickListener(this);
		loginUsername = (EditText) findViewById(R.id.username_text);
		loginUsername.setTypeface(Fonts.ROBOTO_REGULAR);
		loginUsername.setText(credentials.getUserName());
		loginPassword = (EditText) findViewById(R.id.password_text);
		loginPassword.setTypeface(Fonts.ROBOTO_REGULAR);
		loginPassword.setText(credentials.getPassword());
		notRegisteredYet = (TextView) findViewById(R.id.register);
		notRegisteredYet.setTypeface(Fonts.ROBOTO_BOLD);
		notRegisteredYet.setOnClickListener(this);

		if (credentials.isRememberingCredentials() && credentials.hasValidCredentials()) {
			loginUsername.setText(credentials.getUserName());
			loginPassword.setText(credentials.getPassword());
		}

		poweredBy = (TextView) findViewById(R.id.powered_kiwi_local);
		poweredBy.setOnClickListener(this);
	}

	/**
	 * Called when the login button is clicked.
	 */
	private void onLoginButtonClicked() {
		// Logged on every click, including clicks that then fail validation.
		FlurrySessionHelper.flurryEvent(FlurryEventsId.FLURRY_LOGIN_NORMAL);
		final String password = loginPassword.getText().toString();
		final String username = loginUsername.getText().toString();
		// hide keyboard
		KeyboardHelper.hideKeyboard(loginUsername);
		KeyboardHelper.hideKeyboard(loginPassword);
		// Lowercased with the default locale, so "UUDDLRLRBA" also matches; this check comes
		// before e-mail validation because the value is not an e-mail address.
		if ("uuddlrlrba".equals(username.toLowerCase(Locale.getDefault()))) {
			startActivity(new Intent(this, KonamiPreferences.class));
		} else if (EmailValidator.isValid(username) == false) {
			new ErrorDialog(this, R.string.register_error_email).show();
		} else if (password.length() < 6) {
			new ErrorDialog(this, R.string.register_error_password).show();
		} else {
			// The task receives username then password as its parameters, plus whether to store
			// them.
			new LoginTask(this).rememberCredentials(remember.isChecked()).execute(username, password);
		}
	}

	/**
	 * Called when the register text is clicked.
	 */
	private void onNotRegisteredYetClicked() {
		final Intent intent = new Intent(this, Register.class);
		startActivity(intent);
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
		/**Initialize hockeyapp crash manager*/
		HockeyAppSession.startHockeyAppCrashReport(this);
	}
}
