/*
 * Sends a thanks request through its parent payload task and, when that finishes, turns an HTTP
 * 400 reply into an already-thanked error dialog, leaving every other outcome to the parent's
 * handling. Two helpers move a number shown in a TextView up or down by one.
 */
package com.valritix.kiwi.android.task;

import android.content.Context;
import android.widget.TextView;

import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.util.ServerResponseException;

import java.net.HttpURLConnection;

import net.galberix.lib.android.app.dialog.ErrorDialog;

public class ThanksTask extends SendTrivialPayload {
	
	public ThanksTask(Context context, String segment, String key) {
		super(context, segment, key);
	}
	
	@Override
	protected void onPostExecute(ServerResponseException se) {
		
		// A null exception means success, and only status 400 gets the special dialog; everything
		// else, including success, goes to the parent.
		if (se!=null && se.getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
			
			new ErrorDialog(getContext(), R.string.dialog_error_already_thanked).show();
		}
		else super.onPostExecute(se);		
	}

	protected void incrementTextViewCounter(TextView textView) {
		
		// The trimmed text must be a plain integer or parseInt throws NumberFormatException; for
		// example " 7 " becomes "8".
		int counter = Integer.parseInt(textView.getText().toString().trim());		
		textView.setText(Integer.toString(counter + 1));		
	}
	
	protected void decrementTextViewCounter(TextView textView) {
		
		int counter = Integer.parseInt(textView.getText().toString().trim());		
		textView.setText(Integer.toString(counter - 1));		
	}

}
