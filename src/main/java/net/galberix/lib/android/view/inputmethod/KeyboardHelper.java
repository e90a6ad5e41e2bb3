package net.galberix.lib.android.view.inputmethod;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import net.galberix.lib.android.view.inputmethod.impl.KeyboardHelperEditorActionListener;

/**
 * Static helpers only; the private constructor prevents instances.
 */
public final class KeyboardHelper {

	private KeyboardHelper() {
	}

	/**
	 * Hide soft keyboard associate with this view
	 */
	public static void hideKeyboard(View view) {
		setKeyboardVisible(view, false);
	}

	/**
	 * Show the soft keyboard.
	 **/
	public static void showKeyboard(View view) {
		setKeyboardVisible(view, true);
	}

	public static void setKeyboardVisible(final View view, boolean visible) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (visible) {
			// This toggles forced soft input rather than targeting the view. If the keyboard is
			// already open, calling it can hide it.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		} else {
			// The window token exists only while the view is attached to a window.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Set the done/send action listener for a text editor. The keyboard is
	 * hidden and the click listener is called with the editor.
	 */
	public static void setEditorAction(final TextView editText,
			final View.OnClickListener onClickListener) {
		editText.setOnEditorActionListener(new KeyboardHelperEditorActionListener(
				onClickListener));
	}
}
