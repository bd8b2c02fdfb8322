package com.solrefen.android.settings.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.solrefen.android.settings.preferences.LanguagePreference;
import com.solrefen.android.settings.preferences2.SettingsPrefs;
import com.solrefen.android.ui.installation.HeaderItem;
import com.solrefen.android.ui.installation.LocaleItem;
import com.solrefen.android.ui.installation.LocaleListBuilder;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The Languages tab: one LanguagePreference row per language. The checked languages are saved as
 * selected_languages when the tab is left.
 */
public class AItypeInputLanguageSelection extends PreferenceActivity {

  /** Rows {language, country, display name}, lower case, naming a country other than its locale's. None are known. */
  public static final String[][] countryDisplayNames = {};

  private final Map<LanguagePreference, Locale> rows = new LinkedHashMap<LanguagePreference, Locale>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SettingsPrefs.init(this);
    PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
    for (Object o : new LocaleListBuilder(this).getLanguageItems()) {
      if (o instanceof HeaderItem) {
        PreferenceCategory header = new PreferenceCategory(this);
        header.setTitle(((HeaderItem) o).titleResId);
        screen.addPreference(header);
      } else {
        LanguagePreference row = new LanguagePreference(this, new LanguageEntry((LocaleItem) o));
        // Each row keeps its own view, so the list must not hand it another row's view.
        row.setRecycleEnabled(false);
        screen.addPreference(row);
        rows.put(row, ((LocaleItem) o).locale);
      }
    }
    setPreferenceScreen(screen);
  }

  @Override
  protected void onPause() {
    super.onPause();
    StringBuilder languages = new StringBuilder();
    for (Map.Entry<LanguagePreference, Locale> row : rows.entrySet()) {
      if (row.getKey().isChecked()) {
        languages.append(row.getValue().toString()).append(",");
      }
    }
    // With nothing checked, nothing is saved and the previous choice stays.
    if (languages.length() > 0) {
      SettingsPrefs.saveSelectedLanguages(this, languages.substring(0, languages.lastIndexOf(",")), false);
    }
  }

  /** The country shown beside the language: the table's name for it, else the locale's own. */
  public static String getLanguageLabel(LanguageEntry entry) {
    for (String[] row : countryDisplayNames) {
      if (row[0].equals(entry.locale.getLanguage().toLowerCase()) && row[1].equals(entry.locale.getCountry().toLowerCase())) {
        return row[2];
      }
    }
    return entry.locale.getDisplayCountry(entry.locale);
  }
}
