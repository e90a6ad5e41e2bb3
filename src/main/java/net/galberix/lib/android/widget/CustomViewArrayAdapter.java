/*
 * Base for array adapters whose subclasses build their own row views: it passes no layout resource
 * (0) to ArrayAdapter and offers inflate helpers that never attach the new view to the given
 * parent.
 */
package net.galberix.lib.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class CustomViewArrayAdapter<T> extends ArrayAdapter<T> {

	private final LayoutInflater layoutInflater;

	public CustomViewArrayAdapter(final Context context, final List<T> list) {
		super(context, 0, list);
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	protected View inflate(final int ref) {
		return inflate(ref, null);
	}

	protected View inflate(final int ref, final ViewGroup container) {
		return layoutInflater.inflate(ref, container, false);
	}
}
