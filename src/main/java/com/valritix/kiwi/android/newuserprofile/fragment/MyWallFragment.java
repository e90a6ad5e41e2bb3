/*
 * Shows the current user's own wall posts in a staggered grid under a swipe-to-refresh layout,
 * with a controller and model from the MyWallManager instance. The controller is started on
 * onStart, on a swipe at the top, and after a delete succeeds; scrolling to the end asks it for
 * the next page. The model notifies this fragment as an Observer, and each notification moves to
 * the UI thread, where a pending page is taken and cleared from the model and shown. The spinner
 * follows the model's refreshing flag. The more flag decides whether a shown page replaces the
 * grid or is appended to it.
 */
package com.valritix.kiwi.android.newuserprofile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.etsy.android.grid.StaggeredGridView;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.activity.YouTubePlayerActivity;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.localwall.data.MessageNearby;
import com.valritix.kiwi.android.newuserprofile.adapter.PostAdapter;
import com.valritix.kiwi.android.newuserprofile.controller.MyWallController;
import com.valritix.kiwi.android.newuserprofile.core.MyWallManager;
import com.valritix.kiwi.android.newuserprofile.data.MyWallPageContent;
import com.valritix.kiwi.android.newuserprofile.model.MyWallModel;
import com.valritix.kiwi.android.task.DeleteContentTask;
import com.valritix.kiwi.android.util.ServerResponseException;
import com.valritix.kiwi.android.wallcomments.view.WallComments;

import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The wall of the user's own posts.
 */
