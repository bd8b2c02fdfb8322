/*
 * Holds one fixed integer identifier as a public constant.
 */
package com.solrefen.android;

public final class ResourceIdsC {
    public static final int ID_7F010000 = 2130771968;
}
