/*
 * Wraps a pull-to-refresh list with two overlay billboards: one shown when a refresh ends with an
 * empty adapter, and one shown while the network is unavailable. init inflates the layout,
 * registers this view for the list's refresh and refresh-done callbacks, and routes a tap on the
 * empty billboard's reload area to listView.refresh(). The empty billboard's tag picks which
 * event, if any, is reported when either billboard appears.
 */
package com.valritix.kiwi.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.activity.util.FlurryEventsId;
import com.valritix.kiwi.android.activity.util.FlurrySessionHelper;

import net.galberix.lib.android.widget.PullToRefreshListView;

public class BillboardListView extends RelativeLayout
    implements View.OnClickListener, PullToRefreshListView.OnRefreshListener,
    PullToRefreshListView.OnRefreshDoneListener {

  /**
   * Compared against the empty billboard's tag to choose the event to report; any other tag
   * reports nothing.
   */
  public static final String LW_TAG = "LW";
  public static final String PN_TAG = "PN";
  private PullToRefreshListView listView;
  private BillboardView networkBillboard;
  private BillboardView billboard;
  /**
   * False until the first onRefresh call, so the first refresh leaves the billboard's visibility
   * untouched.
   */
  private boolean firstRefreshDone;

  public BillboardListView(Context context) {
    super(context);
    init();
  }

  public BillboardListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public BillboardListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  public BillboardView getBillboard() {
    return billboard;
  }

  public PullToRefreshListView getListView() {
    return listView;
  }

  @Override
  public void onClick(View v) {
    // BillboardView attaches this listener to the container with this id, so a tap there restarts
    // the list refresh.
    switch (v.getId()) {
      case R.id.view_billboard_reload:
        listView.refresh();
        break;
    }
  }

  @Override
  public void onRefresh() {
    // On later refreshes an empty adapter hides the billboard while loading; onRefreshDone then
    // decides whether it reappears.
    if (!firstRefreshDone) {
      firstRefreshDone = true;
    } else if (listView.getAdapter().isEmpty()) {
      billboard.setVisibility(INVISIBLE);
    }
  }

  @Override
  public void onRefreshDone() {
    // The billboard ends up visible exactly when the refreshed adapter holds no items.
    if (listView.getAdapter().isEmpty()) {
      if (PN_TAG.equals(billboard.getTag())) {
        FlurrySessionHelper.flurryEvent(FlurryEventsId.FLURRY_PEOPLENB_EMPTY);
      }
      if (LW_TAG.equals(billboard.getTag())) {
        FlurrySessionHelper.flurryEvent(FlurryEventsId.FLURRY_LOCALWALL_EMPTY);
      }
      billboard.setVisibility(VISIBLE);
    } else {
      billboard.setVisibility(INVISIBLE);
    }
  }

  private void init() {
    LayoutInflater inflater =
        (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflating into this view must come before the findViewById calls below, which search the
    // inflated children.
    inflater.inflate(R.layout.view_billboardlistview, this);
    billboard = (BillboardView) findViewById(R.id.view_billboardlistview_billboard);
    billboard.setMessage(R.string.view_billboard_message_no_message);
    billboard.setOnReloadClickedListener(this);
    networkBillboard =
        (BillboardView) findViewById(R.id.view_billboardlistview_connectionAbsent);
    networkBillboard.setMessage(R.string.view_billboard_message_no_connection);
    networkBillboard.setVisibility(GONE);
    listView = (PullToRefreshListView) findViewById(android.R.id.list);
    listView.addOnRefreshListener(this);
    listView.addOnRefreshDoneListener(this);

    // Blanking the list's own empty text leaves the billboard as the only empty-state display.
    listView.setEmptyMessage("");
    listView.setDivider(null);
    listView.setDividerHeight(0);

    setBackgroundColor(Color.WHITE);
    setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT));
    requestLayout();
  }

  /**
   * Display an empty view indicating a network problem.
   *
   * @param isVisible Flag indicating if disconnected view should be shown.
   */
  public void toggleNetworkBillboard(boolean isVisible) {
    if (isVisible) {
      if (PN_TAG.equals(billboard.getTag())) {
        FlurrySessionHelper.flurryEvent(FlurryEventsId.FLURRY_PEOPLENB_NETWORK_UNAVAILABLE);
      }
      if (LW_TAG.equals(billboard.getTag())) {
        FlurrySessionHelper.flurryEvent(FlurryEventsId.FLURRY_LOCALWALL_NETWORK_UNAVAILABLE);
      }
      networkBillboard.setVisibility(VISIBLE);
      // While the network billboard shows, the list is disabled; hiding it re-enables the list.
      listView.setEnabled(false);
    } else if (!isVisible) {
      networkBillboard.setVisibility(GONE);
      listView.setEnabled(true);
    }
  }
}
