/*
 * Shows a dialog that lists the thankers of a wall post, with a close button. Tapping a row opens
 * the signed-in user's own profile when that thanker is the user. Otherwise it opens the thanker's
 * peer profile, and in both cases the dialog is then dismissed.
 */
package com.valritix.kiwi.android.wallcomments.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.newpeerprofile.NewPeerProfile;
import com.valritix.kiwi.android.newuserprofile.NewUserProfile;
import com.valritix.kiwi.android.wallcomments.adapter.ThankersAdapter;
import com.valritix.kiwi.android.wallcomments.data.Thanker;

import java.util.List;

public class ThankersDialog extends AlertDialog implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {
	private final ListView kiwiThankersListView;
	private final ThankersAdapter kiwiThankersAdapter;

	public ThankersDialog(final Context context, final List<Thanker> thankersList) {
		super(context);

		setTitle(R.string.dialog_kiwi_thankers_title);

		kiwiThankersListView = new ListView(getContext());
		kiwiThankersAdapter = new ThankersAdapter(getContext(), thankersList);
		kiwiThankersListView.setAdapter(kiwiThankersAdapter);
		kiwiThankersListView.setOnItemClickListener(this);
		int transparentColor = getContext().getResources().getColor(android.R.color.white);

        kiwiThankersListView.setBackgroundColor(transparentColor);


		// The neutral button reports to onClick below, which only dismisses the dialog. setView
		// takes effect because it runs before the dialog is shown.
		setButton(BUTTON_NEUTRAL, getContext().getString(R.string.dialog_button_close), this);
		setView(kiwiThankersListView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = null;
		String peerId = kiwiThankersAdapter.getItem(position).getFriendId();
		String peerName = kiwiThankersAdapter.getItem(position).getName();

		// Compares the thanker's friend id with the session's user id; a null friend id throws
		// NullPointerException here.
		if (peerId.equals(Application.getInstance().getUserSession().getSession().getUserId())) {
			intent = new Intent(getContext(), NewUserProfile.class);
		} else {
			intent = new Intent(getContext(), NewPeerProfile.class);
			// The peer profile gets a reference of the form peer/ plus the id, so id 42 gives
			// peer/42, along with the display name. The own-profile screen gets no extras.
			intent.putExtra("profileReference", "peer/" + peerId);
			intent.putExtra("peerName", peerName);
		}
		getContext().startActivity(intent);

		// The dialog is dismissed after the activity starts, so it is gone when the user comes
		// back.
		dismiss();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dismiss();
	}
}
