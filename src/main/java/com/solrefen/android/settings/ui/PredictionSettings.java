/*
 * Loads the preference screen from a resource and wires two of its entries by key: "auto_text"
 * gets a PredictionAutoTextListener, and "reset_prediction" opens a Yes/No confirmation whose
 * answer goes to a PredictionResetListener.
 */
package com.solrefen.android.settings.ui;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.solrefen.android.LayoutRes;
import com.solrefen.android.StringIds;
import com.solrefen.android.settings.preferences2.SettingsPrefs;
import com.solrefen.android.ui.DialogButton;
import com.solrefen.android.ui.DialogHelper;

/** The "Prediction and completion" tab. */
public class PredictionSettings extends PreferenceActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SettingsPrefs.init(this);
    addPreferencesFromResource(LayoutRes.prediction_settings);
    // findPreference gives null for a key missing from the resource, so renaming either key there
    // makes onCreate throw.
    findPreference("auto_text").setOnPreferenceClickListener(new PredictionAutoTextListener(this, this));
    findPreference("reset_prediction").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      public boolean onPreferenceClick(Preference preference) {
        DialogHelper.showDialog(PredictionSettings.this, new PredictionResetListener(PredictionSettings.this,
            PredictionSettings.this), StringIds.confirmTitle, StringIds.confirmMessage, DialogButton.Yes_No);
        // Returning false reports the click as not consumed by this listener.
        return false;
      }
    });
  }
}
