/*
 * Settings screen inflated from the manage_space preference resource, with one click listener for
 * clearing the user model and another for clearing everything.
 */
package com.solrefen.android;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.solrefen.android.settings.preferences2.SettingsPrefs;

public class ManageSpace extends PreferenceActivity {

    private static final CharSequence userModelKey = "clear_user_model";
    private static final CharSequence clearAllKey = "clear_all";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsPrefs.init(this);
        addPreferencesFromResource(LayoutRes.manage_space);
        // findPreference returns null when a key is missing from manage_space, so both keys must
        // match that resource.
        findPreference(userModelKey).setOnPreferenceClickListener(new ManageSpaceClickListener(this));
        findPreference(clearAllKey).setOnPreferenceClickListener(new ManageSpaceResetListener(this));
    }

}
