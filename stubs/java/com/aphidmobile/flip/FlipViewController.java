/*
 * Small replacement for android-flip's FlipViewController (com.aphidmobile.flip): shows its
 * adapter's items one at a time and flips to the next or previous one on a horizontal swipe. No
 * page-turn animation is drawn.
 */
package com.aphidmobile.flip;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class FlipViewController extends FrameLayout {

    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    private final GestureDetector gestures;
    private Adapter adapter;
    private int selection;
    private boolean paused;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshPage(selection);
        }
    };

    public FlipViewController(Context context, int flipOrientation) {
        super(context);
        final boolean horizontal = flipOrientation == HORIZONTAL;
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                final float velocity = horizontal ? velocityX : velocityY;
                setSelection(velocity < 0 ? selection + 1 : selection - 1);
                return true;
            }
        });
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        selection = 0;
        refreshPage(selection);
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /** Shows the item at position, when there is one. */
    public void setSelection(int position) {
        if (adapter != null && position >= 0 && position < adapter.getCount()) {
            selection = position;
            refreshPage(position);
        }
    }

    /** Shows the page at position again if it is the one on screen. */
    public void refreshPage(int position) {
        if (adapter == null || position != selection || position >= adapter.getCount()) {
            return;
        }
        final View current = getChildCount() > 0 ? getChildAt(0) : null;
        final View page = adapter.getView(position, current, this);
        if (page != current) {
            removeAllViews();
            addView(page);
        }
    }

    public void refreshPage(View view) {
        if (getChildCount() > 0 && getChildAt(0) == view) {
            view.invalidate();
        }
    }

    /**
     * Here pause and resume only turn swiping off and on, whereas the library's onPause and
     * onResume also pause and resume its OpenGL surface.
     */
    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !paused && gestures.onTouchEvent(event) && event.getAction() != MotionEvent.ACTION_DOWN;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !paused && gestures.onTouchEvent(event);
    }
}
