/*
 * Drives the running keyboard through ImeHost and checks the keyboard-mode key, the floating
 * panels and their toolbar on a 1280 by 800 landscape mdpi screen, where dp equal pixels. A
 * floating panel is any window root known to WindowManagerGlobal that contains a
 * SplitKeyboardToolbar. panels() lists these panels, tap presses a key by sending touch events to
 * its centre on whichever panel shows it, and drag moves a toolbar button. Panels, their saved
 * places and SharedPreferences live outside each ImeHost, so a test reaches a mode through the
 * same sequence of mode-key presses and closes panels with onFinishInputView.
 */
package com.solrefen.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.ImageButton;

import com.android.inputmethod.latin.CandidateView;
import com.android.inputmethod.latin.ImeHost;
import com.android.inputmethod.latin.LatinKeyboardView;
import com.solrefen.android.ViewIds;
import com.solrefen.android.settings.preferences2.SettingsPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The keyboard-mode key, the floating panels and their toolbar, through the running keyboard. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class FloatingKeyboardTest {
    /**
     * Multi-line plain text field type that every ImeHost in these tests starts on.
     */
    private static final int TEXT = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;

    /** The floating panels on screen, in the order they were shown. */
    static List<View> panels() {
        List<View> found = new ArrayList<View>();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        // Each root name is one window. Windows without a SplitKeyboardToolbar, such as the docked
        // keyboard's, are skipped.
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            if (find(root, SplitKeyboardToolbar.class) != null) {
                found.add(root);
            }
        }
        return found;
    }

    /**
     * Children are searched before v itself, so the first match deepest in the tree wins over v
     * when v also has the type.
     */
    static View find(View v, Class<?> type) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        // A leaf is checked here, because the loop above does not run for a view that isn't a
        // ViewGroup.
        return type.isInstance(v) ? v : null;
    }

    static PanelLayout layout(View panel) {
        // The toolbar's settings field holds the panel's PanelLayout, which gives the tests its
        // position.
        return ((SplitKeyboardToolbar) find(panel, SplitKeyboardToolbar.class)).settings;
    }

    static int width(View panel) {
        // The panel's window width in pixels. At mdpi this equals dp, so it compares directly with
        // the 1280-wide screen.
        return ((WindowManager.LayoutParams) panel.getLayoutParams()).width;
    }

    /** Taps the key with this code on whichever panel shows it. */
    static void tap(int code) {
        // Panels are searched in panels() order, and only the first key with a matching primary
        // code is tapped. A code shown on both panels therefore hits the earlier panel.
        for (View panel : panels()) {
            LatinKeyboardView view = (LatinKeyboardView) find(panel, LatinKeyboardView.class);
            for (Object k : view.getKeyboard().getKeys()) {
                AItypeKey key = (AItypeKey) k;
                if (key.codes[0] == code) {
                    // Key coordinates exclude the view's padding, which is added here. Aiming at
                    // the centre keeps the touch inside the key.
                    float x = key.x + view.getPaddingLeft() + key.keyWidth / 2;
                    float y = key.y + view.getPaddingTop() + key.keyHeight / 2;
                    view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                    view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
                    // Called after the down and up events so the tap's effects are in place before
                    // the caller asserts.
                    ImeHost.idle(0);
                    return;
                }
            }
        }
        // Reached when no panel shows the code, for example when a key is tapped after its panel
        // has closed.
        throw new AssertionError("no key " + code);
    }

    /** Drags a toolbar button of the panel from (x, y) to (x + dx, y + dy), on screen. */
    static void drag(View panel, int buttonId, int x, int y, int dx, int dy) {
        View button = panel.findViewById(buttonId);
        // The single move event jumps straight to the end point, and the up event lands at the
        // same point, so the button must act on that one move.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        ImeHost.idle(0);
    }

    @Test
    public void theModeKeyGoesThroughTheFourModesAndEachOneTypes() {
        ImeHost host = new ImeHost(TEXT, 0);
        // First press of the mode key switches the docked keyboard to docked split.
        host.tap(-463);
        assertTrue(host.keyboardView().getKeyboard().isSplitMode());
        // the split keys' width follows its setting
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.ime);
        // The width of 'a' is read at a setting of 60 and again at 80. The key width scales in
        // proportion, so 60 to 80 multiplies it by 4/3.
        prefs.edit().putInt("custom_split_key_landscape_width", 60).commit();
        float width = host.key('a').keyWidth;
        prefs.edit().putInt("custom_split_key_landscape_width", 80).commit();
        assertEquals(width * 80 / 60, host.key('a').keyWidth, 0.1);
        host.type("ab");
        // Second press switches to floating split.
        host.tap(-463);
        // floating split: two panels in place of the docked keyboard; the mode key is on the right one
        assertEquals(View.GONE, host.keyboardView().getVisibility());
        assertEquals(2, panels().size());
        // 'q' is on one panel and 'p' on the other. The mode key tapped here switches floating
        // split to floating full, leaving one panel.
        tap('q');
        tap('p');
        tap(-463);
        assertEquals(1, panels().size());
        tap('z');
        // the panel's strip shows the suggestions
        assertEquals("abqpz", ((CandidateView) find(panels().get(0), CandidateView.class)).getSuggestions().get(0).toString());
        // shift on the panel shows on it and types a capital
        LatinKeyboardView panel = (LatinKeyboardView) find(panels().get(0), LatinKeyboardView.class);
        assertFalse(panel.isShifted());
        tap(-1);
        assertTrue(panel.isShifted());
        tap('z');
        assertFalse(panel.isShifted());
        // Fourth press returns to docked full: the panels go away and the docked view shows again,
        // not split.
        tap(-463);
        assertEquals(0, panels().size());
        assertEquals(View.VISIBLE, host.keyboardView().getVisibility());
        assertFalse(host.keyboardView().getKeyboard().isSplitMode());
        host.type("x");
        // "ab" typed docked, "qpz" on the panels, "Z" after one shift and "x" docked all land in
        // one field, and shift releases after a single letter.
        assertEquals("abqpzZx", host.text());
    }

    @Test
    public void theModeIsKeptPerOrientationAndComesBackWhenTheKeyboardStarts() {
        ImeHost host = new ImeHost(TEXT, 0);
        // Three presses reach floating full, as in the test above.
        host.tap(-463);
        host.tap(-463);
        tap(-463);
        // Finishing the input view removes the panel.
        host.ime.onFinishInputView(true);
        assertEquals(0, panels().size());
        // A fresh ImeHost in landscape brings back floating full: one panel, with the docked view
        // gone.
        host = new ImeHost(TEXT, 0);
        assertEquals(1, panels().size());
        assertEquals(View.GONE, host.keyboardView().getVisibility());
        host.ime.onFinishInputView(true);

        // Nothing was switched in portrait, so the keyboard starts docked there. The mode is kept
        // per orientation.
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp-port");
        host = new ImeHost(TEXT, 0);
        assertEquals(0, panels().size());
        assertEquals(View.VISIBLE, host.keyboardView().getVisibility());
    }

    @Test
    public void theToolbarMovesThePanelStacksTheHalvesAndResizes() {
        ImeHost host = new ImeHost(TEXT, 0);
        host.tap(-463);
        host.tap(-463);
        View left = panels().get(0);
        View right = panels().get(1);
        // half: both halves go to the screen edges, at the finger's height
        drag(left, ViewIds.halfButton, 400, 500, 0, -150);
        assertEquals(0, layout(left).getPositionX());
        assertEquals(1280, layout(right).getPositionX() + width(right));
        assertEquals(layout(left).getPositionY(), layout(right).getPositionY());

        tap(-463);
        View full = panels().get(0);
        // The full panel hides the half button.
        assertEquals(View.GONE, full.findViewById(ViewIds.halfButton).getVisibility());
        // move: the panel follows the toolbar under the finger
        int toolbarWidth = full.findViewById(ViewIds.moveButton).getWidth();
        drag(full, ViewIds.moveButton, 600, 500, -300, -100);
        // The drag ends at x 300 on screen, and the panel's left edge lands half the move button's
        // width left of that. With a 200-wide button, x is 300 - 100 = 200.
        assertEquals(300 - toolbarWidth / 2, layout(full).getPositionX());
        int y = layout(full).getPositionY();
        drag(full, ViewIds.moveButton, 300, 400, 0, -50);
        // A purely vertical drag of 50 changes only y, by the same 50.
        assertEquals(y - 50, layout(full).getPositionY());
        // resize: dragging up and left makes the keyboard bigger, kept through the symbols and a restart
        int w = width(full);
        drag(full, ViewIds.resizeButton, 300, 400, -100, -50);
        int bigger = width(full);
        assertTrue(bigger > w);
        // Two mode-change taps go to the symbols and back. The width must survive within 2 pixels.
        tap(Keyboard.KEYCODE_MODE_CHANGE);
        tap(Keyboard.KEYCODE_MODE_CHANGE);
        assertEquals(bigger, width(panels().get(0)), 2);
        host.ime.onFinishInputView(true);
        // The new ImeHost is not kept; it only recreates the panel, whose saved size must come
        // back.
        new ImeHost(TEXT, 0);
        full = panels().get(0);
        assertEquals(bigger, width(full), 2);
        // down and right makes it smaller again
        int height = find(full, LatinKeyboardView.class).getHeight();
        // Dragging 200 right and 150 down shrinks both the window width and the keyboard view's
        // height.
        drag(full, ViewIds.resizeButton, 300, 400, 200, 150);
        assertTrue(width(full) < bigger);
        assertTrue(find(full, LatinKeyboardView.class).getHeight() < height);
    }

    @Test
    public void dragsSnapToTheTopAndKeepThePanelOnTheScreen() {
        ImeHost host = new ImeHost(TEXT, 0);
        host.tap(-463);
        host.tap(-463);
        tap(-463);
        View full = panels().get(0);
        // This drag pushes the panel's corner past the screen's top-left, and the panel stops at
        // 0,0.
        drag(full, ViewIds.moveButton, 600, 400, -590, -330);
        assertEquals(0, layout(full).getPositionX());
        assertEquals(0, layout(full).getPositionY());
        // A drag far to the bottom-right stops with the panel's right edge at the screen's 1280.
        drag(full, ViewIds.moveButton, 10, 70, 1260, 720);
        assertEquals(1280, layout(full).getPositionX() + width(full));
        // the bottom of the keyboard row (below the suggestion strip) is on the screen's bottom
        assertEquals(800, layout(full).getPositionY() + ((View) find(full, SplitKeyboardToolbar.class).getParent()).getHeight());
    }

    @Test
    public void opacityAndFadeOutSettingsReachThePanels() {
        ImeHost host = new ImeHost(TEXT, 0);
        host.tap(-463);
        host.tap(-463);
        tap(-463);
        View full = panels().get(0);
        View row = find(full, SplitKeyboardToolbar.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.ime);
        // An opacity of 50 gives a background alpha of 127, half of 255.
        prefs.edit().putInt("floating_background_opacity", 50).commit();
        assertEquals(127, find(full, LatinKeyboardView.class).getBackground().getAlpha(), 1);
        // With a fade-out delay of 10, the row is still opaque after 9000 ms and faded after 1000
        // ms more, so the delay counts 10 seconds.
        prefs.edit().putInt("floating_mode_fadeout_delay", 10).commit();
        ImeHost.idle(9000);
        assertEquals(1, alpha(row), 0.01);
        ImeHost.idle(1000);
        // After the fade, the row's end alpha is 50/255 for the same setting of 50.
        assertEquals(50 / 255f, alpha(row), 0.01);
        // a touch on the panel's keyboard brings it back
        int[] at = new int[2];
        find(full, LatinKeyboardView.class).getLocationInWindow(at);
        // A down event 5 pixels inside the keyboard view's top-left corner, sent to the panel's
        // root, makes the row opaque again.
        full.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        assertEquals(1, alpha(row), 0.01);
    }

    /** The alpha the row's animation ends at. */
    static float alpha(View row) {
        // The row's parent must have an animation set. Running it from start time 0 to time 10000
        // reads the alpha it reaches by then, which is its end value if it lasts at most 10
        // seconds.
        android.view.animation.Animation animation = ((View) row.getParent()).getAnimation();
        android.view.animation.Transformation t = new android.view.animation.Transformation();
        animation.setStartTime(0);
        animation.getTransformation(10000, t);
        return t.getAlpha();
    }

    @Test
    public void theHandleDragsTheDockedKeyHeight() {
        ImeHost host = new ImeHost(TEXT, 0);
        // The first ImageButton found in the docked keyboard's window is the height handle.
        ImageButton handle = (ImageButton) find(host.keyboardView().getRootView(), ImageButton.class);
        int height = host.keyboardView().getKeyboard().getKeyHeight();
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 500, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 450, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 450, 0));
        // A 50-pixel drag up adds 10 to the key height. The change shows in the keyboard, on the
        // 'q' key and in the saved landscape key height.
        assertEquals(height + 10, host.keyboardView().getKeyboard().getKeyHeight());
        assertEquals(height + 10, (int) host.key('q').keyHeight);
        assertEquals(height + 10, SettingsPrefs.getKeyHeight(host.ime, com.solrefen.android.settings.preferences2.Orientation.LANDSCAPE, false));
    }
}
