/*
 * Refreshable holder for NearbyPageContent; getContent returns the inherited getValue result under
 * that page type.
 */
package com.valritix.kiwi.android.nearby.model;

import com.valritix.kiwi.android.common.model.AbstractRefreshable;
import com.valritix.kiwi.android.nearby.data.NearbyPageContent;

public class NearbyModel extends AbstractRefreshable<NearbyPageContent> {

    public NearbyPageContent getContent() {
        return getValue();
    }
}
