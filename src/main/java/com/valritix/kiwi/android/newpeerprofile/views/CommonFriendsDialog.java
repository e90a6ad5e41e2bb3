/*
 * Shows a list of shared friends in an alert dialog and opens a peer's profile when one is tapped.
 * The constructor builds the ListView and its adapter in code, registers the dialog itself as both
 * the item-click listener and the button listener, and adds one neutral close button. A tap on a
 * row goes through onItemClick to gotoProfile, which starts the profile activity and then
 * dismisses the dialog.
 */
package com.valritix.kiwi.android.newpeerprofile.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.nearby.data.NearbyPerson;
import com.valritix.kiwi.android.newpeerprofile.NewPeerProfile;
import com.valritix.kiwi.android.newpeerprofile.adapters.CommonFriendsAdapter;

import java.util.List;

public class CommonFriendsDialog extends AlertDialog implements DialogInterface.OnClickListener,
                                                             AdapterView.OnItemClickListener {
  /*
  * Data
  */
  private final ListView commonFriendsListView;

  private final CommonFriendsAdapter commonFriendsAdapter;

  public CommonFriendsDialog(FragmentActivity context, List<NearbyPerson> friendsList) {
    super(context);
    setTitle(R.string.dialog_kiwi_common_friends_title);

    commonFriendsListView = new ListView(getContext());
    commonFriendsAdapter = new CommonFriendsAdapter(getContext(), friendsList);
    commonFriendsListView.setAdapter(commonFriendsAdapter);
    commonFriendsListView.setOnItemClickListener(this);
    commonFriendsListView.setBackgroundColor(getContext().getResources().getColor(android.R.color.white));

    setView(commonFriendsListView);
    // The dialog itself is the button listener, so a tap on the close button lands in onClick
    // below.
    setButton(DialogInterface.BUTTON_NEUTRAL,
            getContext().getString(R.string.dialog_button_close), this);

  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    NearbyPerson friend = commonFriendsAdapter.getItem(position);
    gotoProfile(friend);
  }

  public void gotoProfile(NearbyPerson friend) {

    final String peerId = friend.getUserId();
    final String peerName = friend.getFullName();

    Intent intent = new Intent(getContext(), NewPeerProfile.class);
    // For a user id of 42 this extra reads peer/42, and the peer name is passed as a second extra.
    intent.putExtra("profileReference", "peer/" + peerId);
    intent.putExtra("peerName", peerName);
    getContext().startActivity(intent);
    this.dismiss();
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Only the neutral close button is ever set, so the button id in which is not checked.
    dismiss();
  }
}
