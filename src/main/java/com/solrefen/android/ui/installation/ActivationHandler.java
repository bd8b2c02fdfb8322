package com.solrefen.android.ui.installation;

import android.os.Message;

import com.android.inputmethod.latin.bk;

/**
 * Handles only message 10, posting the wizard's reminder. Other message codes are ignored.
 */
final class ActivationHandler extends bk {
    final ActivationWizard wizard;

    ActivationHandler(ActivationWizard outerClass, ActivationWizard owner) {
        super(owner);
        wizard = outerClass;
    }

    @Override
    public final void handleMessage(Message inputMessage) {

        switch (inputMessage.what) {
            case 10: {
                ActivationWizard realOwner = (ActivationWizard) wizard;
                realOwner.showReminderNotification(realOwner);
                break;
            }
        }
    }
}
