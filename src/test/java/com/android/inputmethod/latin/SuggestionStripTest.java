/*
 * Types into an editor through ImeHost and works the candidate strip as a finger would. The tests
 * check that a tapped suggestion is committed, that space commits an auto-correction only when it
 * is on, and that a picked new word is offered until it is forgotten. touchSuggestion finds a
 * word's cell from the strip's cached positions and widths. The strip's draw and the host's idle
 * calls let the press and the commit complete.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;

import com.solrefen.api.service.LicenseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The suggestion strip's jobs, typing into an editor with the keyboard as Android starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SuggestionStripTest {
    private static final int MULTI_LINE = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;

    private static CandidateView strip(ImeHost host) {
        return host.ime.getKeyboardHost().getCandidateView();
    }

    /** A finger on the strip's cell of the word, held for a long press or not; a press is resolved when the strip draws. */
    private static void touchSuggestion(ImeHost host, String word, boolean hold) {
        CandidateView strip = strip(host);
        // The word's place in the suggestion list indexes the position and width caches alike.
        int index = strip.getSuggestions().indexOf(word);
        assertTrue(word + " in " + strip.getSuggestions(), index >= 0);
        // The cell's centre in view coordinates; for example a cell at 300 px, 120 px wide, with
        // the strip scrolled 100 px, is touched at 260.
        float x = strip.positionCache[index] + strip.widthCache[index] / 2f - strip.getScrollX();
        long now = SystemClock.uptimeMillis();
        strip.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, strip.getHeight() / 2f, 0));
        strip.onDraw(null);
        // 1000 ms makes the hold a long press; 0 only runs what is already due.
        ImeHost.idle(hold ? 1000 : 0);
        strip.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, strip.getHeight() / 2f, 0));
        ImeHost.idle(0);
    }

    @Test
    public void typedLettersAreCompletedAndATapPutsThePick() {
        ImeHost host = new ImeHost(MULTI_LINE, 0);
        host.type("hel");
        // The first entry is the typed text itself; completions such as hello follow it.
        assertEquals("hel", strip(host).getSuggestions().get(0).toString());
        touchSuggestion(host, "hello", false);
        assertEquals("hello ", host.text());
        assertTrue(strip(host).getSuggestions().isEmpty());
    }

    @Test
    public void spaceCommitsTheCorrectionWithAutoCorrectionOn() {
        ImeHost host = new ImeHost(MULTI_LINE, 0);
        host.ime.setAutoComplete(true);
        host.type("teh ");
        assertEquals("the ", host.text());
        host.ime.setAutoComplete(false);
        host.type("teh ");
        assertEquals("the teh ", host.text());
    }

    @Test
    public void aPickedNewWordIsOfferedUntilForgotten() {
        ImeHost host = new ImeHost(MULTI_LINE, 0);
        // Round 0 forgets the learned word through LicenseService.resetData; round 1 forgets it
        // through a long press on its cell and the strip's delete button.
        for (int forget = 0; forget < 2; forget++) {
            host.type("zorblax");
            touchSuggestion(host, "zorblax", false);
            host.type("zorb");
            assertTrue(strip(host).getSuggestions().contains("zorblax"));
            if (forget == 0) {
                // what "clear user model" (Manage space) and the prediction settings' reset call
                LicenseService.resetData();
            } else {
                touchSuggestion(host, "zorblax", true);
                strip(host).deleteButton.performClick();
            }
            // Deleting a letter asks for suggestions again, which shows whether the word is still
            // known; typing b and a space then commits zorb before the next round.
            host.tap(Keyboard.KEYCODE_DELETE);
            assertFalse(strip(host).getSuggestions().contains("zorblax"));
            host.type("b ");
        }
    }
}
