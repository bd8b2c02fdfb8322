/*
 * Closes the inactive-status notice when its positive OK button is pressed; other buttons are
 * ignored.
 */
package com.solrefen.android;

import android.content.DialogInterface;

final class ManageSpaceDismissListener implements DialogInterface.OnClickListener {

    final ManageSpaceClickListener listener;

    ManageSpaceDismissListener(ManageSpaceClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {

            dialog.dismiss();
        }
    }
}
