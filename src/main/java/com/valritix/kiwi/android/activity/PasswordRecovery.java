/*
 * Password recovery screen that collects an e-mail address, prefilled from the EXTRA_USERNAME
 * extra when the launching intent has one. The address can be submitted with the button or through
 * the keyboard action on the field. Either way, the keyboard is hidden and ChangePasswordTask runs
 * with the trimmed address and a "working" message resource. The action bar shows a back logo that
 * returns to the previous screen.
 */
package com.valritix.kiwi.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.activity.util.FlurrySessionHelper;
import com.valritix.kiwi.android.activity.util.HockeyAppSession;
import com.valritix.kiwi.android.common.constant.Fonts;
import com.valritix.kiwi.android.task.ChangePasswordTask;

import net.galberix.lib.android.view.inputmethod.KeyboardHelper;

/**
 * Will be launched whenever a password change is about to be done.
 */
public class PasswordRecovery extends SherlockActivity implements View.OnClickListener {

	private EditText emailAddress;
	private Button submitButton;
	private ActionBar mActionBar;
	private TextView enterYourEmail,tagLine;

	public static final String EXTRA_USERNAME = "username";

	@Override
	public void onClick(View v) {
		// The e-mail field counts as a submit source too, matching the editor action wired to this
		// listener in onCreate.
		if (v.equals(submitButton) || v.equals(emailAddress)) {
			onSubmitClicked();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passwordrecovery);
		emailAddress = (EditText) findViewById(R.id.activity_passwordrecovery_email);
		emailAddress.setTypeface(Fonts.ROBOTO_REGULAR);
		submitButton = (Button) findViewById(R.id.activity_passwordrecovery_button);
		submitButton.setTypeface(Fonts.ROBOTO_BOLD);
		submitButton.setOnClickListener(this);
		tagLine = (TextView) findViewById(R.id.activity_passwordrecovery_tagline);
		tagLine.setTypeface(Fonts.ROBOTO_LIGHT);
		enterYourEmail = (TextView) findViewById(R.id.activity_passwordrecovery_enterYourEmail);
		enterYourEmail.setTypeface(Fonts.ROBOTO_LIGHT);

		// Only a present extra overwrites the field, so without it the field starts empty.
		if (getIntent().hasExtra(EXTRA_USERNAME)) {
			emailAddress.setText(getIntent().getStringExtra(EXTRA_USERNAME));
		}

		KeyboardHelper.setEditorAction(emailAddress, this);
		setUpActionBar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home triggers back, but the result still comes from the superclass rather than reporting
		// the item as handled.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sends the password recovery request for the entered e-mail address.
	 */
	private void onSubmitClicked() {
		KeyboardHelper.hideKeyboard(emailAddress);
		new ChangePasswordTask(this, emailAddress.getText().toString().trim(), R.string.generic_working).execute();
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

	private void setUpActionBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowHomeEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setLogo(getResources().getDrawable(R.drawable.back));
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.actionbar_bg_color));
		mActionBar.setTitle(R.string.dialog_passwordrecovery_title);

		// Looks up the platform action bar title view by name; it can be absent, so styling is
		// applied only when found.
		int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
		TextView abTitle = ((TextView) findViewById(titleId));
		if (abTitle != null) {
			abTitle.setTypeface(Fonts.ROBOTO_REGULAR);
			abTitle.setTextSize(19f);
			abTitle.setPadding(15, 0, 0, 0); // left,top,right,bottom
			abTitle.setTextColor(getResources().getColor(android.R.color.white));
		}
	}

}
