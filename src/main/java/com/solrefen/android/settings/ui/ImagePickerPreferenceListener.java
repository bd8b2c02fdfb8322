/*
 * Opens the system chooser for picking an image when a preference is clicked, started from the
 * settings activity with request code 1 so the result comes back to that activity. If starting it
 * throws any exception, a non-cancelable alert with a single OK button reports the error instead.
 */
package com.solrefen.android.settings.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;

import com.solrefen.android.DrawableIds;
import com.solrefen.android.StringIds;

final class ImagePickerPreferenceListener implements Preference.OnPreferenceClickListener {

  final FunFactorySettings settings;

  ImagePickerPreferenceListener(final FunFactorySettings settings) {
    this.settings = settings;
  }

  @Override
  public final boolean onPreferenceClick(Preference preference) {
    Intent intent = new Intent();
    intent.setType("image/*");
    intent.setAction(Intent.ACTION_GET_CONTENT);
    try {
      settings.
          startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
    } catch (Exception e) {
      AlertDialog.Builder ab = new AlertDialog.Builder(settings);
      ab.setCancelable(false);
      ab.setIcon(DrawableIds.alertIcon);
      ab.setMessage(StringIds.pickerErrorMessage);
      ab.setTitle(StringIds.pickerErrorTitle);
      ab.setPositiveButton(StringIds.okLabel, null);
      final AlertDialog alert = ab.create();
      alert.show();
    }
    // Returning false leaves the click unconsumed, so the preference's own click handling still
    // runs afterwards.
    return false;
  }
}
