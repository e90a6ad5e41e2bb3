/*
 * Builds each row of a text menu, styling it from two resource string arrays that are indexed in
 * step with the label array. getView inflates the row and sets a light typeface, then reads the
 * row's style name. style0 rows get an icon looked up by name, a background and a colour; style2
 * rows get an upper-cased label in another colour; any other style shows the plain label.
 */
package com.valritix.kiwi.android.nearby.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.common.constant.Fonts;

import java.util.Locale;

public class MenuAdapter extends ArrayAdapter<String> {

    /**
     * Layout inflated for every row; it must contain a TextView with the id menu_label.
     */
    private final int resource;
    private final String[] labels;

    public MenuAdapter(final Context context, final int resource, final String[] array) {
        super(context, resource, array);
        this.resource = resource;
        this.labels = array;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // A new row is inflated on every call instead of reusing convertView, which is why the
        // lint check is suppressed.
        final View view = LayoutInflater.from(getContext()).inflate(this.resource, null);
        final TextView menuLabel = (TextView) view.findViewById(R.id.menu_label);
        menuLabel.setTypeface(Fonts.ROBOTO_LIGHT);

        // Both arrays are read at the adapter position, so each needs at least as many entries as
        // labels, or the lookup throws ArrayIndexOutOfBoundsException.
        final String[] menuIcons = getContext().getResources().getStringArray(R.array.menus_icons);
        final String[] menuStyle = getContext().getResources().getStringArray(R.array.menus_style);

        if ("style0".equals(menuStyle[position])) {
            // Turns the icon's name into a drawable id within the application's package.
            final int menuIcon = getResourceIdentifier(menuIcons[position], "drawable");
            menuLabel.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(menuIcon), null,
                    null,
                    null);
            menuLabel.setBackgroundResource(R.color.menu_item_bg);
            menuLabel.setTextColor(getContext().getResources().getColor(R.color.menu_style0));
            menuLabel.setTextSize(16);
            menuLabel.setCompoundDrawablePadding(10);
        }
        if ("style2".equals(menuStyle[position])) {
            menuLabel.setTextSize(16);
            menuLabel.setTextColor(getContext().getResources().getColor(R.color.peer_info));
            menuLabel.setText(this.labels[position].toUpperCase(Locale.getDefault()));
        }

        // style2 items keep their upper-cased label
        if (!"style2".equals(menuStyle[position])) {
            menuLabel.setText(this.labels[position]);
        }
        return view;
    }


    /**
     * Resources.getIdentifier returns 0 when no resource of that name and type exists.
     */
    private static int getResourceIdentifier(final String key, final String resType) {
        final Application application = Application.getInstance();
        final String packageName = application.getPackageName();
        final Context applicationContext = application.getApplicationContext();

        return applicationContext.getResources().getIdentifier(key, resType, packageName);
    }
}
