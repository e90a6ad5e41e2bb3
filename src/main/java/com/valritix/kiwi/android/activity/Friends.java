/*
 * Two-page screen for the friends list and incoming friendship requests, with action bar tabs and
 * a ViewPager kept in step both ways. onCreate first builds the tabs and pager, which sets
 * mActionBar and mPager, so the title setup and intent parsing that use them must come after.
 * Intent extras can mark a notification read, choose the opening page and lower the cached unread
 * count. Leaving through back or home, or by opening a chat, ends the two Flurry timed events for
 * friends and requests.
 */
package com.valritix.kiwi.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.activity.util.FlurryEventsId;
import com.valritix.kiwi.android.activity.util.FlurrySessionHelper;
import com.valritix.kiwi.android.activity.util.HockeyAppSession;
import com.valritix.kiwi.android.common.constant.Fonts;
import com.valritix.kiwi.android.data.SlidingDrawerCache;
import com.valritix.kiwi.android.friends.adapter.ViewPagerAdapter;
import com.valritix.kiwi.android.notification.realtime.RealTimeNotificationHandler;
import com.valritix.kiwi.android.task.MarkNotificationTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses Lint's inlined-API warning for constants such as Window.FEATURE_ACTION_BAR used in
 * onCreate.
 */
@SuppressLint("InlinedApi")
public class Friends extends SherlockFragmentActivity {
	
	/**
	 * Pager positions accepted in the "fragmentPage" extra; they match the order in which
	 * setupNavigationTabs adds the two tabs.
	 */
	public static final int FRAGMENT_FRIENDS = 0;
	public static final int FRAGMENT_INCOMING = 1;
	
	private ViewPager mPager;
	private ActionBar mActionBar;
	/**
	 * Reused for both tabs, so after setup it holds the requests tab.
	 */
	private ActionBar.Tab tab;
	
	public void onBackPressed() {	
		
		// Both events are ended whichever page was shown.
		FlurrySessionHelper.endFlurryTimedEvent(FlurryEventsId.FLURRY_MYFRIENDS);
		FlurrySessionHelper.endFlurryTimedEvent(FlurryEventsId.FLURRY_FRIENDSHIP_REQUEST);

		super.onBackPressed();
		
		this.overridePendingTransition(R.anim.flying_left_to_right2,
				R.anim.flying_right_to_left2);
	}
	
	private void markNotificationAsRead(String activityId) {
		// The task takes a list, so the single id is wrapped in a one-element list.
		List<String> notifications = new ArrayList<String>(1);
		notifications.add(activityId);
		
		MarkNotificationTask markTask = new MarkNotificationTask(this, notifications, MarkNotificationTask.MARK_READ);
    	markTask.execute();
	}
	
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Window features must be requested before setContentView, or the framework throws.
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
			
			setContentView(R.layout.activity_friends);

