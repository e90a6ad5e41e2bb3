/*
 * Supplies the two pages of the friends screen, a friends list and the incoming requests list,
 * picking each by the page constants on Friends.
 */
package com.valritix.kiwi.android.friends.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;

import com.valritix.kiwi.android.activity.Friends;
import com.valritix.kiwi.android.friendrequest.view.IncomingFriendsPageFragment;
import com.valritix.kiwi.android.friends.view.FriendsPageFragment;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Must agree with the number of cases handled in getItem.
     */
    private final int PAGE_COUNT = 2;

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }
    @Override
    public Fragment getItem(int nr) {
        // An index that matches neither constant falls through the switch, and null is returned.
        ListFragment fragment = null;
        switch (nr) {
            case Friends.FRAGMENT_FRIENDS:
                fragment = new FriendsPageFragment();
                break;
            case Friends.FRAGMENT_INCOMING:
                fragment = new IncomingFriendsPageFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
