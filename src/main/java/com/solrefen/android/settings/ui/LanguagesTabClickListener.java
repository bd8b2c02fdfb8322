/*
 * Forwards each click, whatever view sent it, to the dialog given at construction, naming the tab
 * by its title.
 */
package com.solrefen.android.settings.ui;

import android.view.View;

/** Opens the "Languages" tab of SettingsMain. */
final class LanguagesTabClickListener implements View.OnClickListener {
  final SettingsTabsDialog dialog;

  LanguagesTabClickListener(final SettingsTabsDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    dialog.openTab("Languages");
  }
}
