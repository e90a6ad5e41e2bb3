/*
 * Supplies the profile pager's three pages: details, own wall and blocked users, at positions 0, 1
 * and 2. FragmentPagerAdapter calls getItem only when it holds no fragment for that position.
 */
package com.valritix.kiwi.android.newuserprofile.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valritix.kiwi.android.newuserprofile.fragment.BlockedUsersFragment;
import com.valritix.kiwi.android.newuserprofile.fragment.MyWallFragment;
import com.valritix.kiwi.android.newuserprofile.fragment.UserDetailsFragment;

public class ViewPagerAdapter extends FragmentPagerAdapter {
	
	/**
	 * Must match the switch cases and the number of tabs added by NewUserProfile.
	 */
	private final int PAGE_COUNT = 3;
	
	public ViewPagerAdapter(FragmentManager fm) {
		super(fm);

	}

	@Override
	public Fragment getItem(int position) {
		// A position outside 0 to 2 would return null; getCount keeps the pager within that range.
		Fragment fragment = null;

		switch (position) {
		case 0:
			fragment = new UserDetailsFragment();
			break;
		case 1:
			fragment = new MyWallFragment();
			break;
		case 2:
			fragment = new BlockedUsersFragment();
			break;

		}

		return fragment;
	}

	@Override
	public int getCount() {
		
		return PAGE_COUNT;
	}

}
