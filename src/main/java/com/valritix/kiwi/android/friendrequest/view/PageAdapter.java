/*
 * Turns RowContent items into friend-request rows, each with a name, a picture and accept and
 * reject buttons. A new row gets a RowViewHolder stored in its tag, with its own click listener. A
 * recycled row gets that holder back. On each bind the listener is told the row's current
 * position, so its clicks look up the matching request and pass accept, reject or profile opening
 * to the RequestController.
 */
package com.valritix.kiwi.android.friendrequest.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.activity.util.FlurryEventsId;
import com.valritix.kiwi.android.activity.util.FlurrySessionHelper;
import com.valritix.kiwi.android.common.constant.Fonts;
import com.valritix.kiwi.android.friendrequest.controller.RequestController;
import com.valritix.kiwi.android.nearby.data.NearbyPerson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

class PageAdapter extends ArrayAdapter<RowContent> {

    private final RequestController controller;
    private final LayoutInflater inflater
        = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    /**
     * Holds the holder of the row most recently bound; it is reassigned at the start of every
     * getView call.
     */
    private RowViewHolder viewHolder;

    public PageAdapter(Context context, RequestController controller) {
        // Resource id 0 is passed because getView is overridden and inflates its own row layout.
        super(context, 0);
        this.controller = controller;
    }

    @Override
    public View getView(int position, View recycledView, ViewGroup parent) {
        View rowView;
        if (recycledView == null) {
            rowView = createRowView();
            viewHolder = createViewHolder(rowView);
            cacheViewHolder(rowView, viewHolder);
        } else {
            rowView = recycledView;
            viewHolder = getCachedViewHolder(recycledView);
        }
        RowContent content = getItem(position);
        bindContentToRow(viewHolder, content);
        // This must run on every bind, recycled or not: a reused row's listener still holds the
        // position of the item it showed before.
        bindButtons(viewHolder, position);
        return rowView;
    }


    private void bindContentToRow(RowViewHolder viewHolder, RowContent content) {
        NearbyPerson requestData = content.request;

        showTextualContent(viewHolder, requestData);
        bindPicture(viewHolder, requestData);
    }

    private void bindPicture(RowViewHolder viewHolder, NearbyPerson requestData) {
        UrlImageViewHelper.setUrlDrawable(viewHolder.picture, requestData.getProfileImageThumbnail());
    }

    private static void showTextualContent(RowViewHolder viewHolder, NearbyPerson requestData) {
        setTextAndColor(viewHolder.name, requestData.getFullName());
        // Only the subtitle's font is set here; its text is left as the row layout gives it.
        setSubTitleFont(viewHolder.subtitle);
    }
    private static void setSubTitleFont(TextView subtitle){
    	subtitle.setTypeface(Fonts.ROBOTO_REGULAR);
    }
    
    private static void setTextAndColor(TextView textView, String text) {
        textView.setText(text);
        textView.setTypeface(Fonts.ROBOTO_REGULAR);
    }

    private static RowViewHolder getCachedViewHolder(View recycledView) {
        return (RowViewHolder) recycledView.getTag();
    }

    private static void cacheViewHolder(View rowView, RowViewHolder viewHolder) {
        rowView.setTag(viewHolder);
    }

    private RowViewHolder createViewHolder(View rowView) {
        return new RowViewHolder(rowView, new IncomingFriendOnClickListener());
    }

    private View createRowView() {
        // The row is inflated without a parent; the list attaches it once getView returns it.
        return inflater.inflate(R.layout.row_incoming_friends, null);
    }

    private static void bindButtons(RowViewHolder viewHolder, int position) {
        IncomingFriendOnClickListener listener
            = (IncomingFriendOnClickListener) viewHolder.incomingFriendClickListener;
        // For example, if a row first showed item 3 and is reused for item 7, position becomes 7
        // and later clicks act on item 7.
        listener.position = position;
    }
    
    private class IncomingFriendOnClickListener implements View.OnClickListener {
        public int position;

        @Override
        public void onClick(View v) {
            // The request is read before any removal, because remove shifts the later items and
            // position would then point at a different one.
            NearbyPerson targetRequest = getItem(position).request;
            FlurrySessionHelper.flurryEvent(FlurryEventsId.FLURRY_FRIENDSHIP_REQUEST_ANSWER);
            if (RowViewHolder.TAG_ACCEPT.equals(v.getTag())){
                remove(getItem(position));
            	controller.onAcceptedRequest(targetRequest);
            }else if (RowViewHolder.TAG_REJECT.equals(v.getTag())){
                remove(getItem(position));
            	controller.onRejectedRequest(targetRequest);
            } else if (RowViewHolder.TAG_PICTURE.equals(v.getTag())){
                controller.onOpenProfile(targetRequest);
            }
        }
    }

}
