package com.solrefen.android.settings.preferences;

/** Told of the colour while it is picked, and of the final choice (or the starting colour on cancel). */
public interface ColorPickedListener {
    void onPickerUpdated(int color);

    void onColorPicked(int color, boolean cancelled);
}
