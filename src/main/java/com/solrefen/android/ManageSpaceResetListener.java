/*
 * On a preference click, clears every setting except the ones SettingsPrefs keeps, then reports it
 * in an OK dialog on the ManageSpace screen. No confirmation is asked first, and the click is
 * returned as handled.
 */
package com.solrefen.android;

import android.preference.Preference;

import com.solrefen.android.settings.preferences2.SettingsPrefs;
import com.solrefen.android.ui.DialogButton;
import com.solrefen.android.ui.DialogHelper;

final class ManageSpaceResetListener implements Preference.OnPreferenceClickListener {

    final ManageSpace manageSpace;

    ManageSpaceResetListener(ManageSpace manageSpace) {
        this.manageSpace = manageSpace;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsPrefs.clearPreferencesExceptKept();

        DialogHelper.showDialog(manageSpace, null, StringIds.resetTitle,
                StringIds.resetMessage,
                DialogButton.Ok);
        return true;
    }
}
