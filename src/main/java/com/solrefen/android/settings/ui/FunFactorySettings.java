/*
 * Hooks its preferences to one click handler that acts on the preference key. reset_colors asks
 * for confirmation, clear_background_drawable drops the background image, and keys ending in
 * _typeface open a font list. Every other key opens a colour picker that writes through
 * SettingsPrefs. The background-image entry has its own listener, and a result with request code 1
 * arrives in onActivityResult, where the image is copied into app storage before its path is
 * saved. SettingsPrefs.init runs first because the handlers read and write through it.
 */
package com.solrefen.android.settings.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.solrefen.android.LayoutRes;
import com.solrefen.android.StringIds;
import com.solrefen.android.settings.preferences.ColorPickedListener;
import com.solrefen.android.settings.preferences.ColorPickerDialog;
import com.solrefen.android.settings.preferences2.SettingsPrefs;
import com.solrefen.android.ui.DialogButton;
import com.solrefen.android.ui.DialogHelper;
import com.solrefen.android.ui.TypefaceProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The "Fun Factory" tab: custom colours (each edited with ColorPickerDialog), fonts, key text size
 * and a background image from the image picker.
 */
public class FunFactorySettings extends PreferenceActivity implements Preference.OnPreferenceClickListener {

  /**
   * These are all the colour preferences: onCreate wires each one to the click handler and
   * resetColors removes each one. A new colour must be added here to get both.
   */
  static final String[] colorKeys = {"keyboard_background_color", "key_background_color", "modifier_key_background_color",
      "spacebar_background_color", "shift_on_background_color", "spacebar_correction_color", "switcher_background_color",
      "key_text_color", "key_hint_text_color", "switcher_key_hint_text_color", "candidate_normal_color",
      "candidate_recommended_color", "candidate_other_color"};

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SettingsPrefs.init(this);
    addPreferencesFromResource(LayoutRes.fun_factory_settings);
    for (String key : colorKeys) {
      // findPreference returns null for a key missing from the XML resource, so every key listed
      // here must exist there.
      findPreference(key).setOnPreferenceClickListener(this);
    }
    findPreference("key_text_typeface").setOnPreferenceClickListener(this);
    findPreference("key_hint_typeface").setOnPreferenceClickListener(this);
    findPreference("candidate_typeface").setOnPreferenceClickListener(this);
    findPreference("clear_background_drawable").setOnPreferenceClickListener(this);
    findPreference("reset_colors").setOnPreferenceClickListener(this);
    findPreference("keyboard_background_drawable").setOnPreferenceClickListener(new ImagePickerPreferenceListener(this));
  }

  public boolean onPreferenceClick(Preference preference) {
    final String key = preference.getKey();
    if ("reset_colors".equals(key)) {
      DialogHelper.showDialog(this, new FunFactoryResetListener(this), StringIds.funFactoryResetTitle,
          StringIds.funFactoryResetMessage, DialogButton.Yes_No);
    } else if ("clear_background_drawable".equals(key)) {
      SettingsPrefs.clearKeyboardBackgroundDrawable();
    } else if (key.endsWith("_typeface")) {
      TypefaceProvider.Fonts[] fonts = TypefaceProvider.Fonts.values();
      String[] names = new String[fonts.length];
      for (int i = 0; i < fonts.length; i++) {
        // The font enum names become the list entries, so the tapped index which is the chosen
        // font's ordinal.
        names[i] = fonts[i].name();
      }
      new AlertDialog.Builder(this).setTitle(preference.getTitle()).setItems(names, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          // key is final so that this later callback can tell which of the three font settings was
          // clicked; the else branch covers candidate_typeface.
          if ("key_text_typeface".equals(key)) {
            TypefaceProvider.setTextTypeface(which, FunFactorySettings.this);
          } else if ("key_hint_typeface".equals(key)) {
            TypefaceProvider.setHintTypeface(which, FunFactorySettings.this);
          } else {
            TypefaceProvider.setCandidateTypeface(which, FunFactorySettings.this);
          }
        }
      }).show();
    } else {
      // The colour is stored as it is picked, so the keyboard shows it at once; cancel stores the
      // starting colour again.
      ColorPickerDialog dialog = new ColorPickerDialog(this, (Integer) SettingsPrefs.getColorMap(getResources()).get(key));
      dialog.setLabel(preference.getTitle().toString());
      dialog.setListener(new ColorPickedListener() {
        public void onPickerUpdated(int color) {
          SettingsPrefs.setInt(key, color);
        }

        public void onColorPicked(int color, boolean cancelled) {
          SettingsPrefs.setInt(key, color);
        }
      });
      dialog.show();
    }
    return true;
  }

  /** Drops the custom colours, so every colour is its default again. */
  void resetColors() {
    // All removals go into one editor and are applied together in a single write.
    SharedPreferences.Editor editor = SettingsPrefs.getPreferences().edit();
    for (String key : colorKeys) {
      editor.remove(key);
    }
    SettingsPrefs.applyEditor(editor);
  }

  /** The picked image is copied into the app's files, whose path the keyboard loads. */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 1 with RESULT_OK and a content URI is handled; a cancelled pick leaves the
    // background as it was.
    if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
      // The file name is fixed, so each new image overwrites the previous copy.
      File file = new File(getFilesDir(), "keyboard_background");
      try {
        InputStream in = getContentResolver().openInputStream(data.getData());
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until read returns no more bytes.
        for (int n; (n = in.read(buffer)) > 0; ) {
          out.write(buffer, 0, n);
        }
        in.close();
        out.close();
        // The path is the same for every image: clearing it first lets the keyboard hear of the change.
        SettingsPrefs.clearKeyboardBackgroundDrawable();
        SettingsPrefs.setKeyboardBackgroundDrawable(file.getPath());
      } catch (IOException e) {
        // On a read or write error, the saved path is not touched and only a message is shown.
        Toast.makeText(this, StringIds.imageLoadFailed, Toast.LENGTH_LONG).show();
      }
    }
  }
}
