/*
 * Despite the class name, every constant here copies an R.xml id, not an R.layout one. These ids
 * point at compiled XML files that are opened with Resources.getXml rather than inflated as views.
 */
package com.solrefen.android;

/** Ids of the app's xml resources, under the names the code uses. */
public final class LayoutRes {
    public static final int bottom_row = R.xml.bottom_row;
    /**
     * centerKeyboard0 through centerKeyboard4 are five separate resources, each with its own id.
     * Their ids need not be consecutive, so one cannot be reached by adding an offset to another.
     */
    public static final int centerKeyboard0 = R.xml.centerKeyboard0;
    public static final int centerKeyboard1 = R.xml.centerKeyboard1;
    public static final int centerKeyboard2 = R.xml.centerKeyboard2;
    public static final int centerKeyboard3 = R.xml.centerKeyboard3;
    public static final int centerKeyboard4 = R.xml.centerKeyboard4;
    public static final int kbd_qwerty = R.xml.kbd_qwerty;
    public static final int kbd_symbols = R.xml.kbd_symbols;
    public static final int kbd_symbols_shift = R.xml.kbd_symbols_shift;
    public static final int kbd_phone = R.xml.kbd_phone;
    public static final int hangul = R.xml.hangul;
    public static final int kbd_utils = R.xml.kbd_utils;
    public static final int key_popup_layout = R.xml.key_popup_layout;
    public static final int manage_space = R.xml.manage_space;
    public static final int number_row = R.xml.number_row;
    public static final int popup_emoji = R.xml.popup_emoji;
    /**
     * From here to popupSmileys the field names are camelCase while the resources keep
     * underscores; for example, popupComma holds R.xml.popup_comma. Search for both spellings when
     * renaming.
     */
    public static final int popupApostrophe = R.xml.popup_apostrophe;
    public static final int popupComma = R.xml.popup_comma;
    public static final int popupCommaAlternates = R.xml.popup_comma_alternates;
    public static final int popupPunctuation = R.xml.popup_punctuation;
    public static final int popupPunctuationTablet = R.xml.popup_punctuation_tablet;
    public static final int popupSmileys = R.xml.popup_smileys;
    public static final int prediction_settings = R.xml.prediction_settings;
    public static final int appearance_settings = R.xml.appearance_settings;
    public static final int fun_factory_settings = R.xml.fun_factory_settings;
}
