/*
 * Tests PanelLayout, a floating panel's geometry, built for a side (LEFT, RIGHT or FULL) from the
 * current screen configuration. Sizes come out as fixed fractions of the screen. setPosition keeps
 * the panel inside the screen, save stores the place, and refresh reloads the place for whatever
 * orientation the qualifiers now set, so each orientation keeps its own place.
 */
package com.solrefen.tablet;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.settings.preferences2.SettingsPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A floating panel's sizes per orientation, its bounds on the screen and its saved place. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PanelLayoutTest {
    private Context context;

    /**
     * Both SettingsPrefs and GraphicKeyboardUtils are initialised before each test, ahead of any
     * PanelLayout being built.
     */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SettingsPrefs.init(context);
        GraphicKeyboardUtils.initialize(context, context.getPackageName());
    }

    @Test
    public void sizesAndScalesFollowTheSideAndOrientation() {
        PanelLayout left = new PanelLayout(context, PanelPosition.LEFT);
        PanelLayout full = new PanelLayout(context, PanelPosition.FULL);
        // In landscape a side panel is 20% of the 1280 width, which is 256, and at most 40%, which
        // is 512. Its height of 560 is 70% of 800.
        assertEquals(256, left.getPanelWidth());
        assertEquals(512, left.getMaxPanelWidth());
        assertEquals(560, left.getPanelHeight());
        assertEquals(1.2, left.getKeyScale(), 0);
        // A full panel is 35% of the width, 448, and at most 80%, 1024.
        assertEquals(448, full.getPanelWidth());
        assertEquals(1024, full.getMaxPanelWidth());
        assertEquals(0.4, full.getKeyScale(), 0);
        // a new panel starts at the bottom: on the left edge, or on the right edge for the others
        assertEquals(0, left.getPositionX());
        assertEquals(1280, full.getPositionX());
        assertEquals(0, full.getBottomOffset());

        RuntimeEnvironment.setQualifiers("w800dp-h1280dp-port");
        left = new PanelLayout(context, PanelPosition.LEFT);
        full = new PanelLayout(context, PanelPosition.FULL);
        // Portrait uses the same fractions of the new 800 by 1280 screen: 20% of 800 is 160, 70%
        // of 1280 is 896, and 80% of 800 is 640.
        assertEquals(160, left.getPanelWidth());
        assertEquals(896, left.getPanelHeight());
        assertEquals(1.0, left.getKeyScale(), 0);
        assertEquals(640, full.getMaxPanelWidth());
        assertEquals(0.6, full.getKeyScale(), 0);
    }

    @Test
    public void positionStaysOnTheScreenAndIsSavedPerOrientation() {
        PanelLayout right = new PanelLayout(context, PanelPosition.RIGHT);
        // Clamped so the 400 by 300 panel fits: x 1300 becomes 1280 - 400 = 880, and y 700 becomes
        // 800 - 300 = 500.
        right.setPosition(1300, 700, 400, 300);
        assertEquals(880, right.getPositionX());
        assertEquals(500, right.getPositionY());
        // Negative coordinates clamp to 0.
        right.setPosition(-20, -20, 400, 300);
        assertEquals(0, right.getPositionX());
        assertEquals(0, right.getPositionY());
        right.setPosition(300, 200, 400, 300);
        right.save();
        // The saved string begins with the x and y just set, comma-separated.
        assertEquals("300,200,53,1.2", SettingsPrefs.getString("right_d_L"));

        // portrait keeps its own place; landscape's comes back with landscape
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp-port");
        // Portrait has no saved place, so the right panel starts at the right edge, 800.
        right.refresh();
        assertEquals(800, right.getPositionX());
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land");
        // Back in landscape, refresh reads the saved 300,200 again.
        right.refresh();
        assertEquals(300, right.getPositionX());
        assertEquals(200, right.getPositionY());
    }
}
