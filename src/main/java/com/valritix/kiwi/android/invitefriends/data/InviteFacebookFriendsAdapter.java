package com.valritix.kiwi.android.invitefriends.data;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valritix.kiwi.android.R;

import java.util.ArrayList;
import java.util.List;

import net.galberix.lib.android.widget.CustomViewArrayAdapter;

/**
 * Adapter for the invite facebook friend view section. Each friend is shown with a
 * check-box; checking it marks that friend to be sent an invitation.
 */
public class InviteFacebookFriendsAdapter extends CustomViewArrayAdapter<String> implements View.OnClickListener {

	/** The internal view holder used to keep track of components that we update frequently */
	private static class ViewHolder {
		public TextView label;
		public CheckBox checkBox;
	}

	/** View holder for the various components views */
	private InviteFacebookFriendsAdapter.ViewHolder viewHolder;

	/** Facebook friend names shown in the list */
	private final List<String> friendsList;
	/**
	 * Names are stored in click order, while selections are keyed by position. setSelected and
	 * setSelections change only selections, not this list.
	 */
	private final ArrayList<String> friendsChoose = new ArrayList<String>();
	private SparseBooleanArray selections = new SparseBooleanArray();

	/**
	 * Updated array adapter with internal view holders and facebook friend names
	 * @param context
	 * @param friendsList
	 */
	public InviteFacebookFriendsAdapter(Context context, List<String> friendsList) {
		super(context, friendsList);
		this.friendsList = friendsList;
	}

	/**
	 * Updates contacts who are sent an invitation from the viewer
	 */
	@Override
	public void onClick(View v) {
		CheckBox  currentCheck = (CheckBox) v.findViewById(R.id.row_invitefriends_selectedfb);
	    boolean   checkState = currentCheck.isChecked();
	    
	    // The tag holds the row position set in getView. findViewById on the CheckBox itself
	    // returns that CheckBox.
	    int position = (Integer) currentCheck.getTag();
	    
	    currentCheck.setChecked(checkState);
	    selections.put(position, checkState);

	    if(checkState){
	    	//Add user to array
	    	friendsChoose.add(friendsList.get(position));
	    }else{
	    	//remove user from array
	    	friendsChoose.remove(friendsList.get(position));
	    }
	}

	/**
	 * Returns the view corresponding to the user friend we would like to invite
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflate(R.layout.row_invitefriendsfacebook, parent);
			// This field is overwritten for every row and holds only the last bound row.
			viewHolder = createViewHolderFor(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.label.setText(getItem(position));
		// Positions never stored read as false, so untouched rows show unchecked. The tag is
		// refreshed because recycled rows change position.
		viewHolder.checkBox.setChecked(selections.get(position));
		viewHolder.checkBox.setTag(position);

		return convertView;
	}
	
	public final boolean isChecked(int position) {
	    return selections.get(position);
	  }
	
	public final void setSelected(int position, boolean value) {
	    selections.put(position, value);
	  }
	
	public final SparseBooleanArray getSelections() {
	    return selections;
	}
	
	public final ArrayList<String> getFacebookNamesToSend(){
		return this.friendsChoose;
	}

	public final void setSelections(SparseBooleanArray s) {
	    this.selections = s;
	    this.notifyDataSetChanged();
	}
	  
	/**
	 * Creates a view holder for the corresponding facebook friends view
	 * @param view
	 * @return
	 */
	private ViewHolder createViewHolderFor(View view) {		
		//This is used to more quickly find stuff by caching all of the findViewById results in each row
		
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.label = (TextView) view.findViewById(R.id.row_invitefriends_namefb);
		viewHolder.checkBox = (CheckBox) view.findViewById(R.id.row_invitefriends_selectedfb);
	    viewHolder.checkBox.setOnClickListener(this);
		return viewHolder;
	}

	/**
	 * Case-insensitive prefix match that returns the first matching index. An empty query matches
	 * index 0. Names shorter than the query are skipped. Also returns 0 when nothing matches.
	 */
	public int search(String text) {
		String value = text.toLowerCase();
	    for (int i = 0; i < this.friendsList.size(); i++) {
	    	String friendName = this.friendsList.get(i);

			int textlength;
			String namePrefix;
			String textPrefix;

			textlength = value.length();

			if (textlength <= friendName.length()) {
				namePrefix = friendName.subSequence(0, textlength).toString();
				textPrefix = value.subSequence(0, textlength).toString();
				if (textPrefix.equalsIgnoreCase(namePrefix)) {
					return i;
				}
			}
		}
		return 0;
	}
}
