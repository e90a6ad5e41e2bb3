/*
 * Hosts the nearby feed fragment inside a drawer layout and keeps the unread notification count in
 * two views: an action-bar counter and a drawer label. onStart registers a receiver for the in-app
 * UPDATE_NOTIF_COUNT broadcast, refreshes both views from SlidingDrawerCache and starts a task for
 * new activities; onStop unregisters the receiver. Drawer rows open the screens in MENU_TARGETS by
 * position. Back sends the user to Dispatcher rather than finishing.
 */
package com.valritix.kiwi.android.nearby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.activity.Dispatcher;
import com.valritix.kiwi.android.activity.Friends;
import com.valritix.kiwi.android.activity.NotificationsActivity;
import com.valritix.kiwi.android.activity.SettingsPreferences;
import com.valritix.kiwi.android.activity.util.FlurrySessionHelper;
import com.valritix.kiwi.android.activity.util.HockeyAppSession;
import com.valritix.kiwi.android.activity.util.VersionCheckManager;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.data.SlidingDrawerCache;
import com.valritix.kiwi.android.dialog.QuitDialog;
import com.valritix.kiwi.android.invitefriends.view.NetworkChooseActivity;
import com.valritix.kiwi.android.nearby.adapter.MenuAdapter;
import com.valritix.kiwi.android.newuserprofile.NewUserProfile;
import com.valritix.kiwi.android.profilevisitors.view.ProfileVisitors;
import com.valritix.kiwi.android.task.RetrieveNewNotificationNumberTask;

/**
 * The signed-in main screen: the nearby feed, the drawer with the app's places, and the
 * notification counter in the action bar.
 */
public class NearbyActivity extends SherlockFragmentActivity implements AdapterView.OnItemClickListener {

    /**
     * Action of the broadcast that makes the screen reread the cached count. The receiver is
     * registered as not exported, so only this app's broadcasts reach it.
     */
    private static final String UPDATE_NOTIF_COUNT = "updateNotifCount";
    /**
     * Activities opened by the drawer rows, in row order: row 0 opens NewUserProfile and row 5
     * opens SettingsPreferences. Any later row, such as row 6, shows QuitDialog instead.
     */
    private static final Class<?>[] MENU_TARGETS = {NewUserProfile.class, Friends.class, ProfileVisitors.class,
            NetworkChooseActivity.class, NotificationsActivity.class, SettingsPreferences.class};

    /**
     * Static so that getNotifCount can hand it out without an instance; each onCreate replaces it
     * with a new view.
     */
    private static TextView notifCount;

    private DrawerLayout drawer;
    private TextView drawerUnread;
    /**
     * Set to false on the first onResume and never set back.
     */
    private boolean refresh = true;

    private final BroadcastReceiver notifCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNotifCount();
        }
    };

    /** The action-bar view that shows the unread notification count. */
    public static View getNotifCount() {
        return notifCount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Created before the menu exists, because onCreateOptionsMenu installs this same view as
        // the notifications item's action view. Tapping it opens NotificationsActivity.
        notifCount = new TextView(this);
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NearbyActivity.this, NotificationsActivity.class));
            }
        });
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerUnread = (TextView) findViewById(R.id.drawer_unread);
        final ListView menu = (ListView) findViewById(R.id.drawer_menu);
        menu.setAdapter(new MenuAdapter(this, R.layout.row_menu, getResources().getStringArray(R.array.menus_labels)));
        menu.setOnItemClickListener(this);

        // On recreation the fragment manager restores the feed fragment itself, so it is added
        // only on a fresh start; adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.nearby_content, new NearbyFragment()).commit();
        }
        new VersionCheckManager(this).checkApplicationVersion();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurrySessionHelper.startFlurrySession(this);
        // Registered here and unregistered in onStop, so broadcasts sent while the screen is
        // stopped are missed. The updateNotifCount call right after catches up from the cache.
        registerReceiver(notifCountReceiver, new IntentFilter(UPDATE_NOTIF_COUNT), RECEIVER_NOT_EXPORTED);
        updateNotifCount();
        new RetrieveNewNotificationNumberTask().execute(Path.USER_NEW_ACTIVITIES);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh = false;
        HockeyAppSession.startHockeyAppCrashReport(this);
    }

    @Override
    protected void onStop() {
        // Pairs with the registration in onStart; unregistering a receiver that is not registered
        // throws.
        unregisterReceiver(notifCountReceiver);
        FlurrySessionHelper.stopFlurrySession(this);
        super.onStop();
    }

    /** True until the screen has been shown once, so the feed loads when it first starts. */
    public boolean shouldRefresh() {
        return refresh;
    }

    public void updateRefreshMessage(String message) {
        getSupportActionBar().setSubtitle(message);
    }

    private void updateNotifCount() {
        // Each call reads a fresh cache object, so both views show the same stored count, for
        // example 3 on the counter and the drawer_unread string formatted with 3.
        final SlidingDrawerCache cache = new SlidingDrawerCache(this);
        notifCount.setText(String.valueOf(cache.getUnreadNotifications()));
        drawerUnread.setText(getString(R.string.drawer_unread, cache.getUnreadNotifications()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.menu_notifications, Menu.NONE, R.string.activity_dashboard_notifications)
                .setActionView(notifCount).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                drawer.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        drawer.closeDrawer(GravityCompat.START);
        // Positions are checked against the target array, not the adapter, so every row past the
        // last target opens QuitDialog.
        if (position < MENU_TARGETS.length) {
            startActivity(new Intent(this, MENU_TARGETS[position]));
        } else {
            new QuitDialog(this).show();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back does not finish this screen by itself. It
        // starts Dispatcher with the EXIT extra, and CLEAR_TOP removes the activities above an
        // existing Dispatcher.
        final Intent intent = new Intent(this, Dispatcher.class);
        intent.putExtra("EXIT", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
