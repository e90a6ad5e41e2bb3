/*
 * Holds a peer's wall page content as a refreshable value, read through getContent and cleared
 * through clearContent using the inherited value methods.
 */
package com.valritix.kiwi.android.newpeerprofile.model;

import com.valritix.kiwi.android.common.model.AbstractRefreshable;
import com.valritix.kiwi.android.newpeerprofile.data.PeerWallPageContent;

public class PeerWallModel extends AbstractRefreshable<PeerWallPageContent> {

  /*
    * Methods
    */

  public PeerWallPageContent getContent() {
    return getValue();
  }

  public void clearContent() {
    clearValue();
  }
}
