/*
 * Shows a peer's profile as a two-tab screen whose action-bar tabs and ViewPager pages stay in
 * step by position, with pages supplied by ViewPagerAdapter built from the corporate flag.
 * onCreate reads the profile reference and corporate flag from the launching Intent, derives the
 * peer id, handles notification extras, builds the tabs and title, and registers a receiver that
 * refreshes the details fragment on a "refreshPeerDetails" broadcast; onDestroy unregisters it.
 * The friend and chat handlers fetch loaded profile content from PeerDetailsManager by peer id and
 * show a toast instead while it is missing. Other public methods start network tasks (thanks,
 * block, report) or open chat, video and wall-comment screens.
 */
package com.valritix.kiwi.android.newpeerprofile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.activity.Chat;
import com.valritix.kiwi.android.activity.YouTubePlayerActivity;
import com.valritix.kiwi.android.activity.util.FlurryEventsId;
import com.valritix.kiwi.android.activity.util.FlurrySessionHelper;
import com.valritix.kiwi.android.activity.util.HockeyAppSession;
import com.valritix.kiwi.android.api.ApiIdHelper;
import com.valritix.kiwi.android.common.constant.Fonts;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.data.SlidingDrawerCache;
import com.valritix.kiwi.android.dialog.AddToDialog;
import com.valritix.kiwi.android.dialog.RemoveFriendDialog;
import com.valritix.kiwi.android.newpeerprofile.adapters.ViewPagerAdapter;
import com.valritix.kiwi.android.newpeerprofile.core.PeerDetailsManager;
import com.valritix.kiwi.android.newpeerprofile.data.PeerProfilePageContent;
import com.valritix.kiwi.android.newpeerprofile.fragments.PeerDetailsFragment;
import com.valritix.kiwi.android.newpeerprofile.model.PeerDetailsModel;
import com.valritix.kiwi.android.notification.realtime.RealTimeNotificationHandler;
import com.valritix.kiwi.android.task.BlockUnBlockTask;
import com.valritix.kiwi.android.task.MarkNotificationTask;
import com.valritix.kiwi.android.task.SendTrivialPayload;
import com.valritix.kiwi.android.task.ThanksTask;
import com.valritix.kiwi.android.task.util.SendDataTask;
import com.valritix.kiwi.android.wallcomments.view.WallComments;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.galberix.lib.android.app.ApplicationUtils;

public class NewPeerProfile extends SherlockFragmentActivity {

    public static final String EXTRA_PROFILE_REFERENCE = "profileReference";
    public static final String EXTRA_PROFILE_PEER_IMAGE_URL = "peerImageUrl";
    public static final String EXTRA_PROFILE_PEER_NAME = "peerName";
    public static final String EXTRA_PROFILE_IS_CORPORATE = "corporate";
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_ACTION_POKEBACK = "pokeBack";
    /**
     * Read from the Intent in onCreate before the tabs are built, because the pager adapter is
     * created with it; it also blocks chat.
     */
    private boolean isCorporate = false;
    private final boolean canChat = true;

    private ActionBar.Tab tab;
    private ActionBar mActionBar;
    private ViewPager mPager;

    /**
     * Cached once in onCreate; getPeerId falls back to re-deriving it from the Intent while this
     * is still null.
     */
    private String peerId;
	private String profileReference;
	private String extraAction;
	
