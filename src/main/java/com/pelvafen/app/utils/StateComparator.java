package com.pelvafen.app.utils;

import java.util.Comparator;

/**
 * Orders state names alphabetically, ignoring case.
 */
public class StateComparator implements Comparator<String> {

    @Override
    public int compare(String lhs, String rhs) {
        // Names that differ only in case compare equal, so a sorted set keeps just one of them.
        return String.CASE_INSENSITIVE_ORDER.compare(lhs, rhs);
    }
}
