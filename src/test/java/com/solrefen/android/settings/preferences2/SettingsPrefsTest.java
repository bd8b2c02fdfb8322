/*
 * Checks SettingsPrefs' static accessors against a fresh Robolectric application. The tests cover
 * defaults for unset keys, key heights kept per orientation, and which keys survive
 * clearPreferencesExceptKept. They also check how stored strings map to caps and hint modes, and
 * that TypingStatistics counters survive a save and a load. @Before releases and re-initializes
 * SettingsPrefs, so each test reads through an instance bound to its own application.
 */
package com.solrefen.android.settings.preferences2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.TypingStatistics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsPrefsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();

    @Before
    public void setUp() {
        // Releasing first drops whatever the previous test left bound, so init binds to this
        // test's application.
        SettingsPrefs.release();
        SettingsPrefs.init(app);
    }

    @Test
    public void unsetKeysReadTheirDefaults() {
        assertTrue(SettingsPrefs.isShowSuggestions());
        assertTrue(SettingsPrefs.isAutoSpace());
        // The top row factor defaults to 0.85, the 85 that the keyboard tests divide a stored 60
        // by.
        assertEquals(0.85, SettingsPrefs.getTopRowHeight(), 1e-9);
        assertEquals(0.5f, SettingsPrefs.getVolumePreference(), 1e-6f);
        assertEquals(0, SettingsPrefs.getVibrationLength());
        assertEquals(CapsMode.CAPS_MODE_AUTOMATIC, SettingsPrefs.getKeyCapsMode());
        assertEquals(HintsVisibility.AUTOMATIC, SettingsPrefs.getHintVisibility(res));
        assertEquals(ReadWordsMode.AUTOMATIC, SettingsPrefs.getReadWordsMode(res));
    }

    @Test
    public void keyHeightsAreKeptPerOrientation() {
        int portraitDefault = SettingsPrefs.getKeyHeight(app, Orientation.PORTRAIT, false);
        assertTrue(portraitDefault > 5);
        // The first argument picks the orientation: true writes landscape and leaves portrait at
        // its default.
        SettingsPrefs.setKeyHeight(true, 80);
        assertEquals(80, SettingsPrefs.getKeyHeight(app, Orientation.LANDSCAPE, false));
        assertEquals(portraitDefault, SettingsPrefs.getKeyHeight(app, Orientation.PORTRAIT, false));
        // The resize handle's value wins; one of 5 or less falls back to the plain key.
        SettingsPrefs.setKeyHeightValue(true, 3);
        assertEquals(80, SettingsPrefs.resolveKeyHeight(app, Orientation.LANDSCAPE));
        SettingsPrefs.setKeyHeightValue(true, 70);
        assertEquals(70, SettingsPrefs.resolveKeyHeight(app, Orientation.LANDSCAPE));
        // Without a keyboard running, a changed height still reaches the cached height.
        SettingsPrefs.setKeyHeight(false, 4);
        assertEquals(portraitDefault, GraphicKeyboardUtils.getKeyboardHeight(app));
    }

    @Test
    public void clearingKeepsOnlyTheKeptKeys() {
        // first_launched, pixeling_factor and UNIQUE_ID come back unchanged after clearing,
        // sound_on falls back to its default of true, and selected_languages is gone, reading
        // null.
        SettingsPrefs.setBoolean("first_launched", false);
        SettingsPrefs.setLong("pixeling_factor", 7);
        SettingsPrefs.setString("UNIQUE_ID", "u1");
        SettingsPrefs.setBoolean("sound_on", false);
        SettingsPrefs.setString("selected_languages", "fr");
        SettingsPrefs.clearPreferencesExceptKept();
        assertFalse(SettingsPrefs.isFirstLaunch());
        assertEquals(7, SettingsPrefs.getPixelingFactor());
        assertEquals("u1", SettingsPrefs.getString("UNIQUE_ID"));
        assertTrue(SettingsPrefs.isSoundOn());
        assertEquals(null, SettingsPrefs.getSelectedLanguages());
    }

    @Test
    public void capsAndHintModesFollowTheStoredValue() {
        SettingsPrefs.setString("key_caps_mode", "1");
        assertEquals(CapsMode.CAPS_MODE_ALLWAYS_UPPER, SettingsPrefs.getKeyCapsMode());
        SettingsPrefs.setString("key_caps_mode", "2");
        assertEquals(CapsMode.CAPS_MODE_ALLWAYS_LOWER, SettingsPrefs.getKeyCapsMode());
        // An unknown number such as 7 falls back to the automatic mode.
        SettingsPrefs.setString("key_caps_mode", "7");
        assertEquals(CapsMode.CAPS_MODE_AUTOMATIC, SettingsPrefs.getKeyCapsMode());
        SettingsPrefs.setString("key_hint_visibility", "always_show");
        assertEquals(HintsVisibility.ALWAYS_SHOW, SettingsPrefs.getHintVisibility(res));
        SettingsPrefs.setString("key_hint_visibility", "hide");
        assertEquals(HintsVisibility.ALWAYS_HIDE, SettingsPrefs.getHintVisibility(res));
    }

    @Test
    public void typingCountersSurviveSaveAndLoad() {
        // Loading first starts the counters from what is stored, empty in a fresh application, so
        // one recorded keystroke saved and reloaded reads 1.
        TypingStatistics.loadCounters(app);
        TypingStatistics.recordTyping();
        TypingStatistics.saveCounters(app);
        TypingStatistics.loadCounters(app);
        assertEquals(1, (int) (Integer) TypingStatistics.getCounters().get(StatisticsKey.USER_TYPED_CHARACTERS));
        // REDO_COUNT is never recorded here but still reads non-null after loading.
        assertNotEquals(null, TypingStatistics.getCounters().get(StatisticsKey.REDO_COUNT));
    }
}
