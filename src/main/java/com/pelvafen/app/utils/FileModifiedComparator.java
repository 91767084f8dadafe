package com.pelvafen.app.utils;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by last modification time, oldest first. CacheStorage reverses it so the newest
 * files come first and the oldest are trimmed from the end.
 */
public class FileModifiedComparator implements Comparator<File> {

    @Override
    public int compare(File lhs, File rhs) {
        long l = lhs.lastModified();
        long r = rhs.lastModified();
        // Compares rather than subtracting, because the difference of two long timestamps cast to
        // int can overflow or flip sign.
        return l < r ? -1 : (l == r ? 0 : 1);
    }
}
