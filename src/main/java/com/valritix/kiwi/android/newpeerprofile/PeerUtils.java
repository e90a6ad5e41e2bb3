/*
 * Static helpers for profile actions: each action method builds a new Intent for sharing text,
 * composing mail, calling a number or opening a web address and starts it through the given
 * activity. A table maps social network keys to profile URL templates with one %s slot for the
 * account id, formatDate turns an ISO date string into a localized date, and
 * isConnectedWithFacebook checks the signed-in user's stored preferences.
 */
package com.valritix.kiwi.android.newpeerprofile;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;

import com.valritix.kiwi.android.Application;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.galberix.lib.android.content.util.ISODateFormatter;

public class PeerUtils {

	public static final String SOCIAL_FACEBOOK = "facebook";
	public static final String SOCIAL_TWITTER = "twitter";
	public static final String SOCIAL_GOOGLE_PLUS = "googlePlus";

	public static final String EMAIL = "mail";
	public static final String PHONE = "phone";
	public static final String SKYPE = "skype";

	private static final String FB_PROFILE_URL = "http://facebook.com/app_scoped_user_id/%s";
	private static final String TWITTER_PROFILE_URL = "http://twitter.com/account/redirect_by_id/%s";
	private static final String GOOGLE_PROFILE_URL = "http://plus.google.com/%s?rel=author";

	/**
	 * Filled once at class initialisation; look up a key such as SOCIAL_TWITTER and format its
	 * template with the account id.
	 */
	public static final Map<String, String> socialUrl = initSocialUrl();

	private static Map<String, String> initSocialUrl() {
		Map<String, String> socialUrl = new HashMap<String, String>();

		socialUrl.put(SOCIAL_FACEBOOK, FB_PROFILE_URL);
		socialUrl.put(SOCIAL_TWITTER, TWITTER_PROFILE_URL);
		socialUrl.put(SOCIAL_GOOGLE_PLUS, GOOGLE_PROFILE_URL);

		return socialUrl;
	}

	public static void buildTextAction(final FragmentActivity activity, String value) {
		// Each helper starts a fresh Intent, so nothing set by an earlier call goes along.
		final Intent sendIntent = new Intent();

		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, value);
		sendIntent.setType("text/plain");
		activity.startActivity(sendIntent);
	}

	public static void buildMailAction(FragmentActivity activity, String value) {
		final Intent sendIntent = new Intent();

		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("message/rfc822");
		// EXTRA_EMAIL expects an array, so the single address is wrapped in one.
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {value});
		activity.startActivity(sendIntent);
	}

	public static void buildPhoneAction(FragmentActivity activity, String value) {
		final Intent sendIntent = new Intent();

		String uri = "tel:" + value;
		// ACTION_CALL places the call directly rather than opening the dialer; "123" becomes the
		// URI "tel:123".
		sendIntent.setAction(Intent.ACTION_CALL);
		sendIntent.setData(Uri.parse(uri));
		activity.startActivity(sendIntent);
	}

	public static void buildWebAction(FragmentActivity activity, String value) {
		final Intent sendIntent = new Intent();

		sendIntent.setAction(Intent.ACTION_VIEW);
		Uri uri;
		String trimmed = value.trim();
		if(trimmed.startsWith("http://") || trimmed.startsWith("https://")) {			
			uri = Uri.parse(value);
		} 
		else {
			uri = Uri.parse("http://" + value);
		}
		sendIntent.setData(uri);
		activity.startActivity(sendIntent);
	}

	public static String formatDate(FragmentActivity activity, String dateStr) {

		Date date = ISODateFormatter.parseISODate(dateStr);
		// FORMAT_SHOW_DATE shows only the date part; the time of day is dropped.
		return DateUtils.formatDateTime(activity, date.getTime(), DateUtils.FORMAT_SHOW_DATE);
	}
	
	public static boolean isConnectedWithFacebook() {
		
		// True only when the preferences file named "profile-" plus the signed-in user's id holds
		// a "facebookId" string.
		return Application.getInstance().getSharedPreferences("profile-" + Application.getInstance().getUserSession().getSession().getUserId(), Application.MODE_PRIVATE).getString("facebookId", null) != null;
	}	
}
