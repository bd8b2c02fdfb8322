package com.solrefen.android;

/** Ids of the app's attr resources, under the names the code uses. */
public final class AttrIds {
    public static final int keyboardViewStyle = R.attr.keyboardViewStyle;
}
