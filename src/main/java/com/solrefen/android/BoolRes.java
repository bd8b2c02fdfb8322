/*
 * Each constant copies one generated R.bool id so that callers reach the resource through this
 * class. The boolean itself is read at run time with Resources.getBoolean on that id.
 */
package com.solrefen.android;

/** Ids of the app's bool resources, under the names the code uses. */
public final class BoolRes {
    /**
     * Ids are assigned at build time and may change between builds, so they should not be kept in
     * saved settings. Renaming a resource in XML changes only the right-hand side here.
     */
    public static final int a = R.bool.a;
    public static final int b = R.bool.b;
    public static final int c = R.bool.c;
    public static final int d = R.bool.d;
    public static final int e = R.bool.e;
    public static final int f = R.bool.f;
    public static final int g = R.bool.g;
    public static final int h = R.bool.h;
    public static final int is_tablet = R.bool.is_tablet;
    public static final int j = R.bool.j;
    public static final int l = R.bool.l;
    public static final int m = R.bool.m;
    public static final int n = R.bool.n;
    public static final int o = R.bool.o;
    public static final int p = R.bool.p;
    public static final int q = R.bool.q;
    public static final int r = R.bool.r;
    public static final int s = R.bool.s;
    public static final int t = R.bool.t;
    public static final int u = R.bool.u;
    public static final int use_upgrade_dialog = R.bool.use_upgrade_dialog;
    public static final int v = R.bool.v;
    public static final int w = R.bool.w;
    public static final int x = R.bool.x;
    public static final int y = R.bool.y;
}
