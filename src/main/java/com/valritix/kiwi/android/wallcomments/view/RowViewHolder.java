/*
 * Caches the child views of one wall comment row so they are looked up once, and wires four
 * tappable views to one shared click listener. The constructor also creates a popup menu anchored
 * to the menu image and routes its item clicks to the given menu listener. It then widens the
 * image's touch area once the row has been laid out.
 */
package com.valritix.kiwi.android.wallcomments.view;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.nearby.CircleImageView;

import net.galberix.lib.android.widget.FuzzyDateView;

public class RowViewHolder {

	// View lookup cache
	public final View row;
	public final TextView name;
	public final TextView message;
	public final TextView thanksCounter;
	public final FuzzyDateView timestamp;
	public final CircleImageView picture;
	public final ImageView thanksIcon;
	public final RelativeLayout thanksButton;
	public final ImageView popupMenuImg;
	public final PopupMenu popupMenu;
	public final PopupMenu.OnMenuItemClickListener wallCommentsMenuItemClickListener;
	public final View.OnClickListener wallCommentsClickListener;

	public RowViewHolder(final View row, final View.OnClickListener wallCommentsClickListener,
						 final PopupMenu.OnMenuItemClickListener wallCommentsMenuItemClickListener) {

		// A null row throws NullPointerException here, before any lookup; every cast below assumes
		// the row layout holds these ids with these view types, else ClassCastException.
		this.row = Preconditions.checkNotNull(row);
		this.name = (TextView) row.findViewById(R.id.row_wallcomment_name);
		this.message = (TextView) row.findViewById(R.id.row_wallcomment_message);
		this.thanksCounter = (TextView) row.findViewById(R.id.post_thanks_counter);
		this.timestamp = (FuzzyDateView) row.findViewById(R.id.row_wallcomment_sent);
		this.picture = (CircleImageView) row.findViewById(R.id.row_wallcomment_picture);
		this.thanksIcon = (ImageView) row.findViewById(R.id.thanks_icon);
		this.thanksButton = (RelativeLayout) row.findViewById(R.id.thanks_box);
		this.popupMenuImg = (ImageView) row.findViewById(R.id.popup_menu);
		this.popupMenu = new PopupMenu(row.getContext(), this.popupMenuImg);
		this.popupMenu.setOnMenuItemClickListener(wallCommentsMenuItemClickListener);

		// The thanks counter, picture, thanks box and menu image all share one listener, which
		// tells them apart by the View it receives.
		this.thanksCounter.setOnClickListener(wallCommentsClickListener);
		this.picture.setOnClickListener(wallCommentsClickListener);
		this.thanksButton.setOnClickListener(wallCommentsClickListener);
		this.popupMenuImg.setOnClickListener(wallCommentsClickListener);

		this.wallCommentsMenuItemClickListener = wallCommentsMenuItemClickListener;
		this.wallCommentsClickListener = wallCommentsClickListener;

		setTouchDelegate();
	}

	/**
	 * Sets TouchDelegate to expand the touchable area of the popup menu image, so
	 * it's easy to hit.
	 *
	 */
	private void setTouchDelegate() {
		// The hit rectangle is read inside post so that it runs after layout; read earlier,
		// getHitRect would give an empty rectangle. The parent then forwards touches in the grown
		// area to the image, and a parent keeps only one TouchDelegate at a time.
		final View parent = (View) popupMenuImg.getParent();
		parent.post(new Runnable() {
			public void run() {
				final Rect bounds = new Rect();
				popupMenuImg.getHitRect(bounds);
				// The growth is in raw pixels: 8 up, 15 left, 8 right and 8 down. For example, a
				// hit rectangle of (left 100, top 10, right 124, bottom 34) becomes (85, 2, 132,
				// 42).
				bounds.top -= 8;
				bounds.left -= 15;
				bounds.right += 8;
				bounds.bottom += 8;
				parent.setTouchDelegate(new TouchDelegate(bounds, popupMenuImg));
			}
		});
	}

}
