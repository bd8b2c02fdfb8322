package com.solrefen.tablet;

import android.inputmethodservice.Keyboard;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of keys with the Keyboard.Row they take their defaults from. The total width counts the
 * keys added through addKey, times the scale, as a half of a split keyboard is narrower than the
 * full row; keys put straight into the list of getKeys are not counted.
 */
public final class TabletKeyRow {

    private final Keyboard.Row row;

    private final float scale;

    private final List<AItypeKey> keys = new ArrayList<AItypeKey>();

    private float totalWidth;

    public TabletKeyRow(Keyboard.Row row) {
        this(row, 1.0F);
    }

    public TabletKeyRow(Keyboard.Row row, float scale) {
        this.row = row;
        this.scale = scale;
    }

    public Keyboard.Row getRow() {
        return row;
    }

    /** The row's own list: callers add, remove and reorder keys in it. */
    public List<AItypeKey> getKeys() {
        return keys;
    }

    /** Adds a key; a visible key that is no overlay adds its width and gap to the total. */
    public void addKey(AItypeKey key) {
        keys.add(key);
        if (key.isVisible && !key.overlay) {
            totalWidth += (key.keyWidth + key.spacing) * scale;
        }
    }

    public float getTotalWidth() {
        return totalWidth;
    }

    /** The row's default height, or its tallest key when that is taller. */
    public int getHeight() {
        int height = row.defaultHeight;
        for (AItypeKey key : keys) {
            height = Math.max(height, (int) key.keyHeight);
        }
        return height;
    }

    public int getVerticalGap() {
        return row.verticalGap;
    }
}
