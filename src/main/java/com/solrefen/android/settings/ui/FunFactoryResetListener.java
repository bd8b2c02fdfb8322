package com.solrefen.android.settings.ui;

import android.content.DialogInterface;

import com.solrefen.android.settings.preferences2.SettingsPrefs;

final class FunFactoryResetListener implements DialogInterface.OnClickListener {

  final FunFactorySettings settings;

  FunFactoryResetListener(final FunFactorySettings settings) {
    this.settings = settings;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Only the positive button acts: it re-enables the notification dialog and then restores the
    // default colours.
    if (which == DialogInterface.BUTTON_POSITIVE) {
      SettingsPrefs.enableNotificationDialog();
      this.settings.resetColors();
    }
  }
}
