/*
 * Close button handler for the expiry warning dialog: a click only dismisses the dialog, which
 * also fires any dismiss listener set on it.
 */
package com.solrefen.android.tablet.feature;

import android.view.View;

final class ExpiryWarningCloseListener implements View.OnClickListener {
	final ExpiryWarningDialog dialog;

	ExpiryWarningCloseListener(final ExpiryWarningDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View paramView) {
		dialog.dismiss();
	}
}
