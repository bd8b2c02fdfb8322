package com.android.inputmethod.latin;

/** Holds the input method's views: the keyboard view and the suggestion strip. */
public final class KeyboardHost {
    private static KeyboardHost instance;

    /** The built-in keyboard layouts, each a layout holding a LatinKeyboardView with its theme. */
    public static int[] keyboardLayouts = { com.solrefen.android.LayoutIds.keyboard_dark,
            com.solrefen.android.LayoutIds.keyboard_light, com.solrefen.android.LayoutIds.keyboard_2012 };

    private LatinKeyboardBaseView keyboardView;
    private boolean rightToLeft;

    /** The running input method's host, or null while none runs. */
    public static KeyboardHost getInstance() {
        return instance;
    }

    public LatinKeyboardBaseView getKeyboardView() {
        return keyboardView;
    }

    public boolean isRightToLeft() {
        return rightToLeft;
    }

    public int getKeyboardMode() {
        return 0;
    }

    public void updateSplitKeys() {
    }

    public void setCandidatesFontSize(int size) {
    }

    public void setShowTopRow(boolean show) {
    }

    public void updateKeyHeight() {
    }

    public void updateBackgroundOpacity() {
    }

    public void setKeyboardTheme(int theme) {
    }

    public void setTopRowHeight(double factor) {
    }

    public void updateFadeoutDelay() {
    }
}
