/*
 * Forwards each click, whatever view sent it, to the dialog given at construction, which opens the
 * tab named by this title.
 */
package com.solrefen.android.settings.ui;

import android.view.View;

/** Opens the "Prediction and completion" tab of SettingsMain. */
final class PredictionTabClickListener implements View.OnClickListener {
  final SettingsTabsDialog dialog;

  PredictionTabClickListener(final SettingsTabsDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    dialog.openTab("Prediction and completion");
  }
}
