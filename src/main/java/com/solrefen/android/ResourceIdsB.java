/*
 * Groups fixed integer identifiers as public constants, readable from anywhere without creating an
 * instance.
 */
package com.solrefen.android;

public final class ResourceIdsB {
    public static final int ID_7F070001 = 2131165185;
    public static final int ID_7F070000 = 2131165184;
    public static final int ID_7F070003 = 2131165187;
    public static final int ID_7F070005 = 2131165189;
}
