/*
 * Wraps a refreshable list of common friends. Because the list is typed List<? super
 * NearbyContent>, reading an element from it yields only Object.
 */
package com.valritix.kiwi.android.newpeerprofile.model;

import com.valritix.kiwi.android.common.model.AbstractRefreshable;
import com.valritix.kiwi.android.nearby.data.NearbyContent;

import java.util.List;

public class PeerCommonFriendsModel extends AbstractRefreshable<List<? super NearbyContent>> {

  /*
   * Methods
   */

  public List<? super NearbyContent> getCommonFriends() {
    return getValue();
  }

}
