package com.solrefen.android;

/** Ids of the app's integer resources, under the names the code uses. */
public final class IntegerIds {
    public static final int iconKeyCode = R.integer.iconKeyCode;
    public static final int settingsKeyCode = R.integer.settingsKeyCode;
    public static final int symbolsFunctionCode = R.integer.symbolsFunctionCode;
    public static final int symbolsKeyCode = R.integer.symbolsKeyCode;
    public static final int voiceKeyCode = R.integer.voiceKeyCode;
}
