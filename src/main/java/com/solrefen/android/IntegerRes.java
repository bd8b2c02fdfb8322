/*
 * These constants copy R.integer ids, like IntegerIds, which holds other entries of the same
 * resource type. Each number is read with Resources.getInteger.
 */
package com.solrefen.android;

/** Ids of the app's integer resources, under the names the code uses. */
public final class IntegerRes {
    public static final int a = R.integer.a;
    public static final int b = R.integer.b;
    public static final int i = R.integer.i;
    public static final int j = R.integer.j;
    public static final int k = R.integer.k;
    /**
     * These three fields hold ids, not timings. The numbers themselves come from the resources.
     */
    public static final int key_repeat_interval = R.integer.key_repeat_interval;
    public static final int m = R.integer.m;
    public static final int p = R.integer.p;
    public static final int preview_dismiss_delay = R.integer.preview_dismiss_delay;
    public static final int preview_show_delay = R.integer.preview_show_delay;
}
