/*
 * Handles the answer to a reset-prediction confirmation, and only the positive button acts. When
 * the license manager reports no license, the license service's data is reset. Either way, the
 * user then sees an OK dialog with the reset-prediction title and message.
 */
package com.solrefen.android.settings.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.solrefen.android.StringIds;
import com.solrefen.android.ui.DialogButton;
import com.solrefen.android.ui.DialogHelper;
import com.solrefen.api.service.LicenseService;
import com.solrefen.core.data.license.LicenseManager;

final class PredictionResetListener implements DialogInterface.OnClickListener {
  private final Context context;

  final PredictionSettings predictionSettings;

  PredictionResetListener(final PredictionSettings predictionSettings,
      final Context context) {
    this.predictionSettings = predictionSettings;
    this.context = context;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    if (which == DialogInterface.BUTTON_POSITIVE) {
      // A licensed install skips the reset call but still gets the same dialog below.
      if (!LicenseManager.getInstance().isLicensed()) {
        LicenseService.resetData();
      }
      DialogHelper.showDialog(context, null,
                              StringIds.resetPredictionTitle,
                              StringIds.resetPredictionMessage, DialogButton.Ok);
    }
  }
}
