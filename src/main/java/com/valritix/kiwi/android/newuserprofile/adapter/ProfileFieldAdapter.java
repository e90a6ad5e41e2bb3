/*
 * Shows a list of profile fields, each a JSON object with "name" and "value". The constructor
 * resolves, once, a label string id for every key in the profile_fields array and caches it in a
 * map. getView reuses rows through a small holder, looks up the label by the field's name and puts
 * the value on a CheckedTextView.
 */
package com.valritix.kiwi.android.newuserprofile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;

import java.util.HashMap;
import java.util.List;

import net.galberix.lib.android.widget.CustomViewArrayAdapter;

import org.json.JSONObject;

public class ProfileFieldAdapter extends CustomViewArrayAdapter<JSONObject> {

    private static class ViewHolder {
        public TextView label;
        public CheckedTextView checkBox;
    }

    /**
     * Builds the key to string id map; a duplicate key just stores the same id again.
     */
    private static HashMap<String, Integer> initProfileFieldIdMap(String[] profileDiffKeys) {

        final HashMap<String, Integer> map = new HashMap<String, Integer>();

        for (final String key : profileDiffKeys) {
            map.put(key, getResourceIdentifier(key));
        }

        return map;
    }

    /**
     * Builds the resource name from the key, for example "city" gives peerdetails_label_city;
     * getIdentifier returns 0 when no such string exists.
     */
    private static int getResourceIdentifier(String key) {

        Application application = Application.getInstance();
        final String packageName = application.getPackageName();

        return application.getApplicationContext().getResources().getIdentifier(
                "peerdetails_label_" + key, "string", packageName);
    }

    private final Context context;
    private final HashMap<String, Integer> profileFieldId;

    public ProfileFieldAdapter(Context context, List<JSONObject> list) {

        super(context, list);
        this.context = context;
        profileFieldId = initProfileFieldIdMap(this.context.getResources().getStringArray(
                R.array.profile_fields));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        ViewHolder viewHolder;

        if (convertView == null) {
            view = inflate(R.layout.row_profile_field, parent);
            viewHolder = createViewHolderFor(view);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        final JSONObject field = getItem(position);
        // Each field name must appear in profile_fields with a label string: an unknown name gives
        // a null map value that cannot unbox to int, and an id of 0 makes getString throw.
        viewHolder.label.setText(getResourceString(profileFieldId.get(field.optString("name"))));
        viewHolder.checkBox.setText(field.optString("value"));

        return view;
    }

    private String getResourceString(int resourceIdentifier) {

        return context.getResources().getString(resourceIdentifier);
    }

    private static ViewHolder createViewHolderFor(View view) {

        final ViewHolder viewHolder = new ViewHolder();

        viewHolder.label = (TextView) view.findViewById(R.id.row_profile_field_label);
        viewHolder.checkBox = (CheckedTextView) view.findViewById(R.id.row_profile_field_checkbox);

        return viewHolder;
    }

}
