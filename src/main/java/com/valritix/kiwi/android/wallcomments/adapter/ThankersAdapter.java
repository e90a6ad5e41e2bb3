/*
 * Adapter that shows each Thanker's name and picture in a row_kiwi_friend row. A newly inflated
 * row gets a ViewHolder with its two views stored in its tag, so recycled rows skip the view
 * lookups. Every getView call then rebinds the name and image for the thanker at that position.
 */
package com.valritix.kiwi.android.wallcomments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.wallcomments.data.Thanker;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.List;

import net.galberix.lib.android.widget.CustomViewArrayAdapter;

public class ThankersAdapter extends CustomViewArrayAdapter<Thanker> {

    private static class ViewHolder {
        public ImageView picture;
        public TextView name;
    }

    /**
     * getView reads items from this reference rather than through the superclass.
     */
    private final List<Thanker> thankersList;

    public ThankersAdapter(final Context context, final List<Thanker> list) {
        super(context, list);
        this.thankersList = list;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View rowView;
        ViewHolder viewHolder;

        if (convertView == null) {
            rowView = inflate(R.layout.row_kiwi_friend, parent);
            viewHolder = createViewHolderFor(rowView);
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            // A recycled row always carries a ViewHolder, because only the branch above creates
            // rows.
            viewHolder = (ViewHolder) rowView.getTag();
        }

        final Thanker thanker = thankersList.get(position);
        viewHolder.name.setText(thanker.getName());
        // Always reset, so a recycled row never keeps the previous thanker's picture.
        UrlImageViewHelper.setUrlDrawable(viewHolder.picture, thanker.getAuthorImageUrl());

        return rowView;
    }

    /**
     * Both ids must exist in row_kiwi_friend; otherwise findViewById returns null and getView
     * fails when setting the name.
     */
    private static ViewHolder createViewHolderFor(final View view) {
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.name = (TextView) view.findViewById(R.id.kiwi_friend_name);
        viewHolder.picture = (ImageView) view.findViewById(R.id.kiwi_friend_picture);
        return viewHolder;
    }

}
