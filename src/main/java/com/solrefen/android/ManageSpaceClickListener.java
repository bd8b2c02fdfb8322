/*
 * Handles a click on a ManageSpace preference. When the API status is active, it asks a Yes/No
 * confirmation that ManageSpaceConfirmListener handles; otherwise it shows an OK notice that
 * ManageSpaceDismissListener closes. Returning true marks the click as consumed.
 */
package com.solrefen.android;

import android.preference.Preference;

import com.solrefen.android.ui.DialogButton;
import com.solrefen.android.ui.DialogHelper;

final class ManageSpaceClickListener implements
        Preference.OnPreferenceClickListener {

    /**
     * Hosts the dialogs; the confirm listener reaches the screen through this field.
     */
    final ManageSpace manageSpace;

    ManageSpaceClickListener(ManageSpace manageSpace) {
        this.manageSpace = manageSpace;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        if (com.solrefen.api.ApiStatus.isActive()) {
            DialogHelper.showDialog(manageSpace,
                    new ManageSpaceConfirmListener(this),
                    StringIds.confirmTitle, StringIds.confirmMessage,
                    DialogButton.Yes_No);
        } else {

            DialogHelper.showDialog(manageSpace,
                    new ManageSpaceDismissListener(this),
                    StringIds.inactiveTitle, StringIds.inactiveMessage, DialogButton.Ok);
        }
        return true;
    }
}
