/*
 * Holds the user's wall page as a refreshable MyWallPageContent, exposing the inherited getValue
 * and clearValue under content-named methods.
 */
package com.valritix.kiwi.android.newuserprofile.model;

import com.valritix.kiwi.android.common.model.AbstractRefreshable;
import com.valritix.kiwi.android.newuserprofile.data.MyWallPageContent;

public class MyWallModel extends
        AbstractRefreshable<MyWallPageContent> {

    public MyWallPageContent getContent() {
        return getValue();
    }

    public void clearContent() {
        clearValue();
    }

}
