/*
 * Holds the refreshable content of one wall message page, and owns a separate comments model and
 * thankers model that callers reach through it.
 */
package com.valritix.kiwi.android.wallcomments.model;

import com.valritix.kiwi.android.common.model.AbstractRefreshable;
import com.valritix.kiwi.android.wallcomments.data.WallMessagePageContent;

public class WallCommentsModel extends AbstractRefreshable<WallMessagePageContent> {

	/**
	 * Both are final and built along with this model, so the getters return the same instances for
	 * its whole lifetime.
	 */
	private final CommentsModel commentsModel = new CommentsModel();
	private final ThankersModel thankersModel = new ThankersModel();

	public WallMessagePageContent getContent() {
		return getValue();
	}

	public CommentsModel getCommentsModel() {
		return commentsModel;
	}

	public ThankersModel getThankersModel() {
		return thankersModel;
	}

}
