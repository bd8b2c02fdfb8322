/*
 * These are R.color ids, not colours. A caller turns one into an ARGB value through Resources,
 * which can also pick a configuration-specific variant of the resource.
 */
package com.solrefen.android;

/** Ids of the app's color resources, under the names the code uses. */
public final class ColorRes {
    /**
     * The three candidate colours are listed together here. Renaming a colour resource in XML
     * needs only the right-hand R.color name changed, while callers keep using the left name.
     */
    public static final int candidate_normal = R.color.candidate_normal;
    public static final int candidate_other = R.color.candidate_other;
    public static final int candidate_recommended = R.color.candidate_recommended;
    public static final int e = R.color.e;
    public static final int f = R.color.f;
    public static final int g = R.color.g;
    public static final int h = R.color.h;
    public static final int header_text = R.color.header_text;
    public static final int i = R.color.i;
    public static final int j = R.color.j;
    public static final int k = R.color.k;
    public static final int key_hint_text = R.color.key_hint_text;
    public static final int key_text = R.color.key_text;
    public static final int keyboard_background = R.color.keyboard_background;
    public static final int l = R.color.l;
    public static final int m = R.color.m;
    public static final int n = R.color.n;
    public static final int o = R.color.o;
    public static final int p = R.color.p;
    public static final int popup_text = R.color.popup_text;
    public static final int pressed_key = R.color.pressed_key;
}
