package com.solrefen.android;

/** Ids of the app's style resources, under the names the code uses. */
public final class StyleIds {
    public static final int candidate_popup_animation = R.style.candidate_popup_animation;
    public static final int dialogTheme = R.style.dialogTheme;
    public static final int KeyPreviewAnimation = R.style.KeyPreviewAnimation;
    public static final int LatinKeyboardBaseView = R.style.LatinKeyboardBaseView;
    public static final int main_window_theme = R.style.main_window_theme;
    public static final int MiniKeyboardAnimation = R.style.MiniKeyboardAnimation;
}
