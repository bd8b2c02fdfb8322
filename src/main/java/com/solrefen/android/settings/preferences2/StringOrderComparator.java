/*
 * Compares strings ignoring case and sorts null or empty strings after non-empty ones.
 */
package com.solrefen.android.settings.preferences2;

import android.text.TextUtils;

import java.util.Comparator;

/** Orders strings ignoring case, with empty strings last. */
final class StringOrderComparator implements Comparator<String> {
    public int compare(String first, String second) {
        // TextUtils.isEmpty treats null as empty, so null strings sort last as well.
        if (TextUtils.isEmpty(second))
            return -1;
        if (TextUtils.isEmpty(first)) {
            return 1;
        }
        return first.compareToIgnoreCase(second);
    }
}
