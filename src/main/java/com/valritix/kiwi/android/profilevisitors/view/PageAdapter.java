/*
 * Fills the visitors list with one recycled row per person and turns row clicks into controller
 * calls. Each row view keeps a PersonViewHolder in its tag, and the holder keeps a single click
 * listener that is re-pointed at the current position on every bind. Whether a row's extra panel
 * is open is stored on the person through its showAnimation flag. Recycled rows therefore redraw
 * the right state, and closing all panels is a flag reset plus a rebind.
 */
package com.valritix.kiwi.android.profilevisitors.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;

import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.friends.view.PersonViewHolder;
import com.valritix.kiwi.android.nearby.data.NearbyPerson;
import com.valritix.kiwi.android.profilevisitors.controller.ProfileVisitorsController;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

@SuppressLint("InflateParams")
public class PageAdapter extends ArrayAdapter<NearbyPerson> {

    private final ProfileVisitorsController controller;

    public PageAdapter(Context context, ProfileVisitorsController controller) {
        // The resource id 0 is never used for inflation because getView builds every row itself.
        super(context, 0);
        this.controller = controller;
    }

    @Override
    public View getView(int position, View recycledView, ViewGroup parent) {

        View rowView;
        PersonViewHolder visitorViewHolder;
        // Example: a view first built for position 0 and later recycled for position 7 keeps its
        // holder and listener; bindOnClickListener then sets the listener's position to 7, so its
        // clicks act on item 7.
        if (recycledView == null) {
            rowView = createFriendsRowView();
            visitorViewHolder = new PersonViewHolder(rowView, new FriendOnClickListener());
            rowView.setTag(visitorViewHolder);
        } else {
            rowView = recycledView;
            visitorViewHolder = (PersonViewHolder) recycledView.getTag();
        }

        NearbyPerson friend = getItem(position);

        showVisitor(visitorViewHolder, friend);
        bindOnClickListener(visitorViewHolder, position);
        return rowView;
    }

    private static void showVisitor(PersonViewHolder visitorViewHolder, NearbyPerson friend) {

        UrlImageViewHelper.setUrlDrawable(visitorViewHolder.image, friend.getProfileImageThumbnail());
        visitorViewHolder.name.setText(friend.getFullName());
        visitorViewHolder.distance.setText(friend.getDistanceInterval());
        visitorViewHolder.action3.setBackgroundResource(R.drawable.person_add_button);

        // A true flag means the panel is closed (GONE); false means it is open.
        if (friend.showAnimation()) {
            visitorViewHolder.extra.setVisibility(View.GONE);
        } else {
            visitorViewHolder.extra.setVisibility(View.VISIBLE);
        }

    }

    private View createFriendsRowView() {
        LayoutInflater layoutInflator = LayoutInflater.from(getContext());
        // Inflating with a null parent is what the InflateParams suppression on the class covers.
        return layoutInflator.inflate(R.layout.row_friend, null);
    }

    private static void bindOnClickListener(PersonViewHolder viewHolder, int position) {
        FriendOnClickListener listener = (FriendOnClickListener) viewHolder.friendOnClickListener;
        listener.position = position;
        listener.viewHolder = viewHolder;
    }

    private class FriendOnClickListener implements View.OnClickListener {
        public int position;
        public PersonViewHolder viewHolder;

        @Override
        public void onClick(View v) {

            NearbyPerson visitor = getItem(position);

            // Dispatch is by the clicked view's tag, and TAG_REMOVE_FRIEND leads to a friend
            // request here. Any other tag toggles this row's extra panel.
            if (v.getTag().equals(PersonViewHolder.TAG_PROFILE)) {
                controller.onOpenProfile(visitor);
                closeExtraPanels();
            } else if (v.getTag().equals(PersonViewHolder.TAG_CHAT))
            {
                controller.onStartChatClicked(visitor);
                closeExtraPanels();
            } else if (v.getTag().equals(PersonViewHolder.TAG_REMOVE_FRIEND)) {
                closeExtraPanels();
                controller.onAddFriend(visitor);
            } else if (View.GONE == viewHolder.extra.getVisibility()) {

                showExtraPanel(visitor);

            } else {
                hideExtraPanel(visitor);
            }
        }

        private void closeExtraPanels() {
            int count = getCount();
            for (int i = 0; i < count; i++) {
                // Setting every flag to true and then notifying rebinds each visible row with its
                // panel GONE.
                getItem(i).setShowAnimation(true);
            }
            notifyDataSetChanged();
        }

        private void showExtraPanel(NearbyPerson visitor) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fling_left_to_right);

            viewHolder.extra.setAnimation(animation);
            animation.start();
            viewHolder.extra.setVisibility(View.VISIBLE);
            // The flag is updated along with the visibility so the next rebind of this row keeps
            // the panel open.
            visitor.setShowAnimation(false);
        }

        private void hideExtraPanel(NearbyPerson visitor) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fling_right_to_left);

            viewHolder.extra.setAnimation(animation);
            animation.start();
            viewHolder.extra.setVisibility(View.GONE);
            visitor.setShowAnimation(true);
        }
    }
}
