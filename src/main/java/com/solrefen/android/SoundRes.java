package com.solrefen.android;

/** Ids of the app's raw resources, under the names the code uses. */
public final class SoundRes {
    public static final int auto_correction = R.raw.auto_correction;
}
