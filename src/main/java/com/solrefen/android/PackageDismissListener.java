/*
 * Dismiss listener for the upgrade dialog opened from a Context; every dismissal, however it
 * happens, shuts down FeatureManager.
 */
package com.solrefen.android;

import android.content.Context;
import android.content.DialogInterface;

import com.solrefen.api.feature.FeatureManager;

final class PackageDismissListener implements DialogInterface.OnDismissListener {
	private final Context context;

	PackageDismissListener(final Context context) {
		this.context = context;
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		FeatureManager.shutdown();
	}
}
