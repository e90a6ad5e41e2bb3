/*
 * Keeps one boolean flag, false until set, for whether a message should also go to Google+;
 * LetItFlyActivity reads it at setup and on send, and flips it when its Google+ button is tapped.
 */
package com.valritix.kiwi.android.letitfly.utils;

import android.content.Context;

import net.galberix.lib.android.content.SharedPreferencesWrapper;

public class PostToGooglePlusPrefs extends SharedPreferencesWrapper {

	private static final String KEY_POST_TO_GPLUS = "postToGPlus";	
	
	public PostToGooglePlusPrefs(Context context) {
		super(context);
	}

	public boolean shouldPostToGooglePlus() {
		return get(KEY_POST_TO_GPLUS, false);
	}
	
	public void setPostToGooglePlus(boolean value) {
		put(KEY_POST_TO_GPLUS, value);
	}


	@Override
	protected String getPreferenceName() {
		return "letitfly_gplus";
	}

}
