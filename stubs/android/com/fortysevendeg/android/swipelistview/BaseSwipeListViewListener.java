// Stand-in for SwipeListView's BaseSwipeListViewListener (a UI library, not served by any registry
// here): what a SwipeListView tells about its rows; every method does nothing unless overridden.
// a(int) is the name the app's code calls for a tap on a row.
package com.fortysevendeg.android.swipelistview;

public class BaseSwipeListViewListener {

    /** A row was tapped (not swiped). */
    public void a(int position) {
    }

    /** A row was swiped (or opened) aside; toRight tells the direction. */
    public void onOpened(int position, boolean toRight) {
    }

    /** An open row was swiped back (or closed); fromRight tells where it had been swiped to. */
    public void onClosed(int position, boolean fromRight) {
    }

    /** Rows were dismissed; the owner of the adapter removes them. Positions are highest first. */
    public void onDismiss(int[] reverseSortedPositions) {
    }
}
