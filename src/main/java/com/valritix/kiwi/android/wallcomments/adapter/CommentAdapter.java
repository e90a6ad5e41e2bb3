/*
 * ArrayAdapter that renders wall Comments. Each row is inflated once, and its RowViewHolder is
 * kept in the row's tag and rebound whenever the row is recycled. Each holder owns one click
 * listener and one menu listener whose public position field is rewritten on every getView, so
 * taps on the thanks button, the author picture or the menu image act on the comment the row
 * currently shows. Navigation, reporting, blocking and deleting are passed to
 * WallCommentsController. Thanking runs a ThanksTask that updates the comment before the request
 * and rolls back on error. Comments whose sender id equals the session user id get a different
 * menu and cannot be thanked.
 */
package com.valritix.kiwi.android.wallcomments.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.activity.util.FlurryEventsId;
import com.valritix.kiwi.android.activity.util.FlurrySessionHelper;
import com.valritix.kiwi.android.api.ApiIdHelper;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.task.ThanksTask;
import com.valritix.kiwi.android.util.ServerResponseException;
import com.valritix.kiwi.android.wallcomments.controller.WallCommentsController;
import com.valritix.kiwi.android.wallcomments.data.Comment;
import com.valritix.kiwi.android.wallcomments.view.RowViewHolder;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class CommentAdapter extends ArrayAdapter<Comment> {

    private final WallCommentsController controller;

    private final LayoutInflater inflater;

    /**
     * Read once from the session at construction; isSenderUser compares every comment's sender id
     * against it.
     */
    private final String userId;

    /**
     * Overwritten on every getView and so only reflects the last bound row; the helper methods
     * receive the holder as an argument instead of reading this field.
     */
    private RowViewHolder viewHolder;

    /**
     * One instance per RowViewHolder; the click is dispatched on the view's tag, which
     * showTextualContent and setAppropriateResourceForThanksButton set on each bind.
     */
    private class WallCommentsOnClickListener implements View.OnClickListener {
        public int position;

        @Override
        public void onClick(final View v) {
            // Views without a tag are ignored.
            if (v.getTag() == null) {
                return;
            }

            if (v.getTag().equals("thanksButton")) {
                // The counter is looked up through the button's parent, so it is the counter in
                // the same row, which the ThanksTask then adjusts.
                onCommentThanksButtonClicked(position,
                        (TextView) ((View) v.getParent()).findViewById(R.id.post_thanks_counter));
            }

            if (v.getTag().equals("authorPicture")) {
                onCommentPictureClicked(position);
            }

            // The menu image's tag is the row's PopupMenu, already inflated for this row's
            // comment.
            if (v.getTag() instanceof PopupMenu) {
                final PopupMenu popupMenu = (PopupMenu) v.getTag();
                popupMenu.show();
            }
        }
    }

    /**
     * Handles items from either menu resource; returning true consumes the click, and unknown ids
     * return false.
     */
    private class WallCommentsMenuItemOnClickListener implements PopupMenu.OnMenuItemClickListener {
        public int position;

        @Override
        public boolean onMenuItemClick(final MenuItem item) {

            final Comment comment = getItem(position);
            if (item.getItemId() == R.id.show_thankers) {
                showCommentThankersList(position);
                return true;
            } else if (item.getItemId() == R.id.report_content) {
                // Report and delete send the bare id extracted from the comment reference, block
                // sends the sender id, and show-thankers passes the full reference.
                controller.reportContent(ApiIdHelper.extractCommentId(comment
                        .getCommentReference()));
                return true;
            } else if (item.getItemId() == R.id.block_peer) {
                controller.blockPeer(comment.getSenderId());
                return true;
            } else if (item.getItemId() == R.id.delete_content) {
                controller.deleteContent(ApiIdHelper.extractCommentId(comment
                        .getCommentReference()));
                return true;
            } else {
                return false;
            }
        }
    }

    public CommentAdapter(final Activity context, final WallCommentsController controller) {
        // Layout id 0 is never used because getView inflates its own row layout.
        super(context, 0);
        userId = Application.getInstance().getUserSession().getSession().getUserId();
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.controller = controller;
    }

    @Override
    public View getView(final int position, final View recycledView, final ViewGroup parent) {

        // New rows get a fresh holder cached in their tag, recycled rows reuse theirs, and both
        // paths rebind content and positions because a recycled row may now show a different
        // comment.
        View rowView = null;
        if (recycledView == null) {
            rowView = createRowView();
            viewHolder = createViewHolder(rowView);
            cacheViewHolder(rowView, viewHolder);
        } else {
            rowView = recycledView;
            viewHolder = getCachedViewHolder(rowView);
        }

        final Comment content = getItem(position);
        bindContentToRow(viewHolder, content);
        bindOnClickListener(viewHolder, position);
        bindMenuItemOnClickListener(viewHolder, position);
        return rowView;
    }

    private View createRowView() {
        // With a null root, the inflated row is not attached to any parent here; the list attaches
        // the returned view itself.
        return inflater.inflate(R.layout.row_wallcomment, null);
    }

    private RowViewHolder createViewHolder(final View rowView) {
        return new RowViewHolder(rowView, new WallCommentsOnClickListener(),
                new WallCommentsMenuItemOnClickListener());
    }

    private static void cacheViewHolder(final View rowView, final RowViewHolder viewHolder) {
        rowView.setTag(viewHolder);
    }

    private static RowViewHolder getCachedViewHolder(final View convertView) {
        return (RowViewHolder) convertView.getTag();
    }

    private void bindContentToRow(final RowViewHolder viewHolder, final Comment comment) {
        showTextualContent(viewHolder, comment);
        bindPicture(viewHolder, comment);
    }

    private void bindPicture(final RowViewHolder viewHolder, final Comment comment) {
        UrlImageViewHelper.setUrlDrawable(viewHolder.picture, comment.getProfileImageUrl());
    }

    private void showTextualContent(final RowViewHolder viewHolder, final Comment comment) {
        viewHolder.name.setText(comment.getAuthorName());
        viewHolder.message.setText(comment.getCommentContent());
        viewHolder.thanksCounter.setText(Integer.toString(comment.getThanksNumber()));
        viewHolder.timestamp.setText(comment.getTimestamp());

        // This tag must match the string compared in WallCommentsOnClickListener.onClick.
        viewHolder.picture.setTag("authorPicture");

        // Cleared first because a recycled row keeps the items inflated for its previous comment,
        // and inflating again would otherwise add to them.
        viewHolder.popupMenu.getMenu().clear();
        if (isSenderUser(comment)) {
            viewHolder.popupMenu.getMenuInflater().inflate(R.menu.comment_user_menu,
                    viewHolder.popupMenu.getMenu());

        } else {
            viewHolder.popupMenu.getMenuInflater().inflate(R.menu.comment_menu_popup,
                    viewHolder.popupMenu.getMenu());

        }
        viewHolder.popupMenuImg.setTag(viewHolder.popupMenu);

        setAppropriateResourceForThanksButton(viewHolder, comment);

    }

    private void setAppropriateResourceForThanksButton(final RowViewHolder viewHolder,
            final Comment comment) {
        viewHolder.thanksButton.setTag("thanksButton");

        // The gray inactive style appears only for comments that can still be thanked; thanked
        // comments and the user's own comments use the white active style.
        if (!comment.isThanked() && !isSenderUser(comment)) {
            viewHolder.thanksButton.setBackgroundDrawable(getContext().getResources().getDrawable(
                    R.drawable.comments_box_bg_inactive));
            viewHolder.thanksIcon
                    .setImageDrawable(getContext().getResources().getDrawable(
                            R.drawable.icon_thanks_gray));

            viewHolder.thanksCounter.setTextColor(getContext().getResources().getColor(
                    R.color.counter_number));

        } else {
            viewHolder.thanksButton.setBackgroundDrawable(getContext().getResources().getDrawable(
                    R.drawable.comments_box_bg_active));
            viewHolder.thanksIcon.setImageDrawable(getContext().getResources().getDrawable(
                    R.drawable.icon_thanks_white));

            viewHolder.thanksCounter.setTextColor(getContext().getResources().getColor(
                    android.R.color.white));

        }
        notifyDataSetChanged();
    }

    private boolean isSenderUser(final Comment comment) {
        return comment.getSenderId().equals(userId);
    }

    private static void bindOnClickListener(final RowViewHolder viewHolder, final int position) {
        // The cast holds because holders in this adapter come only from createViewHolder, which
        // supplies these listener types.
        final WallCommentsOnClickListener listener = (WallCommentsOnClickListener) viewHolder.wallCommentsClickListener;
        listener.position = position;
    }

    private static void bindMenuItemOnClickListener(final RowViewHolder viewHolder,
            final int position) {
        final WallCommentsMenuItemOnClickListener listener = (WallCommentsMenuItemOnClickListener) viewHolder.wallCommentsMenuItemClickListener;
        listener.position = position;
    }

    private void showCommentThankersList(final int position) {
        final Comment comment = getItem(position);
        controller.onCommentThankersClicked(comment.getCommentReference());
    }

    /**
     * Own comments and already thanked comments return without a request, so there is no way to
     * un-thank.
     */
    private void onCommentThanksButtonClicked(final int position, final TextView counter) {
        final Comment comment = getItem(position);
        final String commentRef = comment.getCommentReference();

        if (isSenderUser(comment)) {
            return;
        }

        if (!comment.isThanked()) {
            FlurrySessionHelper.flurryEvent(FlurryEventsId.FLURRY_COMMENT_THANKS);

            // The endpoint is the comment reference with "/thanks" appended, for example "c/42"
            // becomes "c/42/thanks".
            final ThanksTask task = new ThanksTask(getContext(), commentRef.concat("/thanks"),
                    "thanks") {

                @Override
                protected void onPreExecute() {
                    // Updating before the request makes repeated taps return early at the
                    // isThanked check; for example, a count of 3 shows 4 immediately.
                    comment.setThanked(true);
                    comment.incrementThanksCounter();
                    notifyDataSetChanged();
                    incrementTextViewCounter(counter);
                }

                @Override
                protected void onPostExecute(final ServerResponseException exception) {
                    // A non-null exception means the request failed, so the thanked flag and both
                    // counters are restored, taking the example count back from 4 to 3.
                    super.onPostExecute(exception);
                    if (exception != null) {
                        comment.setThanked(false);
                        comment.decrementThanksCounter();
                        notifyDataSetChanged();
                        decrementTextViewCounter(counter);
                    }
                }
            };
            task.execute(true);
        }
    }

    /**
     * Own pictures open the user's profile; otherwise the peer path is built from
     * Path.USER_PEER_PROFILE_V1 with the user id first and the sender id second.
     */
    public void onCommentPictureClicked(final int position) {
        final Comment comment = getItem(position);
        if (isSenderUser(comment)) {
            controller.onStartProfileActivity();
        } else {
            final String senderId = comment.getSenderId();
            controller.onStartPeerActivityForAuthorOf(comment.getAuthorName(),
                    String.format(Path.USER_PEER_PROFILE_V1, userId, senderId),
                    comment.isCorporate());
        }
    }

}
