package com.solrefen.android.emoji;

import android.util.SparseArray;

/**
 * Emoji layout names by the key code that selects them. Each group of codes is one category; its
 * layouts are named by the category and a letter, the lowest code getting "a". Code -5009 is
 * "kbd_smilies_a", the layout used when none was saved.
 */
final class KeyCodeNames extends SparseArray<String> {

    KeyCodeNames() {
        super(40);
        addGroup(-5009, -5001, "kbd_smilies_");
        addGroup(-5105, -5101, "kbd_nature_");
        addGroup(-5207, -5201, "kbd_objects_");
        addGroup(-5308, -5301, "kbd_places_");
        addGroup(-5404, -5401, "kbd_flags_");
        addGroup(-5507, -5501, "kbd_symbols_");
    }

    private void addGroup(int first, int last, String prefix) {
        for (int code = first; code <= last; code++) {
            put(code, prefix + (char) ('a' + code - first));
        }
    }
}
