/*
 * Builds a full-size vertical panel from the view_billboard layout, holding a message text inside
 * a clickable container. init inflates the layout first, then caches the text view and container
 * that the setters update later.
 */
package com.valritix.kiwi.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.common.constant.Fonts;

public class BillboardView extends LinearLayout {

  private TextView message;
  private ViewGroup messageContainer;

  public BillboardView(Context context) {
    super(context);
    init();
  }

  public BillboardView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public void setMessage(int messageResId) {
    message.setText(messageResId);
  }

  /**
   * Takes a color resource id, not a color value, and resolves it through this view's resources.
   */
  public void setMessageColor(int colorResId) {
    message.setTextColor(getResources().getColor(colorResId));
  }

  public void setOnReloadClickedListener(View.OnClickListener l) {
    messageContainer.setOnClickListener(l);
  }

  private void init() {
    LayoutInflater inflater =
        (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    setOrientation(LinearLayout.VERTICAL);
    inflater.inflate(R.layout.view_billboard, this);
    message = (TextView) findViewById(R.id.view_billboard_message);
    message.setTypeface(Fonts.ROBOTO_REGULAR);

    messageContainer = (ViewGroup) findViewById(R.id.view_billboard_reload);
    // Default text color, replaced by any later setMessageColor call.
    message.setTextColor(getResources().getColor(R.color.kiwi_let_it_fly_post_on_social));
  }

}
