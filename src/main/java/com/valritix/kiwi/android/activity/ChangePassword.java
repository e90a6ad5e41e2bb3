/*
 * Activity that lets the signed-in user change their password. The submit button or the keyboard
 * action on the new-password field leads to onSubmitClicked, which runs three local checks in
 * order and shows an error dialog at the first one that fails. If all three pass,
 * ChangePasswordTask opens a connection with the stored user name and the current stored password,
 * sends a JSON body holding only the new password, and then writes the new password into
 * Credentials and closes the screen. Credentials must still hold the old password when the task
 * starts.
 */
package com.valritix.kiwi.android.activity;

import android.content.Context;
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
import com.valritix.kiwi.android.data.Credentials;

import java.net.HttpURLConnection;

import net.galberix.lib.android.app.dialog.ErrorDialog;
import net.galberix.lib.android.os.ProgressDialogTask;
import net.galberix.lib.android.view.inputmethod.KeyboardHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends SherlockActivity implements View.OnClickListener
{

	private Button		submit;
	private EditText	oldPassword, newPassword, confirmPassword;
	/**
	 * Holds the stored password that the old-password field is checked against. The task also
	 * reads it to authenticate, and writes to it only after the request.
	 */
	private Credentials	credentials;
	private ActionBar	mActionBar;

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				break;
		}
		// The home case does not set a return value of its own, so the result is always whatever
		// the superclass returns.
		return super.onOptionsItemSelected(item);
	}

	private void setUpActionBar()
	{
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowHomeEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setLogo(getResources().getDrawable(R.drawable.back));
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.actionbar_bg_color));
		mActionBar.setTitle(R.string.activity_changepassword_submit);
		// Looks up the platform action bar's title view by resource name. The null check skips the
		// font and colour styling when no such view is found.
		int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
		TextView abTitle = (TextView) findViewById(titleId);
		if (abTitle != null) {
			abTitle.setTypeface(Fonts.ROBOTO_REGULAR);
			abTitle.setTextSize(19);
			abTitle.setPadding(15, 0, 0, 0);
			abTitle.setTextColor(getResources().getColor(android.R.color.white));
		}
	}

	private String generateJsonString() throws JSONException
	{
		// The body carries only the new password, e.g. {"newPassword":"abcdef1"}. The old password
		// is supplied through the connection's credentials instead.
		final JSONObject content = new JSONObject();
		content.put("newPassword", newPassword.getText().toString());
		return content.toString();
	}

	@Override
	public final void onClick(final View v)
	{
		// Both the button and the editor action on newPassword reach this method, which compares
		// the sender against each of them.
		if (submit.equals(v) || newPassword.equals(v))
		{
			onSubmitClicked();
		}
	}

	@Override
	protected final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);

		credentials = new Credentials(this);
		submit = (Button) findViewById(R.id.activity_changepassword_submit);
		submit.setTypeface(Fonts.ROBOTO_BOLD);
		submit.setOnClickListener(this);

		confirmPassword = (EditText) findViewById(R.id.activity_changepassword_confirm);
		confirmPassword.setTypeface(Fonts.ROBOTO_REGULAR);

		newPassword = (EditText) findViewById(R.id.activity_changepassword_newPassword);
		newPassword.setTypeface(Fonts.ROBOTO_REGULAR);

		oldPassword = (EditText) findViewById(R.id.activity_changepassword_oldPassword);
		oldPassword.setTypeface(Fonts.ROBOTO_REGULAR);

		// Sends the keyboard's action key on newPassword into onClick, with that EditText as the
		// view.
		KeyboardHelper.setEditorAction(newPassword, this);
		setUpActionBar();
	}

	private void onSubmitClicked()
	{
		KeyboardHelper.hideKeyboard(newPassword);

		// Checks run in this order, so a wrong old password is reported even when the new fields
		// also mismatch.
		if (!isOldPasswordMatchingCredentials())
		{
			showError(R.string.error_changepassword_wrongPwd);
			return;
		}

		if (!isMatchingPasswords())
		{
			showError(R.string.error_changepassword_noMatch);
			return;
		}

		if (!isCorrectLengthPassword())
		{
			showError(R.string.error_changepassword_tooShort);
			return;
		}

		new ChangePasswordTask(ChangePassword.this).execute();
	}

	private boolean isCorrectLengthPassword()
	{
		// Counts characters in the field: "abcde" (5) fails and "abcdef" (6) passes.
		return newPassword.length() >= 6;
	}

	private boolean isMatchingPasswords()
	{
		// The comparison is exact and case-sensitive, so "Secret1" and "secret1" do not match.
		return newPassword.getText().toString().equals(confirmPassword.getText().toString());
	}

	private boolean isOldPasswordMatchingCredentials()
	{
		return credentials.getPassword().equals(oldPassword.getText().toString());
	}

	private void showError(final int resId)
	{
		new ErrorDialog(this, resId).show();
	}

	private class ChangePasswordTask extends ProgressDialogTask<Void, Void>
	{

		public ChangePasswordTask(Context activity)
		{
			super(activity, R.string.generic_working);

		}

		@Override
		protected Void doInBackgroundThread(final Void... params) throws Exception
		{
			// Authenticates with the stored password, which must still be the old one here because
			// Credentials is updated only in onFinish.
			HttpURLConnection connection = createLoginConnection(credentials.getUserName(), credentials.getPassword());
			connection.connect();
			try
			{
				doRequest(connection, generateJsonString());
			}
			finally
			{
				connection.disconnect();
			}
			return null;
		}

		@Override
		protected void onFinish(final Void result)
		{
			// Reads the field again on finish and saves it, so later connections authenticate with
			// the new password.
			credentials.setPassword(newPassword.getText().toString());
			ChangePassword.this.finish();
		}

	}

	@Override
	protected void onStart()
	{
		super.onStart();
		FlurrySessionHelper.startFlurrySession(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurrySessionHelper.stopFlurrySession(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		HockeyAppSession.startHockeyAppCrashReport(this);
	}

}
