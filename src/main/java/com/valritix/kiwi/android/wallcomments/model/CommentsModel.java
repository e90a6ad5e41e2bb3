/*
 * Holds a refreshable list of comments; getComments returns whatever value the AbstractRefreshable
 * base currently holds.
 */
package com.valritix.kiwi.android.wallcomments.model;

import com.valritix.kiwi.android.common.model.AbstractRefreshable;
import com.valritix.kiwi.android.wallcomments.data.Comment;

import java.util.List;

public class CommentsModel extends AbstractRefreshable<List<Comment>> {

	public List<Comment> getComments() {
		return getValue();
	}

}
