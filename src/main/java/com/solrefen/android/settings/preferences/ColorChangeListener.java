package com.solrefen.android.settings.preferences;

/** Told of each colour the picker view moves to. */
public interface ColorChangeListener {
    void onColorChanged(int color);
}
