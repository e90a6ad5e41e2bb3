/*
 * Binds a contacts cursor to checkable invite rows showing name, email address and contact photo,
 * and records which rows are checked in a SparseBooleanArray keyed by cursor position. newView
 * inflates a row and attaches a ViewHolder whose checkbox reports clicks to this adapter; bindView
 * fills the row from the cursor and restores the checkbox from the stored selection. Callers read
 * or replace the selection map through the public accessors, and replacing it redraws the list.
 */
package com.valritix.kiwi.android.data.adapters;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.io.Closeables;
import com.valritix.kiwi.android.R;

import java.io.InputStream;

public class InviteFriendsAdapter extends CursorAdapter implements
		View.OnClickListener {

	/**
	 * Columns bindView reads by name; Phone._ID and Contacts._ID are both the "_id" column, so the
	 * id read in bindView is the first entry here.
	 */
	public static final String[] PROJECTION = { Phone._ID,
			ContactsContract.Contacts.DISPLAY_NAME, Email.ADDRESS };
	private static final String EMAIL = Email.ADDRESS;

	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * Keyed by cursor position, not by contact id; missing keys read as false. Not final so
	 * setSelections can swap in another map.
	 */
	private SparseBooleanArray selections;

	private static final class ViewHolder {
		public TextView email;
		public TextView name;
		public ImageView picture;
		public CheckBox selected;
	}

	public InviteFriendsAdapter(final Context context, final Cursor cursor) {
		// Registers a content observer on the cursor so changes to the underlying data reach the
		// adapter.
		super(context, cursor, FLAG_REGISTER_CONTENT_OBSERVER);
		this.selections = new SparseBooleanArray();

		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final void bindView(final View convertView, final Context context,
			final Cursor cursor) {
		final ViewHolder holder = (ViewHolder) convertView.getTag();

		final String email = cursor.getString(cursor.getColumnIndex(EMAIL));
		final String name = cursor.getString(cursor
				.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		final long id = cursor
				.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));

		holder.email.setText(email);
		holder.name.setText(name);

		// A grey placeholder is set first; the photo is then decoded on the calling thread during
		// each bind, followed by a fade-in animation.
		holder.picture.setImageResource(android.R.color.darker_gray);
		holder.picture.setImageBitmap(getContactPhoto(id));

		Animation fadeInAnimation = AnimationUtils.loadAnimation(context,
				R.anim.kiwi_image_fade_in);
		holder.picture.startAnimation(fadeInAnimation);

		// The checkbox state comes from selections rather than from the recycled view, and the
		// position saved in its tag tells onClick which entry to update.
		holder.selected.setChecked(selections.get(cursor.getPosition()));
		holder.selected.setTag(cursor.getPosition());
	}

	@Override
	public final View newView(final Context context, final Cursor cursor,
			final ViewGroup parent) {
		View convertView = inflater.inflate(R.layout.row_invitefriends, parent,
				false);
		setUpViewHolderFor(convertView);
		return convertView;
	}

	/** Handle clicks on the checkboxes */
	@Override
	public void onClick(final View v) {
		// The listener is attached to the checkbox itself, so findViewById on it returns that same
		// view; the checkbox has already toggled when the click arrives, so isChecked gives the
		// new state, stored under the position tag set in bindView.
		final CheckBox checkBox = ((CheckBox) v
				.findViewById(R.id.row_invitefriends_selected));
		boolean sel = checkBox.isChecked();
		checkBox.setChecked(sel);
		selections.put((Integer) checkBox.getTag(), sel);
	}

	/** Is this position checked? */
	public final boolean isChecked(final int position) {
		// Positions never stored return false.
		return selections.get(position);
	}

	/** Set the selection state of this position */
	public final void setSelected(final int position, final boolean isSelected) {
		selections.put(position, isSelected);
	}

	public final SparseBooleanArray getSelections() {
		return selections;
	}

	public final void setSelections(final SparseBooleanArray selections) {
		// Replaces the map by reference, and notifyDataSetChanged makes the visible rows rebind so
		// their checkboxes match it.
		this.selections = selections;

		notifyDataSetChanged();
	}

	/**
	 * A null stream means the contact has no photo, and the bundled default contact picture is
	 * decoded instead; a stream that was opened is closed quietly after decoding.
	 */
	private Bitmap getContactPhoto(final long id) {
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
		InputStream input = Contacts.openContactPhotoInputStream(
				contentResolver, uri);
		if (input != null) {
			Bitmap photo = BitmapFactory.decodeStream(input);
			Closeables.closeQuietly(input);
			return photo;
		} else {
			return (BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_contact_picture));
		}
	}

	private void setUpViewHolderFor(final View convertView) {
		final ViewHolder holder = new ViewHolder();
		holder.email = (TextView) convertView
				.findViewById(R.id.row_invitefriends_email);
		holder.name = (TextView) convertView
				.findViewById(R.id.row_invitefriends_name);
		holder.picture = (ImageView) convertView
				.findViewById(R.id.row_invitefriends_picture);
		holder.selected = (CheckBox) convertView
				.findViewById(R.id.row_invitefriends_selected);
		// Only the checkbox reports clicks; taps elsewhere on the row do not change the selection.
		holder.selected.setOnClickListener(this); // Attach click handler
		convertView.setTag(holder);
	}
}
