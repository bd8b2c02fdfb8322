/*
 * Tests TabletKeyboard built from R.xml.kbd_qwerty for Locale.US on a 1280 by 800 landscape
 * screen, with a fresh keyboard before each test. keys collects keys by their first code in the
 * keyboard's key order, and key takes the first of them. The tests cover the layout's rows and key
 * roles, hit-testing, shift and caps lock, popup keyboards, a scaled top row, the voice state,
 * docked split and the language key.
 */
package com.solrefen.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.inputmethodservice.Keyboard;

import com.android.inputmethod.latin.KeyboardSubtype;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class TabletKeyboardTest {
    private Context context;
    private TabletKeyboard keyboard;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        GraphicKeyboardUtils.initialize(context, context.getPackageName());
        // The layout must be initialised before the keyboard is built, for every test.
        keyboard = new TabletKeyboard(context, R.xml.kbd_qwerty, Locale.US, true, '\0');
    }

    /**
     * Keys are returned in getKeys order. Tests rely on that order when they take get(0) or
     * compare the first and second shift keys.
     */
    private List<AItypeKey> keys(TabletKeyboard kb, int code) {
        List<AItypeKey> found = new ArrayList<AItypeKey>();
        for (Object key : kb.getKeys()) {
            if (((AItypeKey) key).codes[0] == code) {
                found.add((AItypeKey) key);
            }
        }
        return found;
    }

    private AItypeKey key(int code) {
        return keys(keyboard, code).get(0);
    }

    @Test
    public void buildsTheTabletLayoutFromTheXmlWithItsKeyRoles() {
        // number row on top, then the letter rows, then the bottom row with the space bar
        assertTrue(key('1').y < key('q').y);
        assertTrue(key('q').y < key('a').y && key('a').y < key('z').y && key('z').y < key(' ').y);
        // delete ends the first letter row, enter the second, shift is at both ends of the third
        assertEquals(key('q').y, key(Keyboard.KEYCODE_DELETE).y);
        assertTrue(key(Keyboard.KEYCODE_DELETE).x > key('p').x);
        // Key code 10 is the newline character, the enter key, which sits on the 'a' row.
        assertEquals(key('a').y, key(10).y);
        List<AItypeKey> shifts = keys(keyboard, Keyboard.KEYCODE_SHIFT);
        assertEquals(2, shifts.size());
        assertTrue(shifts.get(0).x < key('z').x && shifts.get(1).x > key('.').x);
        assertEquals(key('z').y, key(',').y);
        // the rows fill the keyboard width and stack up to its height
        AItypeKey enter = key(10);
        // Enter ends its row, so its right edge, truncated to int, is the keyboard's minimum
        // width.
        assertEquals(keyboard.getMinWidth(), (int) (enter.x + enter.keyWidth));
        assertTrue(keyboard.getHeight() >= key(' ').y + key(' ').keyHeight);
        // Key -463's icon must be the docked-full mode icon.
        assertTrue(keyboard.isOptionKey(key(-103)));
        assertSame(KeyboardIcons.getIcon(KeyboardMode.DOCKED_FULL_KEYBOARD), key(-463).icon);
    }

    @Test
    public void findsTheKeyAtAPoint() {
        AItypeKey g = key('g');
        int x = g.x + (int) g.keyWidth / 2;
        int y = g.y + (int) g.keyHeight / 2;
        int found = -1;
        // getNearestKeys only narrows the candidates; isInside decides which key holds the point,
        // and the last match wins.
        for (int index : keyboard.getNearestKeys(x, y)) {
            if (((AItypeKey) keyboard.getKeys().get(index)).isInside(x, y)) {
                found = index;
            }
        }
        assertSame(g, keyboard.getKeys().get(found));
        assertFalse(key('h').isInside(x, y));
        // A hidden key is never hit, even at its own centre.
        g.isVisible = false;
        assertFalse(g.isInside(x, y));
    }

    @Test
    public void shiftChangesTheSwitcherKeysAndCapsLockKeepsThemUnshifted() {
        AItypeKey one = key('1');
        // setShifted returns true when the state changes. Shifted, the '1' key types '!' and shows
        // "1" as its hint.
        assertTrue(keyboard.setShifted(true));
        assertTrue(keyboard.isShifted());
        assertEquals('!', one.codes[0]);
        assertEquals("1", one.hintText);
        keyboard.setCapsLock(true);
        assertTrue(keyboard.isCapsLock());
        assertTrue(keys(keyboard, Keyboard.KEYCODE_SHIFT).get(1).on);
        // Caps lock puts the number key back to '1' while lighting the second shift key.
        assertEquals('1', one.codes[0]);
        // shift on again does not leave caps lock; shift off clears both
        assertFalse(keyboard.setShifted(true));
        assertTrue(keyboard.isCapsLock());
        assertTrue(keyboard.setShifted(false));
        assertFalse(keyboard.isShifted());
        assertFalse(keyboard.isCapsLock());
        assertFalse(keys(keyboard, Keyboard.KEYCODE_SHIFT).get(0).on);
    }

    @Test
    public void popupKeyboardsHoldThePopupCharactersOrThePopupLayout() {
        AItypeKey e = key('e');
        // This keyboard is built from the 'e' key's popup characters, and each of its keys takes
        // the 'e' key's width.
        TabletKeyboard chars = new TabletKeyboard(context, e.popupResId, e.popupCharacters, 0,
                e.keyHeight, e.keyWidth, Locale.US);
        List<Integer> codes = new ArrayList<Integer>();
        for (Object key : chars.getKeys()) {
            codes.add(((AItypeKey) key).codes[0]);
            assertEquals(e.keyWidth, ((AItypeKey) key).keyWidth, 0.01);
        }
        // the 3 is left out: the top row shows it
        assertEquals("[233, 232, 234, 235]", codes.toString());
        // Four keys of the 'e' key's width make the popup about four keys wide, within 5 pixels.
        assertEquals(4 * e.keyWidth, chars.getMinWidth(), 5);

        AItypeKey period = key('.');
        TabletKeyboard popup = new TabletKeyboard(context, period.popupResId, period.keyHeight,
                period.keyWidth, Locale.US);
        assertEquals(R.xml.popup_punctuation_tablet, period.popupResId);
        assertEquals('.', ((AItypeKey) popup.getKeys().get(0)).codes[0]);
        // The period's popup layout holds 10 keys, with the period itself first.
        assertEquals(10, popup.getKeys().size());
    }

    @Test
    public void aTallTopRowLeavesTheLetterRowsTheirOwnHeight() {
        keyboard.setTopRowScale(1.5);
        AItypeKey one = key('1'), q = key('q');
        assertEquals(1.5 * q.keyHeight, one.keyHeight, 1);
        // Each lower row starts one unscaled 'q' height plus the vertical gap below the row above
        // it, so only the top row grows.
        assertEquals(q.y + (int) q.keyHeight + keyboard.getVerticalGap(), key('a').y);
        assertEquals(key('a').y + (int) q.keyHeight + keyboard.getVerticalGap(), key('z').y);
    }

    @Test
    public void voiceAvailableButOffKeepsTheLabelOfAnAlphaKeyWithoutIcon() {
        keyboard.setVoiceState(false, true, 0);
        // With voice available but off, every mode-change key keeps its "?123" label.
        for (AItypeKey alpha : keys(keyboard, Keyboard.KEYCODE_MODE_CHANGE)) {
            assertEquals("?123", alpha.label);
        }
    }

    @Test
    public void dockedSplitSeparatesTheHalves() {
        keyboard.setKeyboardMode(KeyboardMode.DOCKED_SPLIT_KEYBOARD);
        assertTrue(keyboard.getSplitWidth() > 0);
        // each half has its own space bar next to the gap
        List<AItypeKey> spaces = keys(keyboard, ' ');
        assertEquals(2, spaces.size());
        AItypeKey left = spaces.get(0);
        // The gap between the left space bar's right edge and the right space bar is the split
        // width, within 2 pixels.
        assertEquals(keyboard.getSplitWidth(), spaces.get(1).x - (left.x + left.keyWidth), 2);
        assertTrue(key('t').x + key('t').keyWidth < key('y').x);
    }

    @Test
    public void languageKeyShowsTheSubtype() {
        // With a subtype built from null, the language key (-480) keeps its code and shows the
        // label "Eng".
        keyboard.setSubtype(new KeyboardSubtype(null), false, 0);
        assertEquals(-480, keys(keyboard, -480).get(0).codes[0]);
        assertEquals("Eng", keys(keyboard, -480).get(0).label);
        // the F1 key (-103) next to the space bar is set to type a comma
        assertTrue(keys(keyboard, -103).isEmpty());
        assertEquals(2, keys(keyboard, ',').size());
    }
}
