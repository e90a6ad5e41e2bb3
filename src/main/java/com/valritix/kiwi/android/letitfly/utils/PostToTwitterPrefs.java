/*
 * Keeps one boolean flag, false until set, for whether a message should also go to Twitter;
 * LetItFlyActivity reads it at setup and on send, and flips it when its Twitter button is tapped.
 */
package com.valritix.kiwi.android.letitfly.utils;

import android.content.Context;

import net.galberix.lib.android.content.SharedPreferencesWrapper;

public class PostToTwitterPrefs extends SharedPreferencesWrapper {

	private static final String KEY_POST_TO_TWITTER = "postToTwitter";	
	
	public PostToTwitterPrefs(Context context) {
		super(context);
	}

	public boolean shouldPostToTwitter() {
		return get(KEY_POST_TO_TWITTER, false);
	}
	
	public void setPostToTwitter(boolean value) {
		put(KEY_POST_TO_TWITTER, value);
	}

	@Override
	protected String getPreferenceName() {
		return "letitfly_twitter";
	}

}
