/*
 * Acts on the Yes/No confirmation: on the positive button it resets license-service data unless a
 * license is held, then shows a cleared dialog on the same ManageSpace screen. Any other button
 * does nothing.
 */
package com.solrefen.android;

import android.content.DialogInterface;

import com.solrefen.android.ui.DialogButton;
import com.solrefen.android.ui.DialogHelper;
import com.solrefen.api.service.LicenseService;
import com.solrefen.core.data.license.LicenseManager;

final class ManageSpaceConfirmListener implements DialogInterface.OnClickListener {

    final ManageSpaceClickListener listener;

    ManageSpaceConfirmListener(ManageSpaceClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // A licensed install keeps its data, yet the cleared message is still shown.
            if (!LicenseManager.getInstance().isLicensed()) {
                LicenseService.resetData();
            }

            DialogHelper.showDialog(listener.manageSpace, null, StringIds.clearedTitle,
                    StringIds.clearedMessage,
                    DialogButton.Ok);
        }
    }
}
