/*
 * Entry activity that routes the user at launch. If the starting intent carries a true "EXIT"
 * extra, it only finishes. Otherwise it starts the location service when neither location service
 * is running. It then opens the nearby screen, after starting the chat service, when stored
 * credentials are valid and verified and the session is valid; in any other case it opens the
 * welcome screen. Flurry sessions follow onStart and onStop, and HockeyApp crash reporting starts
 * on each resume.
 */
package com.valritix.kiwi.android.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.activity.util.FlurrySessionHelper;
import com.valritix.kiwi.android.activity.util.HockeyAppSession;
import com.valritix.kiwi.android.data.Credentials;
import com.valritix.kiwi.android.data.Session;
import com.valritix.kiwi.android.nearby.NearbyActivity;
import com.valritix.kiwi.android.service.FusedLocationService;
import com.valritix.kiwi.android.service.KiwiChatService;
import com.valritix.kiwi.android.service.LocationService;
import com.valritix.kiwi.android.welcome.view.Welcome;

public class Dispatcher extends Activity {

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra defaults to false, so a normal launch goes on to dispatch.
		boolean exit = getIntent().getBooleanExtra("EXIT", false);
		if (exit) finish();
		else dispatch();
	}
	
	private void dispatch() {

		Credentials credentials = new Credentials(this);
		Session session = new Session(this);

		// The start call runs only when neither FusedLocationService nor LocationService is found
		// among the running services.
		if (!isServiceRunning(FusedLocationService.class) && !isServiceRunning(LocationService.class)) {
			Application.getInstance().getUserSession().startLocationService();
		}

		// All three checks must pass; if any one fails, for example a valid but unverified login,
		// the user is sent to Welcome.
		if (credentials.hasValidCredentials() && credentials.isUserVerified() && session.isSessionValid()) {
			startMainActivity();
		} else {
			startWelcomeActivity();
		}
	}
	
	private void startWelcomeActivity() {
		startActivity(Welcome.class);
	}
	
	private void startMainActivity() {
		startService(new Intent(this, KiwiChatService.class));
		startActivity(NearbyActivity.class);
	}
	
	private void startActivity(Class<?> classType) {
		Intent intent = new Intent(this, classType);
		// Passing an Intent selects the framework's startActivity overload rather than this
		// Class-taking helper, so there is no recursion; the transition override on the next line
		// applies to that launch.
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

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
    
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no cap on how many running services are returned, and matching
        // compares fully qualified class names.
        for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
	
}
