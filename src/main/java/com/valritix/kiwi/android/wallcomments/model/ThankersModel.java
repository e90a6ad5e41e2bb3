/*
 * Holds a refreshable list of thankers; getThankers returns whatever value the AbstractRefreshable
 * base currently holds.
 */
package com.valritix.kiwi.android.wallcomments.model;

import com.valritix.kiwi.android.common.model.AbstractRefreshable;
import com.valritix.kiwi.android.wallcomments.data.Thanker;

import java.util.List;

public class ThankersModel extends AbstractRefreshable<List<Thanker>> {

	public List<Thanker> getThankers() {
		return getValue();
	}

}
