/*
 * Upgrade button handler for the expiry warning dialog. It ends the usage session with an event
 * named after the dialog class. It then opens the rating flow with the "EarlyMessage" tag and the
 * clicked view's window token, and finally dismisses the dialog.
 */
package com.solrefen.android.tablet.feature;

import android.view.View;

import com.solrefen.android.AppActions;
import com.solrefen.android.client.UsageReporter;

final class ExpiryWarningUpgradeListener implements View.OnClickListener {
  final ExpiryWarningDialog dialog;

  ExpiryWarningUpgradeListener(final ExpiryWarningDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View paramView)
  {
    UsageReporter.getInstance(
      this.dialog.getContext());
      UsageReporter.endSessionWithEvent(this.dialog.getContext(), ExpiryWarningDialog.class.getName());
    AppActions.openRatingOrDialog(this.dialog.getContext(), null, "EarlyMessage", false, paramView.getApplicationWindowToken());
    this.dialog.dismiss();
  }
}
