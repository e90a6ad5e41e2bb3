/*
 * Keeps a refreshable list of Facebook photos and returns it through getFacebookPhotos without
 * copying or filtering it.
 */
package com.valritix.kiwi.android.newpeerprofile.model;

import com.valritix.kiwi.android.common.model.AbstractRefreshable;
import com.valritix.kiwi.android.newpeerprofile.data.FacebookPhoto;

import java.util.List;

public class PeerFacebookPhotosModel extends AbstractRefreshable<List<FacebookPhoto>> {

  /*
   * Methods
   */

  public List<FacebookPhoto> getFacebookPhotos() {
    return getValue();
  }
}