			setupNavigationTabs();
	    	setupActionbarTitle();
	    	parseIntentExtras();
	    }
	
	private void parseIntentExtras() {
		Intent intent = getIntent();
		
		//mark notification as read, if you come from a notification
		if (intent.hasExtra("activityId")) 
			markNotificationAsRead(getIntent().getStringExtra("activityId"));
		// For example, fragmentPage 1 shows the requests page, and the pager listener then selects
		// the matching tab; values other than 0 and 1 match no case and leave the pager where it
		// is.
		if (intent.hasExtra("fragmentPage")) {
			int currentPage = intent.getIntExtra("fragmentPage", 0);
			switch (currentPage) {
	    	case FRAGMENT_FRIENDS:
	    		mPager.setCurrentItem(FRAGMENT_FRIENDS);
	    		break;
	    	case FRAGMENT_INCOMING:
	    		mPager.setCurrentItem(FRAGMENT_INCOMING);
	    		break;
			}			
		}
		
		// The extra must be present and true. The cached count drops by one with no lower bound,
		// so 3 becomes 2 and 0 becomes -1, and then setupUnreadNotificationInMainActivity is
		// called.
		if (intent.hasExtra("decrementNotifCount")) {
			if (intent.getBooleanExtra("decrementNotifCount", false)) {
				SlidingDrawerCache cache = new SlidingDrawerCache(this);
				int totalCount = cache.getUnreadNotifications() - 1;
				cache.setUnreadNotifications(totalCount);
				RealTimeNotificationHandler.setupUnreadNotificationInMainActivity();
			}
		}
		
	}
	
    public void startNearbyChat(View v) {
    	
    	// The tag is read as "peerId-fullName", so "p1-Guest" gives "p1" and "Guest". The name is
    	// everything after the first hyphen, and a tag with no hyphen throws
    	// ArrayIndexOutOfBoundsException.
    	String peerId = v.getTag().toString().split("-", 2)[0];
    	String fullName = v.getTag().toString().split("-", 2)[1];
    	 
    	Intent intent = new Intent(this, Chat.class);
    	intent.putExtra("peerId", peerId);
    	intent.putExtra("fullName", fullName);
    	
		// The timed events end before the chat opens, just as they do on back.
		FlurrySessionHelper.endFlurryTimedEvent(FlurryEventsId.FLURRY_MYFRIENDS);
		FlurrySessionHelper.endFlurryTimedEvent(FlurryEventsId.FLURRY_FRIENDSHIP_REQUEST);

    	startActivity(intent);    
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

    }
    
    @Override
    protected void onStart() {
        super.onStart();
        FlurrySessionHelper.startFlurrySession(this);
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	FlurrySessionHelper.stopFlurrySession(this);
    }
    
	@Override
    protected void onResume() {
        super.onResume();
        HockeyAppSession.startHockeyAppCrashReport(this);
    }
    
    
    private void setupNavigationTabs(){
    	
		mActionBar = getSupportActionBar();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);          
  
		mPager = (ViewPager)findViewById(R.id.pager);
		
		//initialise adapter with fragment manager resources
		FragmentManager fm = getSupportFragmentManager();
		
		//when a page is selected, set appropriate tab active
		SimpleOnPageChangeListener viewPagerListener = new SimpleOnPageChangeListener(){
		@Override
		public void onPageSelected(int position) {
			super.onPageSelected(position);
			mActionBar.setSelectedNavigationItem(position);
		}};
		mPager.setOnPageChangeListener(viewPagerListener);

		ViewPagerAdapter viewpageradapter = new ViewPagerAdapter(fm);
		mPager.setAdapter(viewpageradapter);
  
		//define tab listener
		TabListener tabListener = new ActionBar.TabListener(){

		  @Override
		  public void onTabReselected(Tab tab, FragmentTransaction ft) {
		   
		  }
		
		  //when a tab is selected, set appropriate viewpager view active
		  @Override
		  public void onTabSelected(Tab tab, FragmentTransaction ft) {
		   int position = tab.getPosition();
		   mPager.setCurrentItem(position);
		  }
		
		  @Override
		  public void onTabUnselected(Tab tab, FragmentTransaction ft) {
		  }	
		};
		
		// Tabs get positions in the order they are added: friends is 0 and requests is 1, matching
		// FRAGMENT_FRIENDS and FRAGMENT_INCOMING.
		tab = mActionBar.newTab().setCustomView(R.layout.tab_layout_friends).setTabListener(tabListener);
		mActionBar.addTab(tab);

		tab = mActionBar.newTab().setCustomView(R.layout.tab_layout_requests).setTabListener(tabListener);
		mActionBar.addTab(tab);
		
		mActionBar.setDisplayShowHomeEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setLogo(getResources().getDrawable(R.drawable.back_alternate));
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.actionbar_bg_color));
		// The stacked background colours the tab strip when the tabs sit in their own row under
		// the bar.
		mActionBar.setStackedBackgroundDrawable(getResources().getDrawable(R.color.stacked_bg));

		
	}
    
    private void setupActionbarTitle(){
    	
    	mActionBar.setTitle(R.string.activity_friends);
	    
    	// Same platform title lookup as in the Eula screen; a null view skips the styling.
    	int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
		TextView abTitle = (TextView) findViewById(titleId);
		if (abTitle != null) {
			abTitle.setTypeface(Fonts.ROBOTO_REGULAR);
			abTitle.setTextSize(19);
			abTitle.setPadding(15,0,0,0);
			abTitle.setTextColor(getResources().getColor(android.R.color.white));
		}
		
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       
    	int itemId = item.getItemId();
     
        // Home runs onBackPressed, which ends the timed events and finishes, yet the value
        // returned still comes from the superclass.
        if (itemId == android.R.id.home) {
        	onBackPressed();
        }

        return super.onOptionsItemSelected(item);
  	}
}
