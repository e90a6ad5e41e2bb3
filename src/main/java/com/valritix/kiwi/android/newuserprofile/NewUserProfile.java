/*
 * Hosts the user's own profile screen: three pages in a ViewPager, kept in step with three action
 * bar tabs, plus a save action and a profile picture flow. Swiping the pager selects the matching
 * tab, and selecting a tab moves the pager, so tab order and adapter page order must agree. The
 * save menu item runs UpdateProfileTask for the whole profile. A chosen picture is cropped to
 * Config.PICTURE_SELF_LARGE, scaled into Config.PICTURE_SELF, shown by the first page's fragment
 * and then sent with a picture-only UpdateProfileTask. An analytics session and timed profile
 * event run from onStart to onStop.
 */
package com.valritix.kiwi.android.newuserprofile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.android.camera.CropImageIntentBuilder;
import com.valritix.kiwi.android.Config;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.activity.util.FlurryEventsId;
import com.valritix.kiwi.android.activity.util.FlurrySessionHelper;
import com.valritix.kiwi.android.common.constant.Fonts;
import com.valritix.kiwi.android.newuserprofile.adapter.ViewPagerAdapter;
import com.valritix.kiwi.android.newuserprofile.fragment.UserDetailsFragment;
import com.valritix.kiwi.android.task.UpdateProfileTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.galberix.lib.android.app.dialog.ErrorDialog;
import net.galberix.lib.android.widget.util.DownloadImageTask;

public class NewUserProfile extends SherlockFragmentActivity {
	
	/**
	 * Request codes matched in onActivityResult; a result for REQUEST_SELECT_PICTURE leads to
	 * cropImage, which starts the crop activity with REQUEST_CROP_PICTURE.
	 */
	public static final int REQUEST_SELECT_PICTURE = 0x02;
    public static final int REQUEST_CROP_PICTURE = 0x03;
    /**
     * JPEG quality on the 0 to 100 scale used by Bitmap.compress; 100 is the highest.
     */
    private static final int IMAGE_QUALITY = 100;

