package com.solrefen.android.settings.ui;

import android.view.View;

/** Opens the "Appearance and sound" tab of SettingsMain. */
final class AppearanceTabClickListener implements View.OnClickListener {
  final SettingsTabsDialog dialog;

  AppearanceTabClickListener(final SettingsTabsDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    dialog.openTab("Appearance and sound");
  }
}
