/*
 * Scrolling works through two offsets: gestures and the fling Scroller move nextX and request a
 * layout, and onLayout shifts the children by currentX - nextX. It then recycles the children
 * pushed out of view, fills any gap at either end from the adapter, lays the children edge to edge
 * from displayOffset, and makes currentX equal to nextX. While a fling runs, each layout posts the
 * next one. maxX stays open until the last item has been laid out.
 */
package com.pelvafen.app.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Lays out its adapter's views side by side, left to right, and scrolls them sideways with a
 * drag or a fling. Only the views that show are attached; views scrolled out are handed back to
 * the adapter as convert views. A tap on an item calls the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * One queue of scrap views per adapter view type, indexed by getItemViewType and grown on
     * demand by scrapFor; it is cleared when the adapter changes, since the new adapter's types
     * may differ.
     */
    private final List<LinkedList<View>> recycled = new ArrayList<LinkedList<View>>();

    /** Adapter position of the leftmost attached child. */
    private int firstPosition;
    /** Left edge of the leftmost attached child, in view coordinates (0 or less). */
    private int displayOffset;
    /** Scroll offset of the content now laid out, and the one asked for. */
    private int currentX;
    private int nextX;
    /** Largest scroll offset; unknown (MAX_VALUE) until the last item has been laid out. */
    private int maxX = Integer.MAX_VALUE;
    /**
     * Set by the observer so that the next onLayout rebuilds every child from the adapter.
     */
    private boolean dataChanged;

    private Scroller scroller;
    private GestureDetector gestureDetector;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
        }
    };

    /**
     * Posted after each layout while the Scroller is still running, so computeScrollOffset keeps
     * advancing the fling frame by frame.
     */
    private final Runnable relayout = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling where the finger lands; returning true lets the detector
                // go on to report the scroll or fling that follows.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    // A sideways drag belongs to this view, not to a vertical list around it.
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                // distanceX is the previous x minus the current x, so a drag to the left is
                // positive and raises the offset, moving the content left; onLayout clamps the
                // result.
                nextX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated so a leftward fling raises the offset. Until the last
                // item is found, maxX is MAX_VALUE; clampScroll stops the fling once the end is
                // known.
                scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        // Child index i holds adapter position firstPosition + i, since children
                        // are kept in adapter order.
                        int position = firstPosition + i;
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        recycled.clear();
        reset();
        requestLayout();
    }

    /**
     * Nothing is ever selected in this list.
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void reset() {
        removeAllViewsInLayout();
        firstPosition = 0;
        displayOffset = 0;
        currentX = 0;
        nextX = 0;
        maxX = Integer.MAX_VALUE;
        scroller.forceFinished(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // Children get the event first, and the detector sees every event too, even ones a child
        // consumed.
        return gestureDetector.onTouchEvent(ev) || handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without a fixed height the strip is as tall as its first item.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                && adapter != null && adapter.getCount() > 0) {
            // The first item is measured with no height limit and then parked as scrap for
            // position 0, so the first layout can reuse it; for example, a 48 px item with 4 px
            // top and bottom padding gives 56, capped by an AT_MOST size.
            View child = obtainView(0);
            measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            recycle(0, child);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }

        if (dataChanged) {
            // Rebuilt from the first item, keeping the scroll offset where it can.
            dataChanged = false;
            // reset zeroes currentX, so the old offset is restored into nextX; it is bounded only
            // at 0 until the end is found again.
            int keepX = currentX;
            reset();
            nextX = keepX;
        }

        if (scroller.computeScrollOffset()) {
            nextX = scroller.getCurrX();
        }
        nextX = clampScroll(nextX);

        // dx is negative when scrolling toward later items; with currentX 100 and nextX 130, dx is
        // -30 and every child moves 30 px left.
        removeHiddenChildren(currentX - nextX);
        fillChildren(currentX - nextX);
        // Filling may just have found the end of the content.
        nextX = clampScroll(nextX);
        layoutChildren(currentX - nextX);
        currentX = nextX;

        if (!scroller.isFinished()) {
            // Posted rather than requested directly, so the next step of the fling runs in a later
            // layout pass.
            post(relayout);
        }
    }

    /**
     * Hitting either end also stops any fling, so the scroll does not keep pushing against the
     * edge.
     */
    private int clampScroll(int x) {
        if (x < 0) {
            x = 0;
            scroller.forceFinished(true);
        }
        if (x > maxX) {
            x = maxX;
            scroller.forceFinished(true);
        }
        return x;
    }

    private void removeHiddenChildren(int dx) {
        View child = getChildAt(0);
        // Each child whose right edge would be at or left of 0 is dropped, and displayOffset grows
        // by its width so it keeps pointing at the new first child's left edge.
        while (child != null && child.getRight() + dx <= 0) {
            displayOffset += child.getMeasuredWidth();
            recycle(firstPosition, child);
            removeViewInLayout(child);
            firstPosition++;
            child = getChildAt(0);
        }

        child = getChildAt(getChildCount() - 1);
        // Trailing children that would start at or beyond the right edge are dropped;
        // firstPosition stays the same because only the end shrinks.
        while (child != null && child.getLeft() + dx >= getWidth()) {
            recycle(firstPosition + getChildCount() - 1, child);
            removeViewInLayout(child);
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void fillChildren(int dx) {
        int count = adapter.getCount();

        // rightEdge and leftEdge are in the old layout's coordinates, so dx is added before
        // comparing them with the view's edges.
        int rightEdge = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() : displayOffset;
        int position = firstPosition + getChildCount();
        while (rightEdge + dx < getWidth() && position < count) {
            View child = obtainView(position);
            addChild(child, -1);
            rightEdge += child.getMeasuredWidth();
            if (position == count - 1) {
                // rightEdge is in the coordinates of the layout being replaced, at currentX.
                maxX = Math.max(0, currentX + rightEdge - getWidth());
            }
            position++;
        }
        if (count == 0) {
            // An empty adapter has no content to scroll.
            maxX = 0;
        }

        int leftEdge = getChildCount() > 0 ? getChildAt(0).getLeft() : displayOffset;
        // When scrolling back toward the start, earlier positions are put in front, and
        // displayOffset moves left by each width so it stays the first child's left edge.
        while (leftEdge + dx > 0 && firstPosition > 0) {
            firstPosition--;
            View child = obtainView(firstPosition);
            addChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            displayOffset -= child.getMeasuredWidth();
        }
    }

    private void layoutChildren(int dx) {
        // displayOffset takes the shift here; the children are then placed contiguously from it,
        // each one top-aligned at the top padding.
        displayOffset += dx;
        int left = displayOffset;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            child.layout(left, top, left + width, top + child.getMeasuredHeight());
            left += width;
        }
    }

    private void addChild(View child, int index) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            // A view with no params gets its content width and the full available height.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, index, params, true);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Height is capped at the space inside the vertical padding; width comes from
        // measureChild.
        measureChild(child, MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.AT_MOST));
    }

    private void measureChild(View child, int heightSpec) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // Only a fixed positive width is exact; MATCH_PARENT and WRAP_CONTENT are negative
        // constants, so both let the child take its natural width.
        int widthSpec = params != null && params.width > 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, heightSpec);
    }

    private View obtainView(int position) {
        LinkedList<View> scrap = scrapFor(position);
        // An empty queue or an unknown type yields null, so the adapter creates a new view.
        View convertView = scrap != null ? scrap.poll() : null;
        return adapter.getView(position, convertView, this);
    }

    private void recycle(int position, View view) {
        LinkedList<View> scrap = scrapFor(position);
        if (scrap != null) {
            scrap.offer(view);
        }
    }

    private LinkedList<View> scrapFor(int position) {
        // Out-of-range positions and negative types, such as ITEM_VIEW_TYPE_IGNORE, get no queue,
        // so their views are not kept as scrap.
        if (position < 0 || position >= adapter.getCount()) {
            return null;
        }
        int type = adapter.getItemViewType(position);
        if (type < 0) {
            return null;
        }
        while (recycled.size() <= type) {
            recycled.add(new LinkedList<View>());
        }
        return recycled.get(type);
    }
}
