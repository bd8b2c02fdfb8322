/*
 * On a preference click, shows an OK dialog when the SDK reports auto-text as unsupported, and
 * otherwise starts the auto-text activity from the prediction settings activity. The given context
 * is used for the dialog, while the settings activity serves as both the intent's package context
 * and the starter.
 */
package com.solrefen.android.settings.ui;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

import com.solrefen.android.StringIds;
import com.solrefen.android.ui.DialogButton;
import com.solrefen.android.ui.DialogHelper;
import com.solrefen.api.AItypeSdk;

final class PredictionAutoTextListener implements Preference.OnPreferenceClickListener {
  private final Context context;

  final PredictionSettings predictionSettings;

  PredictionAutoTextListener(final PredictionSettings predictionSettings,
      final Context context) {
    this.predictionSettings = predictionSettings;
    this.context = context;
  }

  @Override
  public final boolean onPreferenceClick(Preference preference) {
    if (!AItypeSdk.isAutoTextSupported()) {
      DialogHelper.
          showDialog(context, null,
                     StringIds.autoTextTitle, StringIds.autoTextMessage,
                     DialogButton.Ok);
    } else {
      Intent intent = new Intent();
      intent.setClass(this.predictionSettings, AutoTextActivity.class);
      this.predictionSettings.startActivity(intent);
    }
    // Returning false does not consume the click, so the preference's default click handling still
    // follows.
    return false;
  }
}
