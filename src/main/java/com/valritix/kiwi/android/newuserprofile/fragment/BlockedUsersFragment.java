/*
 * Shows the current user's blocked users in a pull-to-refresh list, fed by a controller and a
 * model taken from the BlockedUsersManager instance. Starting the fragment, pulling to refresh and
 * unblocking a user all go to the controller. The model notifies this fragment as an Observer, and
 * each notification is moved to the UI thread, where any pending page is taken from the model,
 * cleared there and put into the list adapter. The more flag decides whether a page replaces or
 * extends the list; in this fragment it is only ever set to false, so each page replaces the list.
 */
package com.valritix.kiwi.android.newuserprofile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.activity.Chat;
import com.valritix.kiwi.android.activity.util.FlurryEventsId;
import com.valritix.kiwi.android.activity.util.FlurrySessionHelper;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.dialog.RemoveFriendDialog;
import com.valritix.kiwi.android.friends.data.FriendsPageContent;
import com.valritix.kiwi.android.friends.view.PageAdapter;
import com.valritix.kiwi.android.nearby.data.NearbyPerson;
import com.valritix.kiwi.android.newpeerprofile.NewPeerProfile;
import com.valritix.kiwi.android.newuserprofile.controller.BlockedUsersController;
import com.valritix.kiwi.android.newuserprofile.core.BlockedUsersManager;
import com.valritix.kiwi.android.newuserprofile.model.BlockedUsersModel;
import com.valritix.kiwi.android.task.BlockUnBlockTask;
import com.valritix.kiwi.android.util.ServerResponseException;
import com.valritix.kiwi.android.widget.BillboardListView;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.galberix.lib.android.widget.PullToRefreshListView;

/**
 * The list of blocked users.
 */
public class BlockedUsersFragment extends ListFragment implements Observer {

    protected static final int REMOVE_FRIEND_ENTRY = 0;

    private ProgressBar progressBar;

    private PullToRefreshListView listView;

    private BillboardListView billboardListView;

    /**
     * When false, showFriendsPageContent clears the adapter before adding. It is reset on start
     * and on pull to refresh.
     */
    private boolean more = false;

    private BlockedUsersController controller;

    private BlockedUsersModel model;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        BlockedUsersManager manager = BlockedUsersManager.getInstance();
        progressBar = new ProgressBar( getActivity() );
        // The controller receives this fragment, and the model is the manager's shared one, so
        // observing it must be undone in onDestroy.
        controller = manager.getController( this );
        model = manager.getModel();
        model.addObserver( this );
    }

    @Override
    public void onDestroy() {
        // Stops model notifications from reaching a destroyed fragment, whose update would
        // otherwise post work that touches a dead view.
        model.deleteObserver( this );
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        more = false;
        // Resetting more first makes the page loaded on start replace whatever the adapter still
        // holds.
        controller.onStart();

    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        return inflater.inflate( R.layout.fragment_peer_blocked, container, false );

    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );

        // Get the list view
        listView = (PullToRefreshListView) getListView();
        // The layout's list must be a PullToRefreshListView, or this cast throws
        // ClassCastException.
        listView.addOnRefreshListener( new RefreshListener() );

        // set adapter
        setListAdapter( new PageAdapter( getActivity(), controller ) );

        setBilboardViewParameters( view );

        FlurrySessionHelper.startFlurryTimedEvent( FlurryEventsId.FLURRY_MYFRIENDS );
    }

    private void setBilboardViewParameters( View view ) {
        // Getting billboardlistview
        billboardListView = (BillboardListView) view.findViewById( R.id.fragment_peer_billboardListView );

        // Set label string
        billboardListView.getBillboard().setMessage( R.string.empty );
        // Set label color
        billboardListView.setBackgroundColor( getResources().getColor( android.R.color.transparent ) );
    }

    public void showFriendsPageContent( FriendsPageContent peerPage ) {

        PageAdapter adapter = (PageAdapter) getListAdapter();
        // With more false the adapter is emptied first, so a refreshed page of 3 people leaves
        // exactly 3 rows.
        if( !more ) {
            adapter.clear();
        }

        List<NearbyPerson> blockedUsers = peerPage.getPersonList();
        for( NearbyPerson person : blockedUsers ) {
            adapter.add( person );
        }

    }

    public void showRefreshing( boolean refreshing ) {
        // check if we are already refreshing
        if( refreshing != listView.isRefreshing() ) {
            // Only a change of state reaches the list, so repeated notifications with the same
            // flag do not start or end the refresh indicator twice.
            if( refreshing ) {
                listView.notifyRefreshStarting();
            } else {
                listView.notifyRefreshDone();
            }
        }
    }



    public void openChat( String userId, String name ) {
        // open the chat activity
        Intent intent = new Intent( getActivity(), Chat.class );
        intent.putExtra( "peerId", userId );
        intent.putExtra( "fullName", name );
        startActivity( intent );
    }


    public void openProfilePage( String personUserId, String personFullName ){
        Intent intent = new Intent( getActivity(), NewPeerProfile.class );
        // The profile path is built from the signed-in user's id and the chosen person's id.
        String profileReference = String.format( Path.USER_PEER_PROFILE_V1, getUserId(), personUserId );
        intent.putExtra( "profileReference", profileReference );
        intent.putExtra( "peerName", personFullName );
        startActivity( intent );

    }

    public void createRemoveFriendDialog( NearbyPerson person ) {

        new RemoveFriendDialog(getActivity(), person.getUserId(), person.getFullName(), listView ).show();

    }


    private static String getUserId(){
        return Application.getInstance().getUserSession().getSession().getUserId();
    }

    @Override
    public void update( Observable observable, Object data ) {
        getActivity().runOnUiThread( new Runnable() {
            @Override
            public void run() {
                doUpdate();
            }

        } );
    }

    /**
     * Show the model's content and refreshing state
     */
    private void doUpdate() {
        boolean refreshing = model.isRefreshing();

        FriendsPageContent pageContent = model.getContent();
        if( pageContent != null ) {
            // Clearing before showing means a later notification that carries only a refreshing
            // change does not add the same page again.
            model.clearContent();
            showFriendsPageContent( pageContent );
            shouldRemoveFooter();
        }

        // Runs whether or not content arrived, so a notification with only a state change still
        // updates the indicator.
        showRefreshing( refreshing );

    }

    private void shouldRemoveFooter() {
        // Called after each page is shown; removes the progressBar footer whenever the list has
        // any footer view.
        if( listView.getFooterViewsCount() != 0 ) {
            listView.removeFooterView( progressBar );
        }
    }

    public void unblockPeer( final String userId ) {


        String profileUserId = Application.getInstance().getUserSession().getSession().getUserId();

        // The request path combines the signed-in user's id and the peer to unblock. On success
        // the list is reloaded through the controller, and on failure nothing changes here.
        new BlockUnBlockTask( getActivity(), String.format( Path.USER_BLOCK_PEER, profileUserId, userId ), "block" ) {

            @Override
            protected void onPostExecute( ServerResponseException exception ) {

                if( exception == null ) {
                    controller.onRefresh();
                }

            }

        }.execute( false );

    }

    // Interfaces
    private class RefreshListener implements PullToRefreshListView.OnRefreshListener {

        @Override
        public void onRefresh() {
            // A pull always restarts from the first page, replacing the list.
            more = false;
            controller.onRefresh();
        }

    }

}
