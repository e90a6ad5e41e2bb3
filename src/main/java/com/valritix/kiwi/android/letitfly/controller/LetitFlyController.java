/*
 * Bridges the send screen and the background sender. letItFly hands the message to LetitflyManager
 * with this controller as the callback target, and the manager later reports back through
 * onSendSuccess or onSendFailure, which forward to the activity. It also builds share intents for
 * Twitter and Google+ that the activity launches. The Google+ and chooser shares are started for a
 * result under their own request codes.
 */
package com.valritix.kiwi.android.letitfly.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.google.android.gms.plus.PlusShare;
import com.valritix.kiwi.android.letitfly.core.LetitflyManager;
import com.valritix.kiwi.android.letitfly.view.LetItFlyActivity;
import com.valritix.kiwi.android.task.util.ErrorHandlingHelper;

import java.util.ArrayList;
import java.util.List;

public class LetitFlyController {
	private final LetitflyManager manager;
	private final LetItFlyActivity activity;

	private static final String GALBERIX_TWITTER_TAG = "&hashtags=#galberix";
	private static final String TWITTER_INTENT_URL = "https://twitter.com/intent/tweet?text=";
	
	/**
	 * Request codes that let the activity tell the Google+ share result apart from the chooser
	 * share result.
	 */
	private static final int POST_GPLUS = 101284;
	private static final int POST_TWITTER = 290691;	

	public LetitFlyController(LetitflyManager manager, LetItFlyActivity activity) {
		this.manager = manager; 
		this.activity = activity;
	}

	public void letItFly(String message, byte[] imageData, boolean postOnFacebook) {
		manager.sendMessage(this, message, imageData, postOnFacebook);
	}
 
	/**
	 * Passes the flag straight to the activity on the caller's thread, without the UI-thread hop
	 * that onSendFailure makes.
	 */
	public void onSendSuccess(boolean shouldUpdateToken) {
		activity.notifySendSuccess(shouldUpdateToken);
	}

	public void onSendFailure(final Exception cause) {
		final Activity activity = this.activity;
		// The failure is dropped when the screen is gone or closing. Otherwise the error handling
		// and the activity notice are posted to the UI thread, because the manager's callback may
		// run on a worker thread.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ErrorHandlingHelper.handleException(activity, cause);
				LetitFlyController.this.activity.notifySendFailed();
			}
		});
	}

	public void sendToTwitter(String message) {		
		// The message is percent-encoded and the hashtag parameter is appended unencoded. For "hi
		// there" the URL ends in ?text=hi%20there&hashtags=#galberix.
		final String tweetUrl = TWITTER_INTENT_URL + Uri.encode(message) + GALBERIX_TWITTER_TAG;
	    final Uri uri = Uri.parse(tweetUrl);
	    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	    // The activity finishes right after handing off to the viewer, so no result comes back
	    // from this share.
	    activity.finish();		
	}
	
	public void sendToGooglePlusWithImage(final String message, final Uri imageUri) {
		final Intent shareIntent = new PlusShare.Builder(activity)
	    .setType("image/*")
	    .addStream(imageUri)
	    .setText(message)
	    .getIntent();
		activity.startActivityForResult(shareIntent, POST_GPLUS);
	}
	
    public void sendToGooglePlus(final String message) {
        final Intent shareIntent = new PlusShare.Builder(activity)
        .setType("text/plain")
        .setText(message)
        .getIntent();
    	activity.startActivityForResult(shareIntent, POST_GPLUS);
	}
    
	public void sendToTwitter(String nameApp, String message, Uri imageUri, String type) {
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType(type);
		List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(share, 0);
		// When no app handles the MIME type, nothing is launched.
		if (!resInfo.isEmpty()){
			for (ResolveInfo info : resInfo) {
				Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
				targetedShare.setType(type);
				// Matching lowercases the package and activity names and uses a case-sensitive
				// contains, so nameApp only matches when it is given in lowercase.
				if (info.activityInfo.packageName.toLowerCase().contains(nameApp) || info.activityInfo.name.toLowerCase().contains(nameApp)) {				
					targetedShare.putExtra(Intent.EXTRA_TITLE, message);		
					targetedShare.putExtra(Intent.EXTRA_TEXT,message);
					targetedShare.putExtra(Intent.EXTRA_STREAM, imageUri);
					targetedShare.setPackage(info.activityInfo.packageName);
					targetedShareIntents.add(targetedShare);
				}
			}
			// The first match becomes the chooser's target and the rest are offered as initial
			// intents. With matches A and B, A is wrapped and B goes into EXTRA_INITIAL_INTENTS.
			// With no match, the chooser wraps an empty intent.
			Intent chooserIntent = (targetedShareIntents.size() == 0) ? new Intent() : targetedShareIntents.remove(0); 		
			chooserIntent = Intent.createChooser(chooserIntent, "Select app to share");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
			activity.startActivityForResult(chooserIntent, POST_TWITTER);
		}  		
	}
}
