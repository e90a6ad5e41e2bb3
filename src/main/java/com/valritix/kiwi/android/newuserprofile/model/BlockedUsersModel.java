/*
 * Holds blocked-users page content as a refreshable FriendsPageContent, exposing the inherited
 * getValue and clearValue under content-named methods.
 */
package com.valritix.kiwi.android.newuserprofile.model;

import com.valritix.kiwi.android.common.model.AbstractRefreshable;
import com.valritix.kiwi.android.friends.data.FriendsPageContent;

public class BlockedUsersModel extends AbstractRefreshable<FriendsPageContent> {

    public FriendsPageContent getContent() {
        return getValue();
    }

    public void clearContent() {
        clearValue();
    }
}
