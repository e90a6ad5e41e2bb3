/*
 * Wraps one notification so PageAdapter can hold it as a row.
 */
package com.valritix.kiwi.android.notification.view;

import com.valritix.kiwi.android.notification.data.MyNotification;

class RowContent {

    public MyNotification notificationData;
}
