/*
 * Hosts the notifications layout under an action bar styled for the notifications section. The
 * home item and the back key both leave with a reversed slide animation. Each start opens an
 * analytics session and logs an open event, and resume starts crash reporting.
 */
package com.valritix.kiwi.android.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.activity.util.FlurryEventsId;
import com.valritix.kiwi.android.activity.util.FlurrySessionHelper;
import com.valritix.kiwi.android.activity.util.HockeyAppSession;
import com.valritix.kiwi.android.common.constant.Fonts;

/**
 * Container activity for the notifications layout.
 */
public class NotificationsActivity extends SherlockFragmentActivity {
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ok= false;
		if (item.getItemId() == android.R.id.home) {
			// Home goes through onBackPressed so it gets the same exit animation as the back key.
			onBackPressed();
			ok = true;
		}
		return ok || super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed, which finishes the activity, so that this finish uses
		// the given slide animations.
		overridePendingTransition(R.anim.fling_left_to_right, R.anim.fling_right_to_left);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_notifications);
		
		setUpActionBar();
		
	}

	
	private void setUpActionBar() {
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(R.string.activity_dashboard_notifications);
		getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.back));
		//Set color depending on the section selected
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.actionbar_bg_color_notifications));

		//Setting title typeface
		int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
	    TextView abTitle = ((TextView) findViewById(titleId));
	    if (abTitle != null) {
	        abTitle.setTypeface(Fonts.ROBOTO_REGULAR);
	        abTitle.setTextSize(19f);
	        abTitle.setPadding(15, 0, 0, 0); //left,top,right,bottom
	        //setting title color depending on the section selected
	        abTitle.setTextColor(getResources().getColor(R.color.actionbar_text_color_notifications));
	    }
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurrySessionHelper.startFlurrySession(this);
		// Logged on every start, including returns from another activity, not only on the first
		// open.
		FlurrySessionHelper.flurryEvent(FlurryEventsId.FLURRY_MY_MESSAGES_OPEN);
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
