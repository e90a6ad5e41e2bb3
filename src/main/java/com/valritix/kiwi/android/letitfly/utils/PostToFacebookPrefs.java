/*
 * Keeps one boolean flag, false until set, for whether a message should also go to Facebook;
 * LetItFlyActivity reads it at setup and on send, and flips it when its Facebook button is tapped.
 */
package com.valritix.kiwi.android.letitfly.utils;

import android.content.Context;

import net.galberix.lib.android.content.SharedPreferencesWrapper;

public class PostToFacebookPrefs extends SharedPreferencesWrapper {

	private static final String KEY_POST_TO_FACEBOOK = "postToFacebook";	
	
	public PostToFacebookPrefs(Context context) {
		super(context);
	}

	public boolean shouldPostToFacebook() {
		return get(KEY_POST_TO_FACEBOOK, false);
	}
	
	public void setPostToFacebook(boolean value) {
		put(KEY_POST_TO_FACEBOOK, value);
	}


	@Override
	protected String getPreferenceName() {
		return "letitfly_facebook";
	}

}
