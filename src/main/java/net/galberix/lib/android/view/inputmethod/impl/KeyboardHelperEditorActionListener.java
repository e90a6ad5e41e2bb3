/*
 * Editor action listener that treats the Done and Send actions as a click: it hides the soft
 * keyboard for the editor and passes the editor itself to the wrapped click listener.
 */
package net.galberix.lib.android.view.inputmethod.impl;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import net.galberix.lib.android.view.inputmethod.KeyboardHelper;

/**
 * Internal class for intercepting editor done and send actions.
 */
public class KeyboardHelperEditorActionListener implements
		TextView.OnEditorActionListener {
	private final View.OnClickListener listener;

	public KeyboardHelperEditorActionListener(
			final View.OnClickListener eventListener) {
		listener = eventListener;
	}

	@Override
	public boolean onEditorAction(final TextView v, final int actionId,
			final KeyEvent event) {
		boolean handled = false;
		// Any other action id returns false, which leaves it to the editor's default handling.
		if (actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_SEND) {
			KeyboardHelper.hideKeyboard(v);
			listener.onClick(v);
			handled = true;
		}
		return handled;
	}
}
