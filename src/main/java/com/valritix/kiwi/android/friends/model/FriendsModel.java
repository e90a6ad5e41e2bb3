package com.valritix.kiwi.android.friends.model;

import com.valritix.kiwi.android.common.model.AbstractRefreshable;
import com.valritix.kiwi.android.friends.data.FriendsPageContent;

/**
 * Gives the shared refreshable value content-named accessors. The fragment observes it and clears
 * the value once it has consumed a page.
 */
public class FriendsModel extends AbstractRefreshable<FriendsPageContent> {

    public FriendsPageContent getContent() {
        return getValue();
    }

    public void clearContent() {
        clearValue();
    }

}
