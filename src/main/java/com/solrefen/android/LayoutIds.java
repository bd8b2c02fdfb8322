/*
 * These constants copy R.layout ids, which Android inflates into view trees. The keyboards and
 * popups defined as xml resources are held in LayoutRes and XmlIds, not here. Ids are assigned at
 * build time, so they are compared and passed around but never stored.
 */
package com.solrefen.android;

/** Ids of the app's layout resources, under the names the code uses. */
public final class LayoutIds {
    public static final int activation_wizard = R.layout.activation_wizard;
    public static final int base_window = R.layout.base_window;
    public static final int candidate_text = R.layout.candidate_text;
    public static final int candidates_container = R.layout.candidates_container;
    public static final int candidates_panel = R.layout.candidates_panel;
    public static final int dialog_color_picker = R.layout.dialog_color_picker;
    public static final int inputselectionrowwithlang = R.layout.inputselectionrowwithlang;
    public static final int language_list_item = R.layout.language_list_item;
    public static final int keyboard_dark = R.layout.keyboard_dark;
    public static final int keyboard_light = R.layout.keyboard_light;
    public static final int keyboard_2012 = R.layout.keyboard_2012;
    public static final int main_window = R.layout.main_window;
    public static final int help_dialog = R.layout.help_dialog;
    public static final int tablet_download = R.layout.tablet_download;
    /**
     * The left and right mini keyboards are separate layout files with separate ids. Adding
     * another side means adding both a resource file and a field here.
     */
    public static final int mini_keyboard_left = R.layout.mini_keyboard_left;
    public static final int mini_keyboard_right = R.layout.mini_keyboard_right;
    /**
     * Field names match the resource file names one to one, including settingsMain and
     * tabIndicator, where the camelCase is part of the file name itself.
     */
    public static final int settingsMain = R.layout.settingsMain;
    public static final int sliderpreferencelayout = R.layout.sliderpreferencelayout;
    public static final int splitKeyboardToolbar = R.layout.splitKeyboardToolbar;
    public static final int tabIndicator = R.layout.tabIndicator;
    public static final int tabsDialog = R.layout.tabsDialog;
    public static final int upgrade_dialog = R.layout.upgrade_dialog;
    public static final int volumepreferencelayout = R.layout.volumepreferencelayout;
    public static final int auto_text = R.layout.auto_text;
}
