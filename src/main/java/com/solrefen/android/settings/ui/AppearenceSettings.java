/*
 * Shows the appearance settings screen, inflated from its XML resource.
 */
package com.solrefen.android.settings.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.solrefen.android.LayoutRes;
import com.solrefen.android.settings.preferences2.SettingsPrefs;

/** The "Appearance and sound" tab. The theme entry opens ThemeGallery. */
public class AppearenceSettings extends PreferenceActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // SettingsPrefs is initialised with this activity before the screen's preferences are
    // inflated.
    SettingsPrefs.init(this);
    addPreferencesFromResource(LayoutRes.appearance_settings);
  }
}
