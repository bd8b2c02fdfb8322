package com.android.inputmethod.latin;

import android.text.TextUtils;

import com.solrefen.android.settings.preferences2.SettingsPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The languages the user selected (selected_languages, for example "en_US,fr") and the one the
 * keyboard types in now (input_language). With nothing selected the keyboard types English.
 */
public final class KeyboardSubtype {
    private final LatinIME ime;
    private Locale[] languages = new Locale[] { Locale.US };
    private int current;

    public KeyboardSubtype(LatinIME ime) {
        this.ime = ime;
    }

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

    /** Makes the next (or, backwards, the previous) selected language the current one. */
    void switchLanguage(boolean forward) {
        current = (current + (forward ? 1 : languages.length - 1)) % languages.length;
        SettingsPrefs.setInputLanguage(getLocale().toString());
    }

    /** Reads the selected languages again; the current one stays when it is still selected. */
    public void refresh() {
        List<Locale> selected = new ArrayList<Locale>();
        String list = SettingsPrefs.getSelectedLanguages();
        if (!TextUtils.isEmpty(list)) {
            for (String name : list.split(",")) {
                selected.add(localeOf(name));
            }
        }
        if (selected.isEmpty()) {
            selected.add(Locale.US);
        }
        languages = selected.toArray(new Locale[selected.size()]);
        current = Math.max(0, selected.indexOf(localeOf(SettingsPrefs.getInputLanguage())));
    }

    public void onSelectedLanguagesChanged() {
        refresh();
        ime.reloadKeyboardLayout();
    }

    private static Locale localeOf(String name) {
        if (name == null) {
            return null;
        }
        String[] parts = name.split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }
}
