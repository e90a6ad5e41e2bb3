package com.valritix.kiwi.android.notification.model;

import com.valritix.kiwi.android.common.model.AbstractRefreshable;
import com.valritix.kiwi.android.notification.data.MyNotificationsPageContent;

/**
 * getContent and clearContent only expose the inherited getValue and clearValue under page-content
 * names.
 */
public class MyNotificationsModel extends AbstractRefreshable<MyNotificationsPageContent> {

    public MyNotificationsModel() {
    }

    public MyNotificationsPageContent getContent() {
        return getValue();
    }

    public void clearContent() {
        clearValue();
    }

}
