/*
 * Binds NearbyPerson rows for either the friends list or the blocked-users list. The constructor
 * used decides which controller is non-null, and that choice drives both the row's buttons and how
 * clicks are handled. Rows are recycled through PersonViewHolder. Each holder owns one
 * FriendOnClickListener, which is rebound to the current position on every getView. A click first
 * performs the controller action for the tapped button, then toggles the row's extra panel. Each
 * person's showAnimation flag records whether its panel is closed, so recycled rows are drawn in
 * the right state.
 */
package com.valritix.kiwi.android.friends.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;

import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.friends.controller.FriendsController;
import com.valritix.kiwi.android.nearby.data.NearbyPerson;
import com.valritix.kiwi.android.newuserprofile.controller.BlockedUsersController;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class PageAdapter extends ArrayAdapter<NearbyPerson> {

    private final FriendsController friendsController;
    private final BlockedUsersController blockedController;

    public PageAdapter(Context context, FriendsController controller) {
        super(context, 0);

        this.friendsController = controller;
        this.blockedController = null;
    }

    public PageAdapter(Context context, BlockedUsersController controller) {
        super(context, 0);

        this.blockedController = controller;
        this.friendsController = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;
        PersonViewHolder friendViewHolder;

        // Each new row gets its own listener, which stays with the row's holder after this.
        if (convertView == null) {

            rowView = createFriendsRowView();
            friendViewHolder = new PersonViewHolder(rowView,
                    new FriendOnClickListener());
            rowView.setTag(friendViewHolder);
        }
        else {
            rowView = convertView;
            friendViewHolder = (PersonViewHolder) convertView.getTag();
        }

        NearbyPerson friend = getItem(position);

        showFriend(friendViewHolder, friend);
        // Recycled rows show a different item each time, so the listener must be pointed at the
        // current position here.
        bindOnClickListener(friendViewHolder, position);

        return rowView;
    }

    private void showFriend(PersonViewHolder friendViewHolder, NearbyPerson friend) {
        UrlImageViewHelper.setUrlDrawable(friendViewHolder.image,
                friend.getProfileImageThumbnail());
        friendViewHolder.name.setText(friend.getFullName());

        friendViewHolder.distance.setText(friend.getDistanceInterval());
        friendViewHolder.action3.setBackgroundResource(R.drawable.person_remove_button);

        // When showAnimation is true the panel stays closed. The flag is stored on the person
        // rather than the view, so a recycled row shows each person's own state.
        if (friend.showAnimation()) {
            friendViewHolder.extra.setVisibility(View.GONE);
        }
        else {
            friendViewHolder.extra.setVisibility(View.VISIBLE);
        }

        // In blocked mode only the middle button is shown, and its tag is replaced so clicks match
        // TAG_UNBLOCK instead of TAG_CHAT.
        if (blockedController != null) {
            friendViewHolder.action1.setVisibility(View.GONE);
            friendViewHolder.action3.setVisibility(View.GONE);
            friendViewHolder.action2.setBackgroundResource(R.drawable.ublock_peer_button);
            friendViewHolder.action2.setTag(PersonViewHolder.TAG_UNBLOCK);
        }
        else {
            friendViewHolder.action1.setVisibility(View.VISIBLE);
            friendViewHolder.action3.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("InflateParams")
    private View createFriendsRowView() {

        LayoutInflater layoutInflator = LayoutInflater.from(getContext());
        return layoutInflator.inflate(R.layout.row_friend, null);
    }

    private static void bindOnClickListener(PersonViewHolder viewHolder,
            int position) {

        FriendOnClickListener listener = (FriendOnClickListener) viewHolder.friendOnClickListener;
        listener.position = position;
        listener.viewHolder = viewHolder;
    }

    private class FriendOnClickListener implements View.OnClickListener {

        public int position;
        public PersonViewHolder viewHolder;

        @Override
        public void onClick(View v) {

            NearbyPerson person = getItem(position);

            if (friendsController != null) {
                handleFriendsActions(v, person);
            }

            if (blockedController != null) {
                handleBlockedActions(v, person);
            }

            // Any click on the row or on a button toggles the panel, even after an action has been
            // handled.
            if (View.GONE == viewHolder.extra.getVisibility()) {
                showExtraPanel(person);
            }
            else {
                hideExtraPanel(person);
            }
        }

        /**
         * Marks every item as closed and redraws the list, so panels open on other rows close
         * after an action.
         */
        private void closeExtraPanels() {
            // The count is read once at loop start, and the loop then marks every item currently
            // in the adapter.
            for (int i = 0, count = getCount(); i < count; i++) {
                getItem(i).setShowAnimation(true);
            }
            notifyDataSetChanged();
        }

        private void hideExtraPanel(NearbyPerson person) {
            Animation animation = AnimationUtils.loadAnimation(getContext(),
                    R.anim.fling_right_to_left);
            viewHolder.extra.setAnimation(animation);
            animation.start();

            viewHolder.extra.setVisibility(View.GONE);
            person.setShowAnimation(true);
        }

        private void showExtraPanel(NearbyPerson person) {
            Animation animation = AnimationUtils.loadAnimation(getContext(),
                    R.anim.fling_left_to_right);
            viewHolder.extra.setAnimation(animation);
            animation.start();
            viewHolder.extra.setVisibility(View.VISIBLE);

            person.setShowAnimation(false);
        }

        private void handleBlockedActions(View v, NearbyPerson person) {
            // The row itself carries the holder as its tag, so a tap on the row matches none of
            // the button tags and only toggles the panel.
            if (v.getTag().equals(PersonViewHolder.TAG_UNBLOCK)) {
                blockedController.unblockPeer(person.getUserId());
            }
        }

        private void handleFriendsActions(View v, NearbyPerson friend) {
            if (v.getTag().equals(PersonViewHolder.TAG_PROFILE)) {
                friendsController.openFriendProfilePage(friend);
                closeExtraPanels();
            }
            else if (v.getTag().equals(PersonViewHolder.TAG_CHAT)) {
                friendsController.onStartChatClicked(friend);
                closeExtraPanels();
            }
            else if (v.getTag().equals(PersonViewHolder.TAG_REMOVE_FRIEND)) {
                friendsController.onRemoveFriend(friend);
                closeExtraPanels();
            }
        }

    };

}
