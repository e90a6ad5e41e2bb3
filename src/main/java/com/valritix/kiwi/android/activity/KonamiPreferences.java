/*
 * Hidden preferences screen whose values are stored in the "konami" shared preferences file and
 * whose layout comes from an XML resource. Two preference keys get custom click actions:
 * "current_location" opens a map at the stored position, and "downloadLogs" shares the log file's
 * text through a mail chooser. Pressing back ends the user session and returns to the Welcome
 * screen.
 */
package com.valritix.kiwi.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.Config;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.data.Position;
import com.valritix.kiwi.android.welcome.view.Welcome;

import org.jivesoftware.smack.util.FileUtils;

/**
 * Called whenever the user enters the secret control on the login screen.
 */
public class KonamiPreferences extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final PreferenceManager preferenceManager = getPreferenceManager();
		// Must be set before the XML is loaded, so that the preferences read and write the
		// "konami" file rather than the default one.
		preferenceManager.setSharedPreferencesName("konami");

		addPreferencesFromResource(R.xml.preferences_konami);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Stays true for the two custom keys; any other key takes the superclass result.
		boolean handled = true;
		if ("current_location".equals(preference.getKey())) {
			onCurrentLocationClicked();
		} else if ("downloadLogs".equals(preference.getKey())) {
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/html");
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Log");
			// The whole log file's contents go in as the message body, not as an attachment.
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, FileUtils.readFile(Config.FILE_LOG));
			startActivity(Intent.createChooser(emailIntent, "Send mail"));
		} else {
			handled = super.onPreferenceTreeClick(preferenceScreen, preference);
		}
		return handled;
	}

	/**
	 * Opens a map displaying the current location of the user.
	 */
	private void onCurrentLocationClicked() {
		final Position position = new Position(this);
		final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		final String latitude = Float.toString(position.getLatitude());
		final String longitude = Float.toString(position.getLongitude());
		// Builds a geo URI whose scheme-specific part is "lat,lng"; for example, 45.5 and -73.6
		// give the part "45.5,-73.6".
		intent.setData(Uri.fromParts("geo", latitude.concat(",").concat(longitude), null));
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back logs the user out and restarts at Welcome; finish removes this screen so it
			// cannot be returned to.
			Application.getInstance().getUserSession().destroy();
			startActivity(new Intent(this, Welcome.class));
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
