/*
 * Holds the friend-request page content as the refreshable value of AbstractRefreshable, and reads
 * and clears it under content-specific names.
 */
package com.valritix.kiwi.android.friendrequest.model;

import com.valritix.kiwi.android.common.model.AbstractRefreshable;
import com.valritix.kiwi.android.friendrequest.data.RequestPageContent;

public class RequestModel extends AbstractRefreshable<RequestPageContent> {

	public RequestModel() {
		super();
	}
	
    public RequestPageContent getContent() {
        return getValue();
    }
    
    public void clearContent(){
    	clearValue();
    }

}
