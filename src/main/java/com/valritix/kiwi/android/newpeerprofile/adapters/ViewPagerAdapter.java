/*
 * Supplies the fragments of a two-page profile pager, choosing corporate or regular variants of
 * the details and wall pages from the flag given at construction. getItem creates a new fragment
 * on each call. FragmentPagerAdapter keeps created fragments in the FragmentManager and calls
 * getItem again only for a position that has no fragment.
 */
package com.valritix.kiwi.android.newpeerprofile.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.actionbarsherlock.app.SherlockFragment;
import com.valritix.kiwi.android.newpeerprofile.fragments.CorporatePeerDetailsFragment;
import com.valritix.kiwi.android.newpeerprofile.fragments.CorporatePeerWallFragment;
import com.valritix.kiwi.android.newpeerprofile.fragments.PeerDetailsFragment;
import com.valritix.kiwi.android.newpeerprofile.fragments.PeerPhotoFragment;
import com.valritix.kiwi.android.newpeerprofile.fragments.PeerWallFragment;

public class ViewPagerAdapter extends FragmentPagerAdapter{
	private final int PAGE_COUNT = 2;
	private final boolean isCorporate; 
	
	public ViewPagerAdapter(FragmentManager fm, boolean isCorporate) {
		super(fm);
		this.isCorporate = isCorporate;
	}

	@Override
	public Fragment getItem(int position) {
		SherlockFragment fragment = null;
		switch (position) {
		case 0:
			// Position 0 holds the details page, in its corporate or regular form.
			if (isCorporate) {
				fragment = new CorporatePeerDetailsFragment();
			} else {
				fragment = new PeerDetailsFragment();
			}
			break;
		case 1:
			// Position 1 holds the wall page, chosen by the same flag.
			if (isCorporate) {
				fragment = new CorporatePeerWallFragment();
			} else {
				fragment = new PeerWallFragment();
			}
			break;
		case 2:
			fragment = new PeerPhotoFragment();
			break;
		// Any other position returns null.
		default:
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
}
