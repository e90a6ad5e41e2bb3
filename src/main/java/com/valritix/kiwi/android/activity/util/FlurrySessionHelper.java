/*
 * Thin static wrappers around FlurryAgent. Session start and end only act when
 * Config.FLURRY_IS_ENABLED is set, while the three event methods always call the agent.
 */
package com.valritix.kiwi.android.activity.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.valritix.kiwi.android.Config;

public class FlurrySessionHelper {

	public static void startFlurrySession(Context context) {
		if (Config.FLURRY_IS_ENABLED) {
			try {
				// Loads and initializes AsyncTask on the calling thread before the session starts;
				// a failure is only printed.
				Class.forName("android.os.AsyncTask");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			FlurryAgent.onStartSession(context, Config.FLURRY_KEY);
		}
	}

	public static void stopFlurrySession(Context context) {
		if (Config.FLURRY_IS_ENABLED)
			FlurryAgent.onEndSession(context);
	}

	/**
	 * Passing true marks the event as timed; endFlurryTimedEvent with the same id closes it.
	 */
	public static void startFlurryTimedEvent(String eventId) {
		FlurryAgent.logEvent(eventId, true);
	}

	public static void endFlurryTimedEvent(String eventId) {
		FlurryAgent.endTimedEvent(eventId);
	}

	public static void flurryEvent(String eventId) {
		FlurryAgent.logEvent(eventId);
	}

}
