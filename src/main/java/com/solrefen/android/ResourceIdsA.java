/*
 * Groups fixed integer identifiers as public constants, readable from anywhere without creating an
 * instance.
 */
package com.solrefen.android;

public final class ResourceIdsA {
	
    public static final int ID_7F040001 = 2130968577;
    public static final int ID_7F040002 = 2130968578;
    public static final int ID_7F040003 = 2130968579;
    public static final int ID_7F040008 = 2130968584;

}
