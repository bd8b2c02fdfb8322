/*
 * Dismiss listener for the info dialog shown over a view; every dismissal, however the dialog
 * closes, shuts down FeatureManager.
 */
package com.solrefen.android;

import android.content.DialogInterface;
import android.view.View;

import com.solrefen.api.feature.FeatureManager;

final class ViewDismissListener implements DialogInterface.OnDismissListener {
	private final View view;

	ViewDismissListener(final View view) {
		this.view = view;
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		FeatureManager.shutdown();
	}
}
