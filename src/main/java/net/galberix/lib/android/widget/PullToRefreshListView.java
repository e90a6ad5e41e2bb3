/*
 * Turns a downward drag that starts while the first row is visible into a refresh. onTouchEvent
 * measures the drag, and refresh marks the list busy and calls the refresh listeners. The code
 * doing the work reports back through notifyRefreshDone, which clears the flag, picks the header
 * text and calls the done listeners. One header row, added at construction, holds every message.
 */
package net.galberix.lib.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valritix.kiwi.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that refreshes when it is pulled down from its top. A header row shows the loading
 * message while a refresh runs, and the empty message after one that brought nothing.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnRefreshDoneListener {
        void onRefreshDone();
    }

    private final List<OnRefreshListener> refreshListeners = new ArrayList<OnRefreshListener>();
    private final List<OnRefreshDoneListener> refreshDoneListeners = new ArrayList<OnRefreshDoneListener>();
    private TextView headerMessage;
    private String loadingMessage;
    private String emptyMessage = "";
    private boolean showMessageIfEmpty;
    /**
     * Set by refresh or notifyRefreshStarting and cleared only by notifyRefreshDone. While it is
     * set, a new pull starts nothing.
     */
    private boolean refreshing;
    /**
     * Y of the touch-down that may start a pull, or -1 when the touch did not begin with the first
     * row visible.
     */
    private float pullStartY = -1;

    public PullToRefreshListView(Context context) {
        super(context);
        init();
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        loadingMessage = getContext().getString(R.string.row_header_pulltorefresh_loading);
        final LinearLayout header = new LinearLayout(getContext());
        headerMessage = new TextView(getContext());
        headerMessage.setPadding(0, 16, 0, 16);
        headerMessage.setVisibility(View.GONE);
        header.addView(headerMessage);
        // Added as a non-selectable header, so it takes adapter position 0 and adds one to the
        // adapter's count.
        addHeaderView(header, null, false);
    }

    public void addOnRefreshListener(OnRefreshListener listener) {
        refreshListeners.add(listener);
    }

    public void addOnRefreshDoneListener(OnRefreshDoneListener listener) {
        refreshDoneListeners.add(listener);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the loading header and asks the listeners to refresh. */
    public void refresh() {
        notifyRefreshStarting();
        // Iterating over a copy lets a listener add another listener during its callback without
        // breaking the loop.
        for (OnRefreshListener listener : new ArrayList<OnRefreshListener>(refreshListeners)) {
            listener.onRefresh();
        }
    }

    /** Shows the loading header, for a refresh that someone else started. */
    public void notifyRefreshStarting() {
        refreshing = true;
        showHeader(loadingMessage);
    }

    /** Hides the loading header, or shows the empty message, and tells the listeners. */
    public void notifyRefreshDone() {
        refreshing = false;
        final ListAdapter adapter = getAdapter();
        // The adapter returned here counts header and footer rows, so the list is empty when
        // nothing else is left. With the message header and no footers, a count of 1 is empty.
        final boolean empty = adapter == null || adapter.getCount() <= getHeaderViewsCount() + getFooterViewsCount();
        showHeader(showMessageIfEmpty && empty ? emptyMessage : null);
        for (OnRefreshDoneListener listener : new ArrayList<OnRefreshDoneListener>(refreshDoneListeners)) {
            listener.onRefreshDone();
        }
    }

    public void setEmptyMessage(String message) {
        emptyMessage = message;
    }

    public void setLoadingMessage(int messageResId) {
        loadingMessage = getContext().getString(messageResId);
    }

    public void setShowMessageIfEmpty(boolean show) {
        showMessageIfEmpty = show;
    }

    public void setHeaderMessageColor(int color) {
        headerMessage.setTextColor(color);
    }

    private void showHeader(String message) {
        headerMessage.setText(message);
        // A null or empty message hides the row; this is how notifyRefreshDone hides it when there
        // is nothing to show.
        headerMessage.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pullStartY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                // A pull must exceed a quarter of the list's height, for example more than 200
                // pixels on an 800-pixel list.
                if (pullStartY >= 0 && !refreshing && event.getY() - pullStartY > getHeight() / 4f) {
                    refresh();
                }
                pullStartY = -1;
                break;
            default:
                break;
        }
        // The event is always passed on, so scrolling and clicks keep working.
        return super.onTouchEvent(event);
    }
}
