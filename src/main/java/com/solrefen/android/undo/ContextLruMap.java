/*
 * Keeps at most five entries in access order and drops the least recently read or written one when
 * a sixth goes in.
 */
package com.solrefen.android.undo;

import java.util.LinkedHashMap;
import java.util.Map;

final class ContextLruMap extends LinkedHashMap {
    final TextHistory owner;

    ContextLruMap(TextHistory owner) {
        super(5, 0.75f, true);
        this.owner = owner;
    }

    protected final boolean removeEldestEntry(Map.Entry eldest) {
        return size() > 5;
    }
}
