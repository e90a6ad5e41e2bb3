/*
 * Message input that inflates an edit field and a send image and reports three events to optional
 * listeners: writing started, writing stopped and message sent. The first text change fires the
 * writing callback and schedules a one-shot timer task. When that task runs, the stopped callback
 * fires on the UI thread and the task is cleared, so the next change starts a new cycle. Sending
 * through the button or the editor's Done or Send action fires stopped, hands over the text and
 * clears the field.
 */
package net.galberix.lib.android.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.common.constant.Fonts;

import java.util.Timer;
import java.util.TimerTask;

import net.galberix.lib.android.view.inputmethod.KeyboardHelper;

/**
 * Message input with a send button that reports when the user starts and
 * stops writing.
 */
public class MessageBox extends LinearLayout implements View.OnClickListener,
		TextWatcher {
	private static final int MAX_CHAR = 200;

	public MessageBox(final Context context) {
		super(context);
		init();
	}

	public MessageBox(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MessageBox(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private static final long DEFAULT_TIMEOUT = 1000;
	/**
	 * One non-daemon timer thread per view; once cancelTimer has run it cannot schedule again, so
	 * a later text change would throw IllegalStateException.
	 */
	private final Timer timer = new Timer("MessageBox", false);
	private EditText input;
	private ImageView sendButton;

	private long timeout = DEFAULT_TIMEOUT;
	/**
	 * Non-null while a timeout is pending; it is the only flag that tells a new writing burst from
	 * one already under way.
	 */
	private WritingTimeoutTask task;
	private OnStoppedWritingListener onStoppedWritingListener;
	private OnIsWritingListener onIsWritingListener;
	private OnSendMessageListener onSendMessageListener;

	@Override
	public void onClick(final View v) {
		// v is the send image from its click listener or the input from the editor Done or Send
		// action wired in init.
		if (input.equals(v) || sendButton.equals(v)) {
			final String message = input.getText().toString();
			// Empty text is ignored, and without a send listener nothing is sent or cleared.
			if (onSendMessageListener != null && !TextUtils.isEmpty(message)) {
				if (onStoppedWritingListener != null) {
					onStoppedWritingListener.onStoppedWriting();
				}
				onSendMessageListener.onSendMessage(message);
				// Clearing the field is itself a text change, so it goes through onTextChanged
				// like typing.
				input.setText("");
			}
		}
	}

	public String getMessage() {
		return input.getText().toString();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only the first change of a burst acts; later changes before the timeout neither fire
		// onIsWriting again nor push the timeout back, so stopped is reported timeout ms after the
		// first change.
		if (task == null) {
			if (onIsWritingListener != null) {
				onIsWritingListener.onIsWriting();
			}
			task = new WritingTimeoutTask();
			timer.schedule(task, timeout);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Text over 200 characters is cut to the first 200 and the cursor placed at the end;
		// setText runs this watcher again, where the length is now 200 and nothing more happens.
		if (s.toString().length() > MAX_CHAR) {
			input.setText(s.toString().subSequence(0, MAX_CHAR));
			input.setSelection(MAX_CHAR);
		}
	}

	public long getTimeout() {
		return timeout;
	}

	public OnIsWritingListener getOnIsWritingListener() {
		return onIsWritingListener;
	}

	public OnSendMessageListener getOnSendMessageListener() {
		return onSendMessageListener;
	}

	public OnStoppedWritingListener getOnStoppedWritingListener() {
		return onStoppedWritingListener;
	}

	/**
	 * A new value applies to the next scheduled task, not to one already pending.
	 */
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public void setOnIsWritingListener(
			OnIsWritingListener onIsWritingListener) {
		this.onIsWritingListener = onIsWritingListener;
	}

	public void setOnSendMessageListener(
			OnSendMessageListener onSendMessageListener) {
		this.onSendMessageListener = onSendMessageListener;
	}

	public void setOnStoppedWritingListener(
			OnStoppedWritingListener onStoppedWritingListener) {
		this.onStoppedWritingListener = onStoppedWritingListener;
	}

	private void init() {
		final LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.view_messagebox, this);

		input = (EditText) findViewById(R.id.view_messagebox_input);
		input.addTextChangedListener(this);
		input.setTypeface(Fonts.ROBOTO_REGULAR);
		setHint(R.string.view_messagebox_hint);

		sendButton = (ImageView) findViewById(R.id.view_messagebox_send);

		// apply listeners
		sendButton.setOnClickListener(this);
		KeyboardHelper.setEditorAction(input, this);
	}

	public void cancelTimer() {
		timer.cancel();
	}

	public void setHint(int resources) {
		input.setHint(resources);
	}

	public interface OnIsWritingListener {
		public void onIsWriting();
	}

	public interface OnStoppedWritingListener {
		public void onStoppedWriting();
	}

	public interface OnSendMessageListener {
		public void onSendMessage(String message);
	}

	private class WritingTimeoutTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the timer thread, so the work is handed to the UI thread, where the text
			// changes read and set task too.
			post(new Runnable() {
				@Override
				public void run() {
					if (onStoppedWritingListener != null) {
						onStoppedWritingListener.onStoppedWriting();
					}
					task = null;
				}
			});
		}

	}
}
