/*
 * Holds a peer's profile page content as its refreshable value and owns three more refreshable
 * models: two for common friends and one for Facebook photos. The three sub-models are built once
 * in the constructor and are only exposed through getters, so their values are kept apart from the
 * page content.
 */
package com.valritix.kiwi.android.newpeerprofile.model;

import com.valritix.kiwi.android.common.model.AbstractRefreshable;
import com.valritix.kiwi.android.newpeerprofile.data.PeerProfilePageContent;

public class PeerDetailsModel extends AbstractRefreshable<PeerProfilePageContent> {

  /*
  * Data
  */

  private final PeerCommonFriendsModel commonFacebookFriendsModel;

  private final PeerCommonFriendsModel commonKiwiFriendsModel;

  private final PeerFacebookPhotosModel facebookPhotosModel;

  /*
   * Constructor
   */

  public PeerDetailsModel() {
    // Both friend models have the same type, so callers tell them apart only by the getter they
    // use.
    commonFacebookFriendsModel = new PeerCommonFriendsModel();
    commonKiwiFriendsModel = new PeerCommonFriendsModel();
    facebookPhotosModel = new PeerFacebookPhotosModel();
  }

  /*
   * Methods
   */

  public PeerProfilePageContent getContent() {
    return getValue();
  }

  public PeerCommonFriendsModel getCommonFacebookFriendsModel() {
    return commonFacebookFriendsModel;
  }

  public PeerFacebookPhotosModel getFacebookPhotosModel() {
    return facebookPhotosModel;
  }

  public PeerCommonFriendsModel getCommonKiwiFriendsModel() {
    return commonKiwiFriendsModel;
  }

}