	private ViewPager mPager;
	private ActionBar mActionBar;
	private ActionBar.Tab tab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_new_peer_profile);
				
		setupNavigationTabs();
		setupActionbarTitle();
		// The result is set up front, so the caller receives RESULT_OK however this activity is
		// closed.
		setResult(RESULT_OK);
	}

    private void setupNavigationTabs() {
		
		mActionBar = getSupportActionBar();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		mPager = (ViewPager) findViewById(R.id.pager);
		
		FragmentManager fm = getSupportFragmentManager();
		
		/** Defining a listener for pageChange */
		ViewPager.SimpleOnPageChangeListener viewPagerListener = new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				mActionBar.setSelectedNavigationItem(position);
				
			}
		};
		
		mPager.setOnPageChangeListener(viewPagerListener);
		
		ViewPagerAdapter viewpageradapter = new ViewPagerAdapter(fm);
		
		mPager.setAdapter(viewpageradapter);
		
		// Tab index is used directly as the pager page, so tab i must correspond to
		// ViewPagerAdapter position i.
		ActionBar.TabListener tabListener = new ActionBar.TabListener() {
					
			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				
				int position = tab.getPosition();
				mPager.setCurrentItem(position);
				
			}
		
			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		
			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		};
				
		// Tabs are added in the order profile, posts, blocked, matching adapter positions 0, 1 and
		// 2.
		tab = mActionBar
				.newTab()
				.setCustomView(R.layout.tab_layout_profile)
				.setTabListener(tabListener);

		mActionBar.addTab(tab);

		tab = mActionBar
				.newTab()
				.setCustomView(R.layout.tab_layout_post)
				.setTabListener(tabListener);

		mActionBar.addTab(tab);
		
		tab = mActionBar
				.newTab()
				.setCustomView(R.layout.tab_layout_blocked)
				.setTabListener(tabListener);

		mActionBar.addTab(tab);

		mActionBar.setDisplayShowHomeEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setLogo(getResources().getDrawable(R.drawable.back_alternate));
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.actionbar_bg_color));
		mActionBar.setStackedBackgroundDrawable(getResources().getDrawable(R.color.stacked_bg));

    }
    
    private void setupActionbarTitle() {

		mActionBar.setTitle(R.string.sliding_menu_entry_profile);

		
		// Looks up the platform action bar title view by resource name at runtime; if no such view
		// is found the custom font, size, padding and colour are skipped.
		int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
		
		TextView abTitle = (TextView) findViewById(titleId);
		if (abTitle != null) {
			abTitle.setTypeface(Fonts.ROBOTO_REGULAR);
			abTitle.setTextSize(19);
			abTitle.setPadding(15, 0, 0, 0);

			abTitle.setTextColor(getResources().getColor(android.R.color.white));
		}
	}
	
	/**
	 * Public so other code holding this activity can replace the title set in setupActionbarTitle.
	 */
	public void updateActionbarTitle(String title) {
		mActionBar.setTitle(title);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.user_profile_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		// Save is consumed here and returns true; every other item, home included, also goes to
		// the superclass, whose answer is returned.
		boolean result = true;
		int itemId = item.getItemId();
		
		if(itemId == R.id.menu_save){
			// false asks for the full profile update, not only the picture.
			this.onSaveProfileClicked(false);
		} else {
			if (itemId == android.R.id.home) {
				onBackPressed();
			}
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the superclass call so the custom slide animation replaces the default
		// transition.
		overridePendingTransition(R.anim.flying_left_to_right2,R.anim.flying_right_to_left2);
	}

	private void onSaveProfileClicked(boolean pictureOnly) {
		
		new UpdateProfileTask(this, pictureOnly).execute();
	}

	@Override
	protected void onStart() {

		super.onStart();
		FlurrySessionHelper.startFlurrySession(this);
		FlurrySessionHelper.startFlurryTimedEvent(FlurryEventsId.FLURRY_PROFILE);
	}

	@Override
	protected void onStop() {

		// The timed event is ended before the session stops, the reverse of the order used in
		// onStart.
		FlurrySessionHelper.endFlurryTimedEvent(FlurryEventsId.FLURRY_PROFILE);
		FlurrySessionHelper.stopFlurrySession(this);
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Handle result cancelled or failed
		if (resultCode == RESULT_CANCELED);
		else {
			// Handle 'normal' result
			if (resultCode == RESULT_OK)
				switch (requestCode) {
				
				// User has selected an image. Start the crop intent to let them
				// refine their selection.
				case REQUEST_SELECT_PICTURE:
					performRequestPicture(data);
					break;
				// User has selected an already cropped picture. Place this on
				// display and also upload it
				case REQUEST_CROP_PICTURE:
					performScalePicture();
					break;

				default:
					break;
				}
		}
	}

    /**
     * Order matters: scalePicture writes Config.PICTURE_SELF before the fragment refreshes from
     * it. The tag is the one FragmentPagerAdapter gives the page at position 0, the
     * UserDetailsFragment. If that fragment or its view is missing, the file is still written but
     * no upload task starts. Any IOException from scaling shows an internal error dialog.
     */
    private void performScalePicture() {
        try {
            scalePicture();
            // Refresh displayed large profile picture.
            // The new picture must be updated first!
            final UserDetailsFragment fragment = (UserDetailsFragment) getSupportFragmentManager().findFragmentByTag(
                    "android:switcher:" + R.id.pager + ":0");
            if(fragment != null && fragment.getView() != null) {
            	fragment.updateProfilePicture();
            	onSaveProfileClicked(true);
            }
        } catch (final IOException e) {
            new ErrorDialog(this, R.string.error_internal).show();
        }
    }

    /**
     * Expects a result intent whose data URI is set. A content URI goes straight to the crop step;
     * any other scheme is first downloaded into Config.FILE_TEMP_PICTURE, and onFinish then crops
     * that temp file.
     */
    private void performRequestPicture(Intent data) {

        // Special handling for content:// URI
        if ("content".equals(data.getData().getScheme()))
        	cropImage(data.getData());
        else {
            final DownloadImageTask task = new DownloadImageTask(this, Config.FILE_TEMP_PICTURE) {
                @Override
                protected void onFinish(final File result) {
                    super.onFinish(result);
                    NewUserProfile.this.cropImage(Uri.fromFile(Config.FILE_TEMP_PICTURE));
                }
            };
            task.execute(data.getData());
        }
    }


    /**
     * The crop activity writes a 500 by 500 image to Config.PICTURE_SELF_LARGE; its result comes
     * back as REQUEST_CROP_PICTURE and goes to performScalePicture.
     */
    public void cropImage(Uri from) {
        final Uri dest = Uri.fromFile(Config.PICTURE_SELF_LARGE);
        final CropImageIntentBuilder builder = new CropImageIntentBuilder(500, 500, dest);
        builder.setSourceImage(from);
        startActivityForResult(builder.getIntent(this), REQUEST_CROP_PICTURE);
    }
    
    /**
     * Decodes the cropped large picture and rescales it with filtering to exactly 500 by 500, so a
     * 600 by 400 source would be stretched to a square. It is compressed to JPEG in memory, then
     * written to Config.PICTURE_SELF. The finally block closes the file even if the write fails,
     * and IOExceptions propagate to performScalePicture.
     */
    private static void scalePicture() throws IOException {
        final Bitmap bitmap = Bitmap.createScaledBitmap(
                BitmapFactory.decodeFile(Config.PICTURE_SELF_LARGE.getAbsolutePath()), 500, 500, true);
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, outputStream);
        outputStream.close();

        final FileOutputStream fos = new FileOutputStream(Config.PICTURE_SELF);
        try {
            fos.write(outputStream.toByteArray());
        } finally {
            fos.close();
        }
    }
}
