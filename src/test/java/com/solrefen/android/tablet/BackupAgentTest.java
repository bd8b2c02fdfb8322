/*
 * Builds the backup agent through Robolectric and reads private framework fields by reflection to
 * check that its helper under the key "shared_pref" backs up exactly one preferences file, named
 * after the package.
 */
package com.solrefen.android.tablet;

import static org.junit.Assert.assertEquals;

import android.app.backup.BackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BackupAgentTest {
    @Test
    public void backsUpThePreferences() {
        AitypeBackupAgent agent = Robolectric.buildBackupAgent(AitypeBackupAgent.class).create().get();
        // mHelpers and mPrefGroups are private framework fields, so this test depends on their
        // names in the Android version Robolectric runs.
        Map<String, BackupHelper> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
        SharedPreferencesBackupHelper prefs = (SharedPreferencesBackupHelper) helpers.get("shared_pref");
        String[] files = ReflectionHelpers.getField(prefs, "mPrefGroups");
        assertEquals(Arrays.asList("com.solrefen.android.tablet_preferences"), Arrays.asList(files));
    }
}
