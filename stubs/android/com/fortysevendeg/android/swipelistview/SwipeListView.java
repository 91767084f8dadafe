// Stand-in for SwipeListView (a UI library, not served by any registry here): a small working
// ListView whose rows open (slide aside) on a horizontal swipe and close on a swipe back. A tap,
// swipes and the calls open, close, c (close every open row) and dismiss reach the
// BaseSwipeListViewListener. c() is the name the app's code calls.
package com.fortysevendeg.android.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SwipeListView extends ListView {

    public static final int SWIPE_MODE_NONE = 0;
    /**
     * Only NONE and BOTH exist here, and any mode other than NONE acts as BOTH; the library also
     * has left-only and right-only modes.
     */
    public static final int SWIPE_MODE_BOTH = 1;

    /** How far an open row is slid, as a share of its width. */
    private static final float OPEN_SHARE = 0.6f;

    private final int touchSlop;
    private final int swipeDistance;
    private int swipeMode = SWIPE_MODE_BOTH;
    private BaseSwipeListViewListener listener;

    /** Open rows: position to direction (true when slid to the right). */
    private final Map<Integer, Boolean> openRows = new HashMap<Integer, Boolean>();

    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        swipeDistance = (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        this.listener = listener;
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    /** Slides a row aside (to the left) and tells the listener. */
    public void open(int position) {
        open(position, false);
    }

    /** Slides an open row back and tells the listener. */
    public void close(int position) {
        Boolean toRight = openRows.remove(position);
        if (toRight != null) {
            offsetRow(position, null);
            if (listener != null) {
                listener.onClosed(position, toRight);
            }
        }
    }

    /** Closes every open row. */
    public void c() {
        for (Integer position : new ArrayList<Integer>(openRows.keySet())) {
            close(position);
        }
    }

    /** Dismisses a row: the listener gets onDismiss with it, and removes it from its data. */
    public void dismiss(int position) {
        // No animation runs and no view is removed, unlike the library, which animates the row out
        // before onDismiss.
        Map<Integer, Boolean> shifted = new HashMap<Integer, Boolean>();
        for (Map.Entry<Integer, Boolean> row : openRows.entrySet()) {
            int p = row.getKey();
            if (p != position) {
                shifted.put(p > position ? p - 1 : p, row.getValue());
            }
        }
        openRows.clear();
        openRows.putAll(shifted);
        if (listener != null) {
            listener.onDismiss(new int[]{position});
        }
    }

    private void open(int position, boolean toRight) {
        if (openRows.containsKey(position)) {
            return;
        }
        openRows.put(position, toRight);
        offsetRow(position, toRight);
        if (listener != null) {
            listener.onOpened(position, toRight);
        }
    }

    /** Slides the row's view by the open share of its width, or back when toRight is null. */
    private void offsetRow(int position, Boolean toRight) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row != null) {
            // The whole row view slides by 60% of its width; the library slides only the row's
            // front view, by its set offsets.
            row.setTranslationX(toRight == null ? 0 : (toRight ? 1 : -1) * row.getWidth() * OPEN_SHARE);
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Row views are recycled, so each shown row gets the offset of the position it now holds.
        for (int i = 0; i < getChildCount(); i++) {
            int position = getFirstVisiblePosition() + i;
            offsetRow(position, openRows.get(position));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                if (swipeMode != SWIPE_MODE_NONE && downPosition != INVALID_POSITION
                        && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    // A horizontal drag on a row is a swipe: this list takes it from the row's views.
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_UP:
                if (downPosition == INVALID_POSITION) {
                    break;
                }
                int position = downPosition;
                downPosition = INVALID_POSITION;
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (swipeMode != SWIPE_MODE_NONE && Math.abs(dx) >= swipeDistance && Math.abs(dx) > Math.abs(dy)) {
                    Boolean openToRight = openRows.get(position);
                    if (openToRight == null) {
                        open(position, dx > 0);
                    } else if (openToRight != (dx > 0)) {
                        close(position);
                    }
                    cancelListGesture(ev);
                    return true;
                }
                if (listener != null && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                    cancelListGesture(ev);
                    listener.a(position);
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                downPosition = INVALID_POSITION;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startGesture(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        downPosition = pointToPosition((int) downX, (int) downY);
    }

    // The ListView itself must not also treat the gesture as an item click.
    private void cancelListGesture(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }
}
