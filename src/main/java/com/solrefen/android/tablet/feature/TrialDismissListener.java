/*
 * Runs when a trial dialog is dismissed. It first asks the trial feature to schedule its next
 * reminder, then shuts down the feature manager.
 */
package com.solrefen.android.tablet.feature;

import android.content.Context;
import android.content.DialogInterface;

final class TrialDismissListener implements DialogInterface.OnDismissListener {
	final TrialExpiryFeature feature;
	private final Context context;

	TrialDismissListener(final TrialExpiryFeature paramTrialExpiryFeature,
			final Context paramContext) {
		this.feature = paramTrialExpiryFeature;
		this.context = paramContext;
	}

	@Override
	public final void onDismiss(DialogInterface paramDialogInterface) {
		// Rescheduling here keeps the dialog from reappearing on later checks until the new
		// reminder time.
		this.feature.scheduleReminder();
		this.context.getPackageName();
		FeatureManager.shutdown();
	}
}
