/*
 * Sends a one-field JSON object to a path segment through SendDataTask, mapping the given key to a
 * boolean or a string. The request uses PUT unless another method is chosen at construction. Each
 * execute overload builds the payload and hands SendDataTask's execute a RequestData holding the
 * segment, the method and the payload.
 */
package com.valritix.kiwi.android.task;

import android.content.Context;

import com.valritix.kiwi.android.task.util.SendDataTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SendTrivialPayload extends SendDataTask<JSONObject> {

	private final String key;
	private final String segment;
	private final Method method;

	public SendTrivialPayload(Context context, String segment, String key) {
		super(context);
		this.key = key;
		this.segment = segment;
		// PUT is the default when no method is given.
		this.method = Method.PUT;
	}

	public SendTrivialPayload(Context context, String segment, Method method, String key) {
		super(context);
		this.key = key;
		this.segment = segment;
		this.method = method;
	}

	public SendTrivialPayload(Context context, String segment, Method method, String key, boolean showMessageFeedback) {
		super(context);
		this.key = key;
		this.segment = segment;
		this.method = method;
		// Only this constructor also sets whether SendDataTask shows feedback messages.
		setShowMessageFeedback(showMessageFeedback);
	}

	public final void execute(final boolean payloadFlag) {
		try {
			JSONObject payload = new JSONObject();
			// With key "enabled" and true, the payload is {"enabled":true}.
			payload.put(key, payloadFlag);
			super.execute(new RequestData<JSONObject>(segment, method, payload));

		} catch (JSONException e) {
			// The JSON error is rethrown unchecked, so callers need not declare it.
			throw new RuntimeException(e);
		}
	}

	public final void execute(final String payloadContent) {
		try {
			JSONObject payload = new JSONObject();
			// A string value is stored as a JSON string, so "yes" is sent quoted rather than as a
			// boolean.
			payload.put(key, payloadContent);
			super.execute(new RequestData<JSONObject>(segment, method, payload));

		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