	/**
	 * Order matters: the corporate flag must be set before setupNavigationTabs creates the
	 * adapter, and setupActionbarTitle uses mActionBar, which setupNavigationTabs assigns.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_peer_profile);

		Intent peerIntent = getIntent();
		profileReference = peerIntent.getStringExtra(EXTRA_PROFILE_REFERENCE);
        isCorporate = peerIntent.getBooleanExtra(EXTRA_PROFILE_IS_CORPORATE, false);
		peerId = extractPeerId();
        performIntentActions(peerIntent);

		setupNavigationTabs();
		setupActionbarTitle();
		// Result is set to OK up front, so the caller gets RESULT_OK whether the user leaves by
		// back, home or otherwise.
		setResult(RESULT_OK);
		// Registered last and undone in onDestroy, so each creation registers exactly once and the
		// pair stays balanced.
		registerReceivers();
	}

    public boolean isCorporate() {
        return isCorporate;
    }

	private void registerReceivers() {
	    IntentFilter filter = new IntentFilter();
		filter.addAction("refreshPeerDetails");
		registerReceiver(receiver, filter);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Takes whatever fragment the support manager lists first and casts it to PeerDetailsFragment,
	 * then asks it to reload.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("refreshPeerDetails".equals(action)) {
				PeerDetailsFragment fragment = (PeerDetailsFragment) getSupportFragmentManager()
					.getFragments().get(0);
				fragment.onRefresh();
			}
		}
	};

	private void setupNavigationTabs() {
		mActionBar = getSupportActionBar();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		mPager = (ViewPager)findViewById(R.id.pager);

        FragmentManager fm = getSupportFragmentManager();
		
        // Swiping the pager selects the tab at the same index, and the tab listener below moves
        // the pager, so both stay on one position.
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                mActionBar.setSelectedNavigationItem(position);
            }
        };
        mPager.setOnPageChangeListener(pageChangeListener);
		
		ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(fm, isCorporate);				
		mPager.setAdapter(pagerAdapter);
		
		ActionBar.TabListener tabListener = new ActionBar.TabListener() {
			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                final int position = tab.getPosition();
				mPager.setCurrentItem(position);				
			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
				//Do nothing
			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
				//Do nothing
			}
		};
		
		// Tabs are added in this order, so the profile tab is position 0 and the post tab position
		// 1, matching the adapter's page indexes.
		tab = mActionBar.newTab().setCustomView(R.layout.tab_layout_profile).setTabListener(tabListener);                         
		mActionBar.addTab(tab);
				
		tab = mActionBar.newTab().setCustomView(R.layout.tab_layout_post).setTabListener(tabListener);                         
		mActionBar.addTab(tab);
		
		mActionBar.setDisplayShowHomeEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setLogo(getResources().getDrawable(R.drawable.back_alternate));
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.actionbar_bg_color)); 			
		mActionBar.setStackedBackgroundDrawable(getResources().getDrawable(R.color.stacked_bg));
	}

	/**
	 * Shows the loading string as a placeholder until updateActionbarTitle replaces it. The native
	 * title view is found through the platform's resource id; when that lookup yields no view, the
	 * font, size, padding and colour styling are skipped.
	 */
	private void setupActionbarTitle() {
		mActionBar.setTitle(R.string.row_header_pulltorefresh_loading);		
		int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
	    TextView abTitle = (TextView) findViewById(titleId);	    
	    if (abTitle != null) {
	    	abTitle.setTypeface(Fonts.ROBOTO_REGULAR);
	    	abTitle.setTextSize(19);
	    	abTitle.setPadding(15, 0, 0, 0);
	    	abTitle.setTextColor(getResources().getColor(R.color.actionbar_text_color));
	    }
    }

