package com.solrefen.android;

/** Ids of the app's styleable resources, under the names the code uses. */
public final class StyleableIds {
    public static final int[] LatinKeyboardBaseView = R.styleable.LatinKeyboardBaseView;
    public static final int[] themeGalleryAttrs = R.styleable.themeGalleryAttrs;
}
