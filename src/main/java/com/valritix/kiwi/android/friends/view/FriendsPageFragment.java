/*
 * Shows the friends list with pull-to-refresh and infinite scroll, and redraws itself when the
 * shared FriendsModel changes. Loads go through the FriendsController. Results come back as
 * observer updates, which are moved to the UI thread, and doUpdate shows any pending page, then
 * clears it from the model so no page is shown twice. The more flag decides whether a page
 * replaces the list (refresh or first load) or is appended (scroll to bottom). A progress footer
 * marks a next-page load in progress and is removed when content arrives.
 */
package com.valritix.kiwi.android.friends.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.activity.Chat;
import com.valritix.kiwi.android.activity.util.FlurryEventsId;
import com.valritix.kiwi.android.activity.util.FlurrySessionHelper;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.dialog.RemoveFriendDialog;
import com.valritix.kiwi.android.friends.controller.FriendsController;
import com.valritix.kiwi.android.friends.core.FriendsManager;
import com.valritix.kiwi.android.friends.data.FriendsPageContent;
import com.valritix.kiwi.android.friends.model.FriendsModel;
import com.valritix.kiwi.android.nearby.data.NearbyPerson;
import com.valritix.kiwi.android.newpeerprofile.NewPeerProfile;
import com.valritix.kiwi.android.widget.BillboardListView;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.galberix.lib.android.widget.PullToRefreshListView;

public class FriendsPageFragment extends ListFragment implements Observer,
        AbsListView.OnScrollListener {

    protected static final int REMOVE_FRIEND_ENTRY = 0;

    private FriendsController controller;
    /**
     * False means the next page replaces the list and true means it is appended. Each path that
     * starts a load sets it first.
     */
    private boolean more = false;
    private ProgressBar progressBar;
    private FriendsModel model;
    private PullToRefreshListView listView;
    private BillboardListView billboardListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FriendsManager manager = FriendsManager.getInstance();

        progressBar = new ProgressBar(getActivity());

        controller = manager.getFriendsController(this);

        model = manager.getModel();
        // The observer is removed in onDestroy, because the model is a long-lived singleton and
        // would otherwise keep notifying this fragment.
        model.addObserver(this);
    }

    @Override
    public void onDestroy() {
        model.deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The model keeps content that arrived while the fragment was stopped. It is shown if
        // present, and a first-page load starts only when nothing is waiting.
        if (model.getContent() == null) {
            more = false;
            controller.onStart();
        } else {
            doUpdate();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_peer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (PullToRefreshListView) getListView();

        listView.addOnRefreshListener(new RefreshListener());

        listView.setOnScrollListener(this);
        setListAdapter(new PageAdapter(getActivity(), controller));

        setBilboardViewParameters(view);

        FlurrySessionHelper.startFlurryTimedEvent(FlurryEventsId.FLURRY_MYFRIENDS);
    }

    private void setBilboardViewParameters(View view) {
        billboardListView = (BillboardListView) view
                .findViewById(R.id.fragment_peer_billboardListView);
        billboardListView.getBillboard().setMessage(
                R.string.view_billboard_message_no_friend);
    }

    /**
     * For example, with three rows shown and a two-friend page, the list ends with two rows on
     * refresh and five rows after a scroll load.
     */
    public void showFriendsPageContent(FriendsPageContent pageContent) {

        PageAdapter adapter = (PageAdapter) getListAdapter();

        if (!more) {
            adapter.clear();
        }

        List<NearbyPerson> friends = pageContent.getPersonList();
        for (NearbyPerson friend : friends) {
            adapter.add(friend);
        }
    }

    public void showRefreshing(boolean refreshing) {

        // The list is told only about real changes, so repeated model updates with the same flag
        // do not restart or end the refresh animation.
        if (refreshing != listView.isRefreshing()) {
            if (refreshing) {
                listView.notifyRefreshStarting();
            }
            else {
                listView.notifyRefreshDone();
            }
        }
    }

    public void openChat(String peerId, String fullName) {
        Intent intent = new Intent(getActivity(), Chat.class);
        intent.putExtra("peerId", peerId);
        intent.putExtra("fullName", fullName);
        startActivity(intent);
    }

    public void openProfilePage(String peerId, String fullName) {
        Intent intent = new Intent(getActivity(), NewPeerProfile.class);

        // The profile path template is filled with the logged-in user's id first, then the peer's
        // id.
        final String profileReference = String.format(
                Path.USER_PEER_PROFILE_V1, getUserId(), peerId);

        intent.putExtra("profileReference", profileReference);
        intent.putExtra("peerName", fullName);
        startActivity(intent);
    }

    public void createRemoveFriendDialog(NearbyPerson friend) {

        new RemoveFriendDialog(getActivity(), friend.getUserId(),
                friend.getFullName(), listView).show();

    }

    private static String getUserId() {
        return Application.getInstance().getUserSession().getSession()
                .getUserId();
    }

    /**
     * Observable may notify from the retrieval thread, so the UI work is posted to the activity's
     * UI thread.
     */
    @Override
    public void update(Observable observable, Object data) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doUpdate();
            }
        });
    }

    private void doUpdate() {
        boolean refreshing = model.isRefreshing();

        FriendsPageContent content = model.getContent();
        if (content != null) {
            // Clearing before display makes a later update or onStart ignore this page instead of
            // adding it again.
            model.clearContent();
            showFriendsPageContent(content);
            shouldRemoveFooter();
        }
        showRefreshing(refreshing);
    }

    /**
     * A non-zero footer count here means a next-page load added the progress bar, and it is
     * removed once content arrives.
     */
    private void shouldRemoveFooter() {
        if (listView.getFooterViewsCount() != 0) {
            listView.removeFooterView(progressBar);
        }
    }

    private class RefreshListener implements PullToRefreshListView.OnRefreshListener {

        @Override
        public void onRefresh() {
            // A pull-to-refresh always replaces the list, so append mode is turned off before the
            // first page is asked for.
            FriendsPageFragment.this.more = false;
            FriendsPageFragment.this.controller.onRefresh();
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

            // A next page is asked for only when scrolling stops at the last row, no footer shows
            // a load already in progress, and the server has more. The footer check stops
            // duplicate requests.
            if ((listView.getLastVisiblePosition() >= listView.getCount() - 1)
                    && (listView.getFooterViewsCount() == 0)
                    && !controller.isLastResult()) {

                listView.addFooterView(progressBar);
                // Selecting the position past the last item scrolls the new progress footer into
                // view.
                listView.setSelection(listView.getCount());

                more = true;
                controller.onMore();
            }
            break;

        default:
            break;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

}
