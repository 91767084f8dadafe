package com.pelvafen.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView with the fast scroll thumb turned on, for long alphabetical lists whose adapter is a
 * SectionIndexer.
 */
public class FastSearchListView extends ListView {

    /**
     * Section names for lists sorted by name: the digits, which sort first, then A to Z.
     */
    public static String[] AZ_DIGITS = {
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public FastSearchListView(Context context) {
        super(context);
        // Turned on in both constructors, so lists built in code and inflated from XML both show
        // the thumb. Its section labels come from the adapter's SectionIndexer.
        setFastScrollEnabled(true);
    }

    public FastSearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFastScrollEnabled(true);
    }
}
