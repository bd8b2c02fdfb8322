/*
 * Opens the ManageSpace preference screen and calls its entries' click listeners directly. The
 * tests check the alert dialogs those clicks raise and what each confirmation does to stored data.
 * The prediction SDK is a process-wide singleton, so @Before clears it and each test decides
 * whether to initialize it. Tests that need prediction data learn a word and watch the SDK's
 * sdk_user_model preferences empty or stay full.
 */
package com.solrefen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;

import com.solrefen.android.settings.preferences2.SettingsPrefs;
import com.solrefen.api.AItypeSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ManageSpaceTest {
    private ManageSpace screen;

    @Before
    public void openScreen() {
        // the SDK lives as long as the process: each test starts it, or not, itself
        ReflectionHelpers.setStaticField(AItypeSdk.class, "instance", null);
        screen = Robolectric.buildActivity(ManageSpace.class).setup().get();
    }

    /**
     * Calls the entry's click listener directly and returns the newest alert dialog, which is the
     * one that click showed.
     */
    private AlertDialog click(String key) {
        Preference preference = screen.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void clearUserModelWhileInactiveOnlyExplains() {
        AlertDialog dialog = click("clear_user_model");
        assertEquals("Prediction inactive", title(dialog));
        // With the SDK left uninitialized the dialog only explains: its negative button is hidden.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void clearUserModelAsksAndYesForgetsLearnedWords() {
        Context app = RuntimeEnvironment.getApplication();
        AItypeSdk.initialize(app);
        // Learning a word writes to sdk_user_model, so that store being empty or not shows whether
        // the model was cleared.
        AItypeSdk.getPredictionEngine().learnWord("solrefen");
        SharedPreferences learned = app.getSharedPreferences("sdk_user_model", Context.MODE_PRIVATE);

        AlertDialog confirm = click("clear_user_model");
        assertEquals("Clear user model", title(confirm));
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the main looper's queued work, so whatever the button posted has happened before
        // the store is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(learned.getAll().isEmpty());

        confirm = click("clear_user_model");
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(learned.getAll().isEmpty());
        assertEquals("Cleared", title(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void clearAllResetsSettingsButKeepsTheTrialClock() {
        // pixeling_factor must survive the reset while enable_search is removed.
        SettingsPrefs.getPreferences().edit().putLong("pixeling_factor", 42).putBoolean("enable_search", true).commit();
        AlertDialog report = click("clear_all");
        assertEquals("Settings reset", title(report));
        assertEquals(42, SettingsPrefs.getPreferences().getLong("pixeling_factor", 0));
        assertFalse(SettingsPrefs.getPreferences().contains("enable_search"));
    }
}
