package com.solrefen.android;

/** Ids of the app's dimen resources, under the names the code uses. */
public final class DimenRes {
    public static final int candidate_min_width = R.dimen.candidate_min_width;
    public static final int candidate_strip_height = R.dimen.candidate_strip_height;
    public static final int d = R.dimen.d;
    public static final int e = R.dimen.e;
    public static final int key_preview_text_size = R.dimen.key_preview_text_size;
    public static final int mini_keyboard_slide_allowance = R.dimen.mini_keyboard_slide_allowance;
}
