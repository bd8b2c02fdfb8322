/*
 * Android Handler bound to the main looper that turns message code 10 into a call to the wizard's
 * showReminderNotification, so a delayed reminder posted from onPause runs on the UI thread.
 */
package com.solrefen.android.ui.installation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ActivationHandler extends Handler {
    final ActivationWizard wizard;

    ActivationHandler(ActivationWizard wizard) {
        // Using the main looper makes handleMessage run on the UI thread whichever thread builds
        // the handler.
        super(Looper.getMainLooper());
        this.wizard = wizard;
    }

    @Override
    public final void handleMessage(Message inputMessage) {

        switch (inputMessage.what) {
            // Code 10 matches the what value that ActivationWizard posts and removes. Any other
            // code is ignored.
            case 10: {
                wizard.showReminderNotification(wizard);
                break;
            }
        }
    }
}
