/*
 * Lets the user choose email or Facebook as the source of contacts to invite, then opens
 * InviteFriends with NETWORK_TYPE set to the matching constant. The email path opens it at once.
 * The Facebook path opens it only when an opened active Facebook session exists; otherwise it
 * first launches FacebookSession for a result and continues from onActivityResult when that
 * returns RESULT_OK. Both buttons share this activity as their click listener, so onClick tells
 * them apart by comparing the clicked view.
 */
package com.valritix.kiwi.android.invitefriends.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Session;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.activity.FacebookSession;
import com.valritix.kiwi.android.activity.InviteFriends;
import com.valritix.kiwi.android.common.constant.Fonts;

public class NetworkChooseActivity extends SherlockActivity implements View.OnClickListener {

	/**
	 * Extra key under which the chosen network constant, 1 for email or 2 for Facebook, is put on
	 * the InviteFriends intent.
	 */
	public static final String NETWORK_TYPE = "network_type";

	public static final int EMAIL_CONTACTS = 1;

	public static final int FACEBOOK_CONTACTS = 2;

	private View actionBarView;
	private Button emailButton;
	private Button facebookButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, because Android rejects
		// feature requests once content is added. The bar stays hidden until setUpActionBar shows
		// it with the custom view.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_choosenetwork);
		setUpActionBar();
		emailButton = (Button) findViewById(R.id.ButtonEmailContacts);
		emailButton.setOnClickListener(this);
		emailButton.setTypeface(Fonts.BOLD);
		facebookButton = (Button) findViewById(R.id.buttonFacebookContacts);
		facebookButton.setOnClickListener(this);
		facebookButton.setTypeface(Fonts.BOLD);
	}

	private void setUpActionBar() {
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(actionBarView);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().show();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(emailButton)) {
			Intent mIntent = new Intent(getBaseContext(), InviteFriends.class);
			mIntent.putExtra(NETWORK_TYPE, EMAIL_CONTACTS);
			startActivity(mIntent);
		} else if (v.equals(facebookButton)) {
			final Session session = Session.getActiveSession();
			if (session != null && session.isOpened()) {
				// show friendlist
				Intent mIntent = new Intent(getBaseContext(), InviteFriends.class);
				mIntent.putExtra(NETWORK_TYPE, FACEBOOK_CONTACTS);
				startActivity(mIntent);
			} else {
				// needs to start facebook session
				final Intent sessionIntent = new Intent(this, FacebookSession.class);
				// Request code 1 is the value onActivityResult checks to recognise the session
				// result.
				startActivityForResult(sessionIntent, 1);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result other than RESULT_OK, such as a cancelled login, leaves the user on this
		// screen.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Intent mIntent = new Intent(getBaseContext(), InviteFriends.class);
			mIntent.putExtra(NETWORK_TYPE, FACEBOOK_CONTACTS);
			startActivity(mIntent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == getResources().getInteger(R.integer.actionbar_home_button)) {
			onBackPressed();
		}
		// Returns true for every item, so each menu selection counts as handled even when it is
		// not the home button.
		return true;
	}
}
