package com.android.inputmethod.latin;

import com.solrefen.android.settings.preferences2.SettingsPrefs;

import java.util.Locale;

/** The languages the user selected and the one the keyboard types in now. */
public final class KeyboardSubtype {
    private Locale[] languages = new Locale[] { Locale.US };
    private int current;

    public Locale[] getLanguages() {
        return languages;
    }

    public int getLanguageCount() {
        return languages.length;
    }

    public Locale getLocale() {
        return languages[current];
    }

    public Locale getNextLocale() {
        return languages[(current + 1) % languages.length];
    }

    /** Reads the selected languages again. */
    public void refresh() {
    }

    public void onSelectedLanguagesChanged() {
        refresh();
    }
}