public class MyWallFragment extends SherlockFragment implements Observer, AbsListView.OnScrollListener,
        SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeLayout;
    private StaggeredGridView mGridView;

    /**
     * Set true when a next page is requested from the end of the grid, and back to false on start,
     * on refresh and after a delete. While it is false, showMyWallContent clears the adapter
     * before adding.
     */
    private boolean more = false;

    private MyWallController controller;

    private MyWallModel model;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        MyWallManager manager = MyWallManager.getInstance();

        controller = manager.getController( this );
        model = manager.getModel();
        model.addObserver( this );
    }

    @Override
    public void onDestroy() {

        // The model comes from the manager's instance, so the observer is removed here to stop
        // notifications to a destroyed fragment.
        if( model != null )
            model.deleteObserver( this );
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        more = false;
        // Reset first so the page loaded on start replaces the grid rather than extending it.
        controller.onStart();

    }


    private void setupSwipeLayout( View rootView ) {

        swipeLayout =  (SwipeRefreshLayout) rootView.findViewById( R.id.swipe_container );
        swipeLayout.setOnRefreshListener( this );
        swipeLayout.setColorScheme( R.color.swipe_color1,
                R.color.swipe_color2,
                R.color.swipe_color3,
                R.color.swipe_color4 );

    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        View rootView = inflater.inflate( R.layout.fragment_peer_wall, container, false );
        mGridView = (StaggeredGridView) rootView.findViewById( R.id.grid_view );

        // The adapter is given the controller, and showMyWallContent later reads it back from the
        // grid and casts it to PostAdapter.
        mGridView.setAdapter( new PostAdapter( getActivity(), controller ) );
        mGridView.setOnScrollListener( this );
        setupSwipeLayout( rootView );
        return rootView;

    }


    public void showMyWallContent( MyWallPageContent pageContent ) {

        PostAdapter adapter = (PostAdapter) mGridView.getAdapter();
        // When more is true the page is appended: a grid of 20 posts plus a next page of 10 shows
        // 30. Otherwise the grid shows only the 10.
        if( !more ) {
            adapter.clear();

        }

        List<MessageNearby> messages = pageContent.getMessages();
        for( MessageNearby message : messages ) {
            adapter.add( message );
        }

    }

    public void openMessageWall( MessageNearby message ) {

        // open the wall activity
        Intent intent = new Intent( getActivity(), WallComments.class );
        String messageAuthorUserId = message.getAuthorId();
        String messageId = message.getMessageId();

        String messageAuthorFullName = message.getAuthorName();
        String messageAuthorImageUrlThumb = message.getAuthorImageThumbnail();

        String messageDistance = message.getDistance();
        int messageThanks = message.getThanksScore();
        String messageMessage = message.getMessageText();
        Date messageTimestamp = message.getTimestamp();
        int messageComments = message.getCommentsCount();
        int messageDistanceMetersLess = message.getDistanceMetersLess();
        int messageDistanceMetersGreater = message.getDistanceMetersGreater();

        String messageImageUrlThumb = message.getMessageImageThumbnail();
        String messageImageUrlFull = message.getMessageImageFull();
        String messageYoutubeId = message.getYoutubeId();

        boolean messageThanked = message.isThanked();
        boolean messagePostedOnFb = message.isPostedOnFacebook();

        // Reference of the message on the author's wall
        String wallReference = String.format( Path.USER_PEER_WALL_MESSAGE, getUserId(), messageAuthorUserId, messageId );


        // Every shown field of the message is passed as an extra, alongside the wall reference
        // built above.
        intent.putExtra( "wallMessageMessage", messageMessage );
        intent.putExtra( "wallMessageAuthorName", messageAuthorFullName );
        intent.putExtra( "wallMessageAuthorProfileImage", messageAuthorImageUrlThumb );
        intent.putExtra( "wallMessageThanks", messageThanks );
        intent.putExtra( "wallMessageImageUrlThumb", messageImageUrlThumb );
        intent.putExtra( "wallMessageImageUrlFull", messageImageUrlFull );
        intent.putExtra( "wallMessageComments", messageComments );
        intent.putExtra( "wallMessageTimestamp", messageTimestamp );
        intent.putExtra( "wallMessageReference", wallReference );
        intent.putExtra( "wallMessageYoutubeId", messageYoutubeId );
        intent.putExtra( "wallMessageThanked", messageThanked );
        intent.putExtra( "wallMessagePostedOnFb", messagePostedOnFb );
        intent.putExtra( "distanceLabel", messageDistance );
        intent.putExtra( "distanceMetersLess", messageDistanceMetersLess );
        intent.putExtra( "distanceMetersGreater", messageDistanceMetersGreater );

        startActivity( intent );

        // Must come right after startActivity for the slide-up animation to replace the default
        // transition.
        getActivity().overridePendingTransition( R.anim.slide_in_up, R.anim.slide_out_up );
    }

    private void showRefreshing( boolean refreshing ) {

        // Used both for the model's refreshing state and for the local spinner when a next page is
        // requested.
        swipeLayout.setRefreshing( refreshing );

    }

    private static String getUserId(){
     return Application.getInstance().getUserSession().getSession().getUserId();
    }


    @Override
    public void update( Observable observable, Object data ) {
        // Notifications may arrive on another thread, so view work is posted to the UI thread.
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

        MyWallPageContent wallPage = model.getContent();
        if( wallPage != null ) {
            // Cleared before showing so a later notification without new content does not add the
            // same page twice.
            model.clearContent();
            showMyWallContent( wallPage );
        }

        showRefreshing( refreshing );

    }

    public void openYoutubeVideo( String youtubeId ) {

        // open the video player activity
        Intent youtubeIntent = new Intent( getActivity(), YouTubePlayerActivity.class );
        youtubeIntent.putExtra( "videoId", youtubeId );
        startActivity( youtubeIntent );

    }


    // Interfaces
    @Override
    public void onScrollStateChanged( AbsListView view, int scrollState ) {

        switch( scrollState ) {
        // Fling and touch scrolling do nothing; paging is decided only once scrolling stops.
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            // last visible item is the last view
            if( mGridView.getLastVisiblePosition() >= mGridView.getCount() - 1 ) {

                // Example: with 20 items the count is 20, so reaching position 19 while the
                // controller reports more results sets more, requests the next page and shows the
                // spinner at once.
                if( !controller.isLastResult() ) {
                    more = true;
                    controller.onMore();
                    showRefreshing( true );
                }
            }
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:


            break;

        }

    }


    /**
     * Required by OnScrollListener; the position is checked only when scrolling goes idle.
     */
    @Override
    public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount ) {

    }

    @Override
    public void onRefresh() {

        // A swipe only reloads when the grid is scrolled to its first item; otherwise the
        // controller is not called.
        if( mGridView.getFirstVisiblePosition() == 0 ) {
            more = false;
            controller.onRefresh();


        }
    }



    public void deleteContent( String messageId) {

        // The delete path combines the signed-in user's id with the message id.
        String profileUserId = Application.getInstance().getUserSession().getSession().getUserId();

          new DeleteContentTask( getActivity() ){

            @Override
            protected void onPostExecute( ServerResponseException exception ) {
                // The task's own handling runs first; only a null exception, meaning success,
                // triggers the reload.
                super.onPostExecute( exception );

                if( exception == null ) {

                    // The first page is loaded again and replaces the list.
                    more = false;
                    controller.onStart();
                }

            }
        }.execute( new String[]{String.format(Path.USER_DELETE_CONTENT, profileUserId, messageId)});

    }

}
