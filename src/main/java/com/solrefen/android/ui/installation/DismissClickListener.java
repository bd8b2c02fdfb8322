/*
 * Dialog click listener that only dismisses the dialog it belongs to. The error dialog in
 * ActivationWizard uses it for its OK button.
 */
package com.solrefen.android.ui.installation;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    final ActivationWizard wizard;

    DismissClickListener(ActivationWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
