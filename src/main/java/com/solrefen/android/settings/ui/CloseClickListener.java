/*
 * Click handler that cancels the SettingsTabsDialog it was built with when its view is clicked.
 */
package com.solrefen.android.settings.ui;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
  final SettingsTabsDialog dialog;

  CloseClickListener(final SettingsTabsDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    dialog.cancel();
  }
}
