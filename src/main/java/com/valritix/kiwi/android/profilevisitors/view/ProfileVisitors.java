/*
 * Shows the people who visited the signed-in user's profile as a pull-to-refresh list and opens
 * chat, profile or friend-request actions for them. The activity observes the FriendsModel of the
 * process-wide manager and redraws from it on every change, so content retrieved before the
 * activity opened is shown without a new request. User actions go through a controller, which
 * calls back into the public open and add methods here.
 */
package com.valritix.kiwi.android.profilevisitors.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.activity.Chat;
import com.valritix.kiwi.android.activity.util.HockeyAppSession;
import com.valritix.kiwi.android.common.constant.Fonts;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.dialog.AddToDialog;
import com.valritix.kiwi.android.friends.data.FriendsPageContent;
import com.valritix.kiwi.android.friends.model.FriendsModel;
import com.valritix.kiwi.android.nearby.data.NearbyPerson;
import com.valritix.kiwi.android.newpeerprofile.NewPeerProfile;
import com.valritix.kiwi.android.profilevisitors.controller.ProfileVisitorsController;
import com.valritix.kiwi.android.profilevisitors.core.ProfileVisitorsManager;
import com.valritix.kiwi.android.widget.BillboardListView;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.galberix.lib.android.widget.PullToRefreshListView;

public class ProfileVisitors extends SherlockListActivity implements Observer {


    private ProfileVisitorsController controller;
    private PullToRefreshListView listView;
    private BillboardListView billboardListView;
    private FriendsModel model;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;
        // The action bar's home icon behaves like Back, including the custom transition.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_visitors);

        ProfileVisitorsManager manager = ProfileVisitorsManager.getInstance();
        // Each activity gets its own controller, while the manager and model are shared.
        controller = manager.getController(this);
        model = manager.getModel();
        model.addObserver(this);

        billboardListView = (BillboardListView) findViewById(R.id.profile_visitors_billboardListView);
        billboardListView.getBillboard().setMessage(R.string.billboard_no_visitors);

        // setUpPullToRefresh runs after controller is set because both the adapter and the refresh
        // listener hold it.
        setUpActionBar();
        setUpPullToRefresh();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.flying_left_to_right2, R.anim.flying_right_to_left2);
    }

    private void setUpPullToRefresh() {

        listView = (PullToRefreshListView) getListView();
        listView.addOnRefreshListener(new RefreshListener());
        setListAdapter(new PageAdapter(this, controller));


        listView.refresh();
    }

    @Override
    public void update(Observable observable, Object data) {
        // The model may notify from the thread that changed it, and views are only touched on the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doUpdate();
            }
        });
    }

    private void doUpdate() {

        boolean refreshing = model.isRefreshing();
        FriendsPageContent content = model.getContent();

        // Null content leaves the current rows in place, while the refreshing indicator is always
        // brought in line with the model.
        if (content != null) {
            showProfileVisitorsContent(content);
        }
        showRefreshing(refreshing);
    }

    @Override
    public void onDestroy() {

        if (model != null) {
            // The model lives in the shared manager and outlives this activity, so the observer
            // must be removed or the finished activity would keep receiving updates and stay
            // referenced.
            model.deleteObserver(this);
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Content is requested only when the shared model has none yet; otherwise pulling to
        // refresh is the way to reload.
        if (model.getContent() == null) {
            controller.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        HockeyAppSession.startHockeyAppCrashReport(this);
    }

    public void openProfilePage(String peerId, String fullName) {

        Intent intent = new Intent(this,NewPeerProfile.class);

        // The profile path is built from the signed-in user id followed by the peer id.
        String profileReference  = String.format(Path.USER_PEER_PROFILE_V1, getSignedInUserId(),peerId);
        intent.putExtra("profileReference", profileReference);
        intent.putExtra("peerName",fullName);

        startActivity(intent);
    }

    private static String getSignedInUserId() {
        return Application.getInstance().getUserSession().getSession().getUserId();
    }

    public void showProfileVisitorsContent(FriendsPageContent pageContent) {

        PageAdapter adapter = (PageAdapter) getListAdapter();
        // The list is rebuilt from scratch on each update, so the rows match the new content
        // exactly, including its order.
        adapter.clear();
        List<NearbyPerson> visitors = pageContent.getPersonList();
        for (NearbyPerson visitor : visitors) {
            adapter.add(visitor);
        }
    }

    public void showRefreshing(boolean refreshing) {
        // The list is told only about a change of state, so repeated updates with the same flag
        // don't start or end the indicator twice.
        if (refreshing != listView.isRefreshing()) {
            if (refreshing) {
                listView.notifyRefreshStarting();
            } else {
                listView.notifyRefreshDone();
            }
        }
    }

    private void setUpActionBar() {

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.back_alternate));
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.actionbar_bg_color));

        setupActionbarTitle();

    }

    private void setupActionbarTitle()
    {
        getSupportActionBar().setTitle(R.string.sliding_menu_entry_visitors);

        // The title view is looked up by name in the platform's "android" package; when it isn't
        // found, findViewById returns null and the title keeps its default styling.
        int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
        TextView abTitle = (TextView) findViewById(titleId);
        if (abTitle != null) {
            abTitle.setTypeface(Fonts.ROBOTO_REGULAR);
            // Size 19 is in scaled pixels, the TextView default unit, while the padding values are
            // in plain pixels.
            abTitle.setTextSize(19);
            abTitle.setPadding(15, 0, 0, 0);
            abTitle.setTextColor(getResources().getColor(android.R.color.white));
        }
    }

    public void openChat(String peerId, String fullName) {

        Intent intent = new Intent(this, Chat.class);

        intent.putExtra("peerId",peerId);
        intent.putExtra("fullName",fullName);

        startActivity(intent);

    }

    public void addVisitorToFriends(String peerId, String name) {

        String userId = Application.getInstance().getUserSession().getSession().getUserId();

        // The request goes to the relation path built from the signed-in user id and the peer id.
        AddToDialog.sendFriendRequest(this,String.format(Path.USER_PEER_RELATION,userId,peerId));
    }

    private class RefreshListener implements PullToRefreshListView.OnRefreshListener {

        @Override
        public void onRefresh() {
            controller.onRefresh();
        }
    }

}