	public void updateActionbarTitle(String title) {
	    mActionBar.setTitle(title);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.peer_profile_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Always reads the Intent again rather than the cached field.
	 */
	public String extractPeerId() {
		return ApiIdHelper.extractPeerId(getIntent().getStringExtra(EXTRA_PROFILE_REFERENCE));
	}

	public String getPeerId() {
		return peerId != null ? peerId : extractPeerId();
	}

	/**
	 * The null-content check comes first, so a tap before the profile has downloaded only gets the
	 * wait toast, even on one's own profile.
	 */
	public void onAddFriendClicked() {
	    final PeerProfilePageContent content = getPeerProfilePageContent();    
	    if (content == null) {
	        showToast(R.string.wait_profile_download_termination);
	    }
	    else if (getPeerId().equals(Application.getInstance().getUserSession().getSession().getUserId())) {
	        showToast(R.string.cannot_add_yourself);
	    }
	    else {
	        new AddToDialog(this, profileReference, content)
	            .show(content.getName());
	    }
    }

    public void onRemoveFriendClicked() {
        final PeerProfilePageContent content = getPeerProfilePageContent();    
        if (content == null) {
            showToast(R.string.wait_profile_download_termination);
        }
        else {
            // Unlike add and chat, there is no check against the signed-in user here; the cached
            // peerId field is passed.
            new RemoveFriendDialog(this, peerId, content.getName(), null).show();
        }
    }

    
    /**
     * Checks run in order: content loaded, not oneself, not corporate; only then is Chat opened
     * with the peer id, name and thumbnail.
     */
    public void onStartChatClicked() {
		
		final PeerProfilePageContent content = getPeerProfilePageContent();		
		if(content == null) {			
			showToast(R.string.wait_profile_download_termination);			
		}
		else if(peerId.equals(Application.getInstance().getUserSession().getSession().getUserId())) {			
			showToast(R.string.cannot_chat_with_yourself);
		}
        else if (isCorporate) {         
            showToast(R.string.cannot_chat);
        }        
		else {			

			Intent intent = new Intent(NewPeerProfile.this, Chat.class);
			intent.putExtra("peerId", peerId);
			intent.putExtra("fullName", content.getName());
			intent.putExtra("image", content.getProfileImageThumbnail());

			startActivity(intent);
	        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		}
	}

	/**
	 * Content is null until the profile download has filled the manager's model; callers treat
	 * null as "still loading".
	 */
	private PeerProfilePageContent getPeerProfilePageContent() {
		
		final PeerDetailsManager peerDetailManager = PeerDetailsManager.getInstance();
		final PeerDetailsModel peerDetails = peerDetailManager.getDetailsOfPeer(peerId);
		
		return peerDetails.getContent();		
	}

	/**
	 * Toasts appear only while the activity is in the foreground; otherwise the message is
	 * silently dropped.
	 */
	private void showToast(int msgId) {
		if(ApplicationUtils.isForeground(this)) {

			Toast toast = Toast.makeText(this, msgId, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	@Override 
    public boolean onOptionsItemSelected(MenuItem item) {
        // Chat and the home (back-arrow logo) item count as handled; everything else goes to the
        // superclass.
        boolean handled = true;
        switch (item.getItemId())
        {
            case R.id.menu_chat:
                onStartChatClicked();
                break;

            case android.R.id.home:
                onBackPressed();
                break;
                
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the analytics session opened in onStart, so the two calls pair across each visible
		// period.
		FlurrySessionHelper.stopFlurrySession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		HockeyAppSession.startHockeyAppCrashReport(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurrySessionHelper.startFlurrySession(this);
		// The timed person event is ended only in onBackPressed, not in onStop.
		FlurrySessionHelper.startFlurryTimedEvent(FlurryEventsId.FLURRY_PERSON);	
	}
	
	private void markNotificationAsRead(String activityId) {
		List<String> listOfActivityIds = new ArrayList<String>(1);
		listOfActivityIds.add(activityId);
		new MarkNotificationTask(this, listOfActivityIds, MarkNotificationTask.MARK_READ).execute();
	}
	
	/**
	 * An "activityId" extra marks that one notification as read on the server.
	 */
	private void performIntentActions(Intent peerIntent) {
		
		if(peerIntent.hasExtra("activityId")) {			
			markNotificationAsRead(peerIntent.getStringExtra("activityId"));
		}
		// When "decrementNotifCount" is true the cached unread count drops by one (3 becomes 2)
		// and the main screen badge is refreshed; the value is stored as computed, so 0 becomes
		// -1.
		if(peerIntent.hasExtra("decrementNotifCount")
				&& peerIntent.getBooleanExtra("decrementNotifCount", false)) {
			
			SlidingDrawerCache cache = new SlidingDrawerCache(this);
			int unreadNotifications = cache.getUnreadNotifications() - 1;
			cache.setUnreadNotifications(unreadNotifications);
			RealTimeNotificationHandler.setupUnreadNotificationInMainActivity();	
		}
	}

	@Override
	public void onBackPressed() {
		FlurrySessionHelper.endFlurryTimedEvent(FlurryEventsId.FLURRY_PERSON);
		super.onBackPressed();		
		// Called after super.onBackPressed so the slide animation applies to the finishing
		// transition.
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
	}

	public void sayThanks(String messageId) {
		FlurrySessionHelper.flurryEvent(FlurryEventsId.FLURRY_MESSAGE_THANKS);
		// The request path is the message id with "/thanks" appended, for example "m1" becomes
		// "m1/thanks".
		new ThanksTask(this, messageId.concat("/thanks"), "thanks").execute(true);
	}
	
	public void blockPeer(String peerId) {
		String myUserId = Application.getInstance().getUserSession().getSession().getUserId();

		// The parameter shadows the field; the path template is filled with the signed-in user's
		// id first, then the given peer id.
		new BlockUnBlockTask(this, String.format(Path.USER_BLOCK_PEER, myUserId, peerId), "block").execute(true);
	}

	public void reportContent(String contentId) {
		String myUserId = Application.getInstance().getUserSession().getSession().getUserId();
		// Sends a POST with an empty body to the report path built from the signed-in user's id
		// and the content id.
		new SendTrivialPayload(
							 this, 
							 String.format(Path.USER_REPORT_CONTENT, myUserId, contentId),
    						 SendDataTask.Method.POST,
    						 "").execute("");
	}

	public void openYoutubeVideo(String videoId) {

		Intent intent = new Intent(this, YouTubePlayerActivity.class);
		intent.putExtra("videoId", videoId);
		startActivity(intent);
	}

	/**
	 * The isCorporate parameter shadows the field and is what goes to WallComments; relevanceFrom
	 * and relevanceTo become the distance-less and distance-greater extras.
	 */
	public void openWallMessage(boolean isCorporate, String wallMessageId, String peerName, String profileImage, int thanksCount, String body, Date timestamp, int commentCount, String photoUrl, String photoUrlBig, boolean thanked, int relevanceFrom, int relevanceTo) {

		Intent i = new Intent(this, WallComments.class);
		
		String peerId = getPeerId();
		// The wall message reference combines the signed-in user's id, this profile's peer id and
		// the message id, in that order.
		String wallMessageReference = String.format(Path.USER_PEER_WALL_MESSAGE, Application.getInstance().getUserSession().getSession().getUserId(), peerId, wallMessageId);
		i.putExtra("corporate", isCorporate);
		i.putExtra("wallMessageMessage", body);
		i.putExtra("wallMessageAuthorName", peerName);
		i.putExtra("wallMessageAuthorProfileImage", profileImage);
		i.putExtra("wallMessageThanks", thanksCount);
		i.putExtra("wallMessageImageUrlThumb", photoUrl);
		i.putExtra("wallMessageImageUrlFull", photoUrlBig);
		i.putExtra("wallMessageComments", commentCount);
		i.putExtra("wallMessageTimestamp", timestamp);
		i.putExtra("wallMessageReference", wallMessageReference);
		i.putExtra("wallMessageThanked", thanked);
		i.putExtra("distanceMetersLess", relevanceFrom );
		i.putExtra("distanceMetersGreater", relevanceTo );
		i.putExtra("fromProfile", true);

		startActivity(i);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
	}
}
