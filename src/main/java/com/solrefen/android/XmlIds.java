/*
 * These are more R.xml ids, the same resource type as in LayoutRes, each opened with
 * Resources.getXml. Every popup and phone-row entry here is its own file with its own id.
 */
package com.solrefen.android;

/** Ids of the app's xml resources, under the names the code uses. */
public final class XmlIds {
    public static final int popup_edge = R.xml.popup_edge;
    public static final int popup_icons = R.xml.popup_icons;
    public static final int popup_icons_tall = R.xml.popup_icons_tall;
    public static final int popup_icons_wide = R.xml.popup_icons_wide;
    public static final int popup_template = R.xml.popup_template;
    public static final int phone_numbers_row = R.xml.phone_numbers_row;
    public static final int phone_arrows_row = R.xml.phone_arrows_row;
    public static final int phone_punctuations_row = R.xml.phone_punctuations_row;
}
