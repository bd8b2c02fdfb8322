package com.solrefen.android.keyboard.listener;

import com.solrefen.tablet.AItypeKey;

/** Receives what the keyboard views report: keys, presses and gestures. */
public interface KeyboardActionListener {
    /**
     * A key was sent.
     *
     * @param primaryCode the key's code
     * @param keyCodes all the codes of the key, nearest first, or null
     * @param x where the key was touched, or a negative value when not touched
     * @param y where the key was touched, or a negative value when not touched
     */
    void onKey(int primaryCode, int[] keyCodes, int x, int y);

    /** A key with a text of more than one character (code -3) was sent: its text. */
    void onText(CharSequence text);

    void onKeyPressStart();

    void onKeyPressEnd();

    void onGestureStart();

    void onGestureEnd();

    /** A key went down; it is sent by onKey when it comes up. */
    void onKeyPressed(AItypeKey key);
}
