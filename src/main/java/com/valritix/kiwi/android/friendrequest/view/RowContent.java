/*
 * Carries the single friend request that one list row shows.
 */
package com.valritix.kiwi.android.friendrequest.view;

import com.valritix.kiwi.android.nearby.data.NearbyPerson;

class RowContent {

    public NearbyPerson request;

}
