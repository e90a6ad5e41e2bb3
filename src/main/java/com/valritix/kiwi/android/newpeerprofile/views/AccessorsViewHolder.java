/*
 * Collects text views into two lists: the three label views go in viewList and the comment button
 * text goes in viewListBold. The lists take the field values as they stand when the constructor
 * runs, so later assignments to the fields do not change the lists.
 */
package com.valritix.kiwi.android.newpeerprofile.views;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AccessorsViewHolder {

  public TextView otherPostsText;
  public TextView sharedConnectionsText;
  public TextView detailsHeaderText;

  public TextView commentButtonText;

  public List<TextView> viewList;
  public List<TextView> viewListBold;

  public AccessorsViewHolder(View view) {

    viewList = new ArrayList<>();
    viewListBold = new ArrayList<>();

    viewList.add(otherPostsText);
    viewList.add(sharedConnectionsText);
    viewList.add(detailsHeaderText);

    viewListBold.add(commentButtonText);

  }

}
