package com.solrefen.android.ui.installation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handles only message 10, posting the wizard's reminder. Other message codes are ignored.
 */
final class ActivationHandler extends Handler {
    final ActivationWizard wizard;

    ActivationHandler(ActivationWizard outerClass, ActivationWizard owner) {
        super(Looper.getMainLooper());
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
