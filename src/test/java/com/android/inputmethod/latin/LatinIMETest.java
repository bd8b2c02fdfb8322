/*
 * Drives the keyboard service end to end under Robolectric through ImeHost. Each host puts an
 * editor with the given input type and IME action on screen and starts the keyboard on it. The
 * host then taps keys by code, types strings key by key and reads the editor's text back. Settings
 * go into the default SharedPreferences in one of two ways. Written before a host is built, they
 * test the state a keyboard starts with; committed while it runs, they test that the change
 * reaches the live keyboard. Long presses and slides are timed with ImeHost.idle between touch
 * events, and popup positions are read from the keyboard view by reflection.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.solrefen.android.ViewIds;
import com.solrefen.android.settings.ui.SettingsMain;
import com.solrefen.android.settings.ui.SettingsTabsDialog;
import com.solrefen.tablet.AItypeKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A 1280x800 dp landscape screen at mdpi, where one dp is one pixel, so the 1280 limit checked for
 * popup keys is the screen's width in pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class LatinIMETest {
    /**
     * A plain text editor that takes several lines; with no IME action set, enter types a new line
     * into it instead of performing an action.
     */
    private static final int MULTI_LINE = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;

    /**
     * The store the tests write settings into; the tests below show the running keyboard picks up
     * commits made to it.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void tappedKeysTypeIntoTheEditorAndDeleteRemovesOne() {
        ImeHost host = new ImeHost(MULTI_LINE, 0);
        host.type("Hello, World 12\n");
        assertEquals("Hello, World 12\n", host.text());
        // The first delete removes the trailing new line and the second removes the 2, leaving
        // Hello, World 1.
        host.tap(Keyboard.KEYCODE_DELETE);
        host.tap(Keyboard.KEYCODE_DELETE);
        assertEquals("Hello, World 1", host.text());
        // the session is reported through the analytics stand-in
        assertTrue(ShadowLog.getLogsForTag("Flurry").stream().anyMatch(l -> l.msg.startsWith("timed event start Keyboard in use")));
    }

    @Test
    public void shiftTypesOneCapitalThenLocksThenTurnsOff() {
        ImeHost host = new ImeHost(MULTI_LINE, 0);
        // One shift tap capitalises only the next letter (A, then b); two taps in a row lock it
        // (C, D); one more tap turns it off (e), giving AbCDe.
        host.tap(Keyboard.KEYCODE_SHIFT);
        host.tap('a');
        host.tap('b');
        host.tap(Keyboard.KEYCODE_SHIFT);
        host.tap(Keyboard.KEYCODE_SHIFT);
        host.tap('c');
        host.tap('d');
        host.tap(Keyboard.KEYCODE_SHIFT);
        host.tap('e');
        assertEquals("AbCDe", host.text());
    }

    @Test
    public void enterPerformsTheEditorsActionAndShowsIt() {
        // With IME_ACTION_SEND on a single-line editor the enter key is labelled with the action,
        // and pressing it calls the editor's action listener instead of typing a new line.
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_SEND);
        final List<Integer> actions = new ArrayList<Integer>();
        // Records each action code the editor reports, so the assertion below proves enter fired
        // SEND exactly once.
        host.editor.setOnEditorActionListener((v, action, event) -> actions.add(action));
        assertEquals("Send", host.key('\n').label.toString());
        host.type("hi\n");
        assertEquals("hi", host.text());
        assertEquals("[" + EditorInfo.IME_ACTION_SEND + "]", actions.toString());
        // an editor without an action gets a new line
        host = new ImeHost(MULTI_LINE, 0);
        assertNull(host.key('\n').label);
        host.type("\n");
        assertEquals("\n", host.text());
    }

    @Test
    public void autoCapitalisationFollowsTheEditorAndTheSetting() {
        // CAP_SENTENCES capitalises the first letter of the field and the one after a full stop
        // and a space, as Hi. Y shows.
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, 0);
        host.type("hi. ");
        host.tap('y');
        assertEquals("Hi. Y", host.text());
        // Turning auto_cap off while the host runs takes effect at once: the letter after the next
        // full stop stays lower case.
        prefs().edit().putBoolean("auto_cap", false).commit();
        host.type(". ");
        host.tap('n');
        assertEquals("Hi. Y. n", host.text());
    }

    @Test
    public void languageKeyAndSpaceSwipeCycleTheSelectedLanguages() {
        // With three languages selected the keyboard starts on the first, de_DE, and the -104
        // key's label shows it as Deu.
        prefs().edit().putString("selected_languages", "de_DE,en_US,fr_FR").commit();
        ImeHost host = new ImeHost(MULTI_LINE, 0);
        assertEquals(Locale.GERMANY, host.keyboardView().getKeyboard().getLocale());
        assertEquals("Deu", host.key(-104).label.toString());
        // Tapping -104 moves one step forward in the list, from de_DE to en_US.
        host.tap(-104);
        assertEquals(Locale.US, host.keyboardView().getKeyboard().getLocale());
        // Each -105 sent straight to onKey takes one step; two of them from en_US end on fr_FR,
        // which fits stepping back through the list and wrapping round: en_US, de_DE, fr_FR.
        host.ime.onKey(-105, null, 0, 0);
        host.ime.onKey(-105, null, 0, 0);
        assertEquals(Locale.FRANCE, host.keyboardView().getKeyboard().getLocale());
        // the choice is kept for the next start
        assertEquals(Locale.FRANCE, new ImeHost(MULTI_LINE, 0).keyboardView().getKeyboard().getLocale());
    }

    @Test
    public void changedSettingsReachTheRunningKeyboard() {
        // The defaults are asserted first so each check after the single commit proves the live
        // keyboard changed rather than starting that way.
        ImeHost host = new ImeHost(MULTI_LINE, 0);
        assertTrue(host.keyboardView().previewEnabled);
        // The candidate view's parent is the container whose visibility follows show_suggestions,
        // per the assertions below.
        View strip = (View) host.ime.getKeyboardHost().getCandidateView().getParent();
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertFalse(host.ime.onEvaluateFullscreenMode());
        prefs().edit().putBoolean("popup_on", false).putBoolean("show_suggestions", false)
                .putBoolean("allways_fullscreen", true).putBoolean("revese_rtl_prediction", true).commit();
        assertFalse(host.keyboardView().previewEnabled);
        // rtl is a private field of the candidate view, read by reflection; it follows the
        // revese_rtl_prediction key.
        assertTrue((Boolean) ReflectionHelpers.getField(host.ime.getKeyboardHost().getCandidateView(), "rtl"));
        assertEquals(View.GONE, strip.getVisibility());
        assertTrue(host.ime.onEvaluateFullscreenMode());
        // a new theme gives a new keyboard view, still typing
        LatinKeyboardBaseView before = host.keyboardView();
        prefs().edit().putString("pref_keyboard_layout_20100902", "1").commit();
        assertTrue(before != host.keyboardView());
        // so does a Fun Factory colour
        prefs().edit().putBoolean("custom_all_layouts", true).putInt("key_background_color", 0xFF807300).commit();
        assertEquals(0xFF807300, (int) ReflectionHelpers.getField(host.keyboardView(), "keyBackgroundColor"));
        host.type("ok");
        assertEquals("ok", host.text());
    }

    @Test
    public void topRowSettingsHideShowAndResizeTheNumberRow() {
        ImeHost host = new ImeHost(MULTI_LINE, 0);
        // The 1 key belongs to the top number row, so its isVisible flag shows whether
        // show_top_row hides the row.
        assertTrue(host.key('1').isVisible);
        prefs().edit().putBoolean("show_top_row", false).commit();
        assertFalse(host.key('1').isVisible);
        // a keyboard started with the setting off starts without the row
        host = new ImeHost(MULTI_LINE, 0);
        assertFalse(host.key('1').isVisible);
        prefs().edit().putBoolean("show_top_row", true).commit();
        assertTrue(host.key('1').isVisible);
        // The top row's default factor is 0.85, so a stored 60 scales the row by 60/85; for
        // example a 40 px key would become about 28.2 px, checked to within 1 px.
        float height = host.key('1').keyHeight;
        prefs().edit().putInt("top_row_height", 60).commit();
        assertEquals(height * 60 / 85, host.key('1').keyHeight, 1);
        // the keyboard built again keeps it
        host.tap(Keyboard.KEYCODE_MODE_CHANGE);
        host.tap(Keyboard.KEYCODE_MODE_CHANGE);
        assertEquals(height * 60 / 85, host.key('1').keyHeight, 1);
    }

    @Test
    public void actionsKeyboardUndoesAndRedoes() {
        ImeHost host = new ImeHost(MULTI_LINE, 0);
        // Undo takes back the last word with its space, leaving one, and redo restores it.
        host.type("one two ");
        // The actions keyboard is reached from the symbols keyboard, so the mode change comes
        // before KEYCODE_ACTIONS.
        host.tap(Keyboard.KEYCODE_MODE_CHANGE);
        host.tap(LatinIME.KEYCODE_ACTIONS);
        host.tap(LatinIME.KEYCODE_UNDO);
        assertEquals("one ", host.text());
        host.tap(LatinIME.KEYCODE_REDO);
        assertEquals("one two ", host.text());
    }

    @Test
    public void holdingTheActionsKeyOpensTheSettingsDialogAndItsTabs() {
        ImeHost host = new ImeHost(MULTI_LINE, 0);
        host.tap(Keyboard.KEYCODE_MODE_CHANGE);
        AItypeKey actions = host.key(LatinIME.KEYCODE_ACTIONS);
        // A down, 1000 ms of the host's time and an up make a long press on the actions key, which
        // opens SettingsTabsDialog.
        host.touch(MotionEvent.ACTION_DOWN, actions);
        ImeHost.idle(1000);
        host.touch(MotionEvent.ACTION_UP, actions);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SettingsTabsDialog && dialog.isShowing());
        dialog.findViewById(ViewIds.appearanceButton).performClick();
        // The tab button starts SettingsMain and passes the tab's title in the select_tab extra.
        Intent tab = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingsMain.class.getName(), tab.getComponent().getClassName());
        assertEquals("Appearance and sound", tab.getStringExtra("select_tab"));
    }

    @Test
    public void keysSoundAndVibrateAsSet() {
        // vibration_length is stored as a string of milliseconds; 30 here comes back as a 30 ms
        // vibration.
        prefs().edit().putBoolean("sound_on", true).putString("vibration_length", "30").commit();
        ImeHost host = new ImeHost(MULTI_LINE, 0);
        host.tap(' ');
        LatinKeyboardBaseView view = host.keyboardView();
        // The space key plays the spacebar's own sound resource through the feedback manager's
        // SoundPool.
        assertTrue(shadowOf(host.ime.getFeedbackManager().soundPool).wasResourcePlayed(view.getSpacebarKeySoundRes()));
        Vibrator vibrator = (Vibrator) host.ime.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(30, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void koreanKeysComposeSyllables() {
        // Only Korean is selected, so the keyboard starts on it; each tap sends a Latin letter
        // code, and this keyboard composes them into Hangul syllables: six taps give two.
        prefs().edit().putString("selected_languages", "ko_KR").commit();
        ImeHost host = new ImeHost(MULTI_LINE, 0);
        for (char c : "gksrmf".toCharArray()) {
            host.tap(c);
        }
        assertEquals("한글", host.text());
        // the syllable being composed stays when the symbols are shown; back on the letters composing starts afresh
        for (char c : "gks".toCharArray()) {
            host.tap(c);
        }
        host.tap(Keyboard.KEYCODE_MODE_CHANGE);
        host.tap('!');
        host.tap(Keyboard.KEYCODE_MODE_CHANGE);
        for (char c : "rmf".toCharArray()) {
            host.tap(c);
        }
        assertEquals("한글한!글", host.text());
    }

    @Test
    public void koreanDigitsAndEnterFollowTheSyllable() {
        prefs().edit().putString("selected_languages", "ko_KR").commit();
        ImeHost host = new ImeHost(MULTI_LINE, 0);
        // the editor's window has the focus, as on a device, so the key events of digits and enter reach it
        ((ShadowViewRootImpl) Shadow.extract(host.editor.getViewRootImpl())).callWindowFocusChanged(true);
        // Digits and enter end the current syllable: the 1 follows the first syllable, the new
        // line follows the second, and the last three taps compose again after it.
        host.type("gks1rmf\ngks");
        assertEquals("한1글\n한", host.text());
    }

    /** Holds the key until its popup opens, slides to the popup's key in a quarter of a second and lets go. */
    private static AItypeKey pickFromPopup(ImeHost host, AItypeKey key, int index) {
        host.touch(MotionEvent.ACTION_DOWN, key);
        ImeHost.idle(1000);
        LatinKeyboardBaseView view = host.keyboardView();
        // The popup's keys come from the mini keyboard view that the long press opened; index
        // picks one in list order.
        AItypeKey pick = (AItypeKey) view.miniKeyboardView.getKeyboard().getKeys().get(index);
        // The target is the picked key's centre in the main keyboard view's coordinates: its
        // position plus half its size, plus the popup's padding and the private offsets
        // miniOffsetX and miniOffsetY that place the popup.
        float x = pick.x + pick.keyWidth / 2 + view.miniKeyboardView.getPaddingLeft()
                + (Integer) ReflectionHelpers.getField(view, "miniOffsetX");
        float y = pick.y + pick.keyHeight / 2 + view.miniKeyboardView.getPaddingTop()
                + (Integer) ReflectionHelpers.getField(view, "miniOffsetY");
        float fromX = key.x + key.keyWidth / 2, fromY = key.y + key.keyHeight / 2;
        // Five moves 50 ms apart, each a fifth of the way, make a 250 ms slide; for example a 100
        // px gap is crossed 20 px per move, and the fifth move lands exactly on the target.
        for (int step = 1; step <= 5; step++) {
            ImeHost.idle(50);
            host.touch(MotionEvent.ACTION_MOVE, fromX + (x - fromX) * step / 5, fromY + (y - fromY) * step / 5);
        }
        host.touch(MotionEvent.ACTION_UP, x, y);
        return pick;
    }

    @Test
    public void aSlideAtFingerSpeedOverAPopupTypesThePick() {
        ImeHost host = new ImeHost(MULTI_LINE, 0);
        // Only the picked label is typed, so holding the o key typed nothing of its own.
        AItypeKey pick = pickFromPopup(host, host.key('o'), 1);
        assertEquals(pick.label.toString(), host.text());
        // Letting go closes the popup, and a later tap types normally after the pick.
        assertNull(host.keyboardView().miniKeyboardView);
        host.tap('k');
        assertEquals(pick.label + "k", host.text());
    }

    @Test
    public void smileyKeysTypeTheirTextAndEntersSmileysAreAllOnScreen() {
        ImeHost host = new ImeHost(MULTI_LINE, 0);
        host.tap(-3); // with no emoji add-on the emoji key is a smiley
        assertEquals(":-)", host.text());
        // The enter key's long press opens a popup of smileys; each of the first eight is picked
        // in turn and must type its text, not its label.
        AItypeKey enter = host.key('\n');
        StringBuilder typed = new StringBuilder(host.text());
        for (int i = 0; i < 8; i++) {
            AItypeKey smiley = pickFromPopup(host, enter, i);
            int[] at = new int[2];
            host.keyboardView().getLocationOnScreen(at);
            // The popup key's left edge on screen: the keyboard view's screen position plus the
            // key's x in the popup plus the popup's offset; both edges must lie within the 1280 px
            // width.
            float left = at[0] + smiley.x + (Integer) ReflectionHelpers.getField(host.keyboardView(), "miniOffsetX");
            assertTrue(smiley.label + " at " + left, left >= 0 && left + smiley.keyWidth <= 1280);
            assertEquals(typed.append(smiley.text).toString(), host.text());
        }
    }
}
