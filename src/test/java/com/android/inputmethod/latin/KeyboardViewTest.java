/*
 * Drives a tablet QWERTY keyboard view under Robolectric with synthetic touch events aimed at key
 * centres and checks what reaches the action listener, which only records each onKey's primary
 * code in sent. Time-dependent behaviour (key preview, long-press popup, delete repeat, suggestion
 * long press) is reached by advancing the main looper's clock through hold rather than by
 * sleeping. downTime is shared by the touch helpers: an ACTION_DOWN sets it and every later event
 * of that gesture reuses it, so a gesture must start with a down. The theme test also writes one
 * PNG per built-in layout to the temp directory.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.LayoutRes;
import com.solrefen.android.keyboard.listener.KeyboardActionListener;
import com.solrefen.android.settings.preferences2.SettingsPrefs;
import com.solrefen.android.ui.KeyboardViews;
import com.solrefen.tablet.AItypeKey;
import com.solrefen.tablet.TabletKeyboard;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics makes Canvas drawing produce real pixels, which the theme test reads back; the
 * qualifiers fix a 1024x600 dp landscape screen for every test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land")
public class KeyboardViewTest {
    private Activity activity;
    private LatinKeyboardView view;
    /**
     * Primary codes in the order onKey received them; tests clear it first or count from its
     * current size.
     */
    private final List<Integer> sent = new ArrayList<Integer>();
    private long downTime;

    /**
     * Only onKey is recorded; text, press and gesture callbacks are ignored, so the tests see key
     * codes alone.
     */
    private final KeyboardActionListener listener = new KeyboardActionListener() {
        public void onKey(int primaryCode, int[] keyCodes, int x, int y) {
            sent.add(primaryCode);
        }
        public void onText(CharSequence text) {
        }
        public void onKeyPressStart() {
        }
        public void onKeyPressEnd() {
        }
        public void onGestureStart() {
        }
        public void onGestureEnd() {
        }
        public void onKeyPressed(AItypeKey key) {
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SettingsPrefs.init(activity);
        GraphicKeyboardUtils.initialize(activity, activity.getPackageName());
        view = KeyboardViews.createKeyboardView(activity, 0);
        view.setKeyboard(new TabletKeyboard(activity, LayoutRes.kbd_qwerty, Locale.US, false, '\0'));
        view.setKeyboardActionListener(listener);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view);
        activity.setContentView(root);
        // Runs the tasks posted while attaching the view, so they have run before any test touches
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void themePreviewShowsEachBuiltInKeyboardUnderItsSuggestions() throws Exception {
        // the theme attributes are read by index: aapt must keep the declared order
        assertEquals(6, com.solrefen.android.R.styleable.LatinKeyboardBaseView_keyBackground);
        assertEquals(76, com.solrefen.android.R.styleable.LatinKeyboardBaseView_popupKeyIndex);
        // A preview is built for each index of keyboardLayouts, and each one must pass every check
        // below.
        for (int i = 0; i < KeyboardHost.keyboardLayouts.length; i++) {
            LinearLayout preview = KeyboardViews.createPreviewLayout(activity, i);
            activity.setContentView(preview);
            shadowOf(Looper.getMainLooper()).idle();
            // The preview holds the suggestion strip first and the keyboard second; any other
            // order fails these casts.
            CandidateView strip = (CandidateView) preview.getChildAt(0);
            LatinKeyboardBaseView keyboardView = (LatinKeyboardBaseView) preview.getChildAt(1);
            assertEquals("A.I.type", strip.getSuggestions().get(0));
            assertTrue(keyboardView.getSoundHandler() instanceof DefaultSoundMachine);
            Set<Integer> codes = new HashSet<Integer>();
            for (Object k : keyboardView.getKeyboard().getKeys())
                codes.add(((Keyboard.Key) k).codes[0]);
            // Letters from three rows plus shift, delete, space, enter and mode change must exist
            // in every layout; the message names the layout index and the missing code.
            for (int code : new int[] { 'q', 'a', 'z', Keyboard.KEYCODE_SHIFT, Keyboard.KEYCODE_DELETE, ' ', '\n',
                    Keyboard.KEYCODE_MODE_CHANGE })
                assertTrue(i + ": " + code, codes.contains(code));

            Bitmap shot = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
            preview.draw(new Canvas(shot));
            FileOutputStream out = new FileOutputStream(new File(System.getProperty("java.io.tmpdir"), "theme-preview-" + i + ".png"));
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            Keyboard.Key q = null;
            for (Object k : keyboardView.getKeyboard().getKeys())
                if (((Keyboard.Key) k).codes[0] == 'q')
                    q = (Keyboard.Key) k;
            // Key coordinates are relative to the keyboard view while the bitmap covers the whole
            // preview, so the view's top is added; 'q' was asserted present above, so q is not
            // null here.
            int top = keyboardView.getTop();
            // A drawn key makes the point 6 px inside its top-left corner differ from the one 1 px
            // inside; with q at (0, 0) and top 40, the pixels compared are (6, 46) and (1, 41).
            assertTrue(i + ": no key drawn", shot.getPixel(q.x + 6, top + q.y + 6) != shot.getPixel(q.x + 1, top + q.y + 1));
        }
    }

    @Test
    public void tapSendsTheCodeOfTheKeyUnderTheFinger() {
        // Each tap must send its own code first; only the first entry is checked after clearing.
        for (int code : new int[] { 'q', 'w', 'a', 'm', ' ', Keyboard.KEYCODE_SHIFT }) {
            sent.clear();
            tap(key(code));
            assertEquals(code, sent.get(0).intValue());
        }
        // a small slide onto the next key stays on the key pressed; a long one moves to it
        AItypeKey q = key('q');
        sent.clear();
        // First gesture: from q's centre, half a key width plus 2 px puts the finger 2 px past q's
        // right edge (47 px for a 90 px key), and q is still sent. Second gesture: a full key
        // width reaches the next key, and w is sent.
        touch(MotionEvent.ACTION_DOWN, q, 0);
        touch(MotionEvent.ACTION_MOVE, q, (int) q.keyWidth / 2 + 2);
        touch(MotionEvent.ACTION_UP, q, (int) q.keyWidth / 2 + 2);
        touch(MotionEvent.ACTION_DOWN, q, 0);
        touch(MotionEvent.ACTION_MOVE, q, (int) q.keyWidth);
        touch(MotionEvent.ACTION_UP, q, (int) q.keyWidth);
        // 113 and 119 are the character codes of 'q' and 'w'; exactly two entries mean each
        // gesture sent one code and the moves sent none.
        assertEquals("[113, 119]", sent.toString());
    }

    @Test
    public void previewShowsTheHeldKeyShiftedOrNot() {
        AItypeKey q = key('q');
        touch(MotionEvent.ACTION_DOWN, q, 0);
        // 20 ms of looper time is enough for the preview to appear, and 200 ms after release its
        // text is hidden again.
        hold(20);
        assertTrue(view.previewPopup.isShowing());
        assertEquals(View.VISIBLE, view.previewText.getVisibility());
        assertEquals("q", view.previewText.getText().toString());
        touch(MotionEvent.ACTION_UP, q, 0);
        hold(200);
        assertEquals(View.INVISIBLE, view.previewText.getVisibility());

        view.setShiftState(true);
        touch(MotionEvent.ACTION_DOWN, q, 0);
        hold(20);
        assertEquals("Q", view.previewText.getText().toString());
        touch(MotionEvent.ACTION_UP, q, 0);
        view.setShiftState(false);
        // Caps lock alone, with shift state off, must make the view report shifted and the preview
        // show the capital.
        view.setCapsLock(true);
        assertTrue(view.isShifted());
        touch(MotionEvent.ACTION_DOWN, q, 0);
        hold(20);
        assertEquals("Q", view.previewText.getText().toString());
        touch(MotionEvent.ACTION_UP, q, 0);
    }

    @Test
    public void longPressOpensThePopupKeyboardAndSendsThePick() {
        AItypeKey e = key('e');
        touch(MotionEvent.ACTION_DOWN, e, 0);
        // After 1000 ms held the popup keyboard is open, and nothing has been sent for the press.
        hold(1000);
        LatinKeyboardBaseView mini = view.miniKeyboardView;
        assertNotNull(mini);
        StringBuilder labels = new StringBuilder();
        for (Object k : mini.getKeyboard().getKeys())
            labels.append(((Keyboard.Key) k).label);
        // The popup has one key per popup character, in the same order.
        assertEquals(e.popupCharacters.toString(), labels.toString());
        assertTrue(sent.isEmpty());
        AItypeKey first = (AItypeKey) mini.getKeyboard().getKeys().get(0);
        // up onto the second key of the popup, which opens above the key
        touch(MotionEvent.ACTION_MOVE, e, (int) first.keyWidth, (int) -e.keyHeight);
        touch(MotionEvent.ACTION_UP, e, (int) first.keyWidth, (int) -e.keyHeight);
        assertEquals(1, sent.size());
        // The pick arrives as the popup character's code, compared here as an int, and the popup
        // view is dropped afterwards.
        assertEquals(e.popupCharacters.charAt(1), sent.get(0).intValue());
        assertNull(view.miniKeyboardView);
        // released without a pick: nothing is sent and the popup closes
        touch(MotionEvent.ACTION_DOWN, e, 0);
        hold(1000);
        assertNotNull(view.miniKeyboardView);
        touch(MotionEvent.ACTION_UP, e, 0);
        assertNull(view.miniKeyboardView);
        assertEquals(1, sent.size());
    }

    @Test
    public void deleteRepeatsWhileHeld() {
        AItypeKey delete = key(Keyboard.KEYCODE_DELETE);
        touch(MotionEvent.ACTION_DOWN, delete, 0);
        // Delete sends at once on the down, before any looper time passes.
        assertEquals(1, sent.size());
        hold(1000);
        // Over 1000 ms of holding it repeats at least three more times.
        assertTrue(sent.size() > 3);
        touch(MotionEvent.ACTION_UP, delete, 0);
        int count = sent.size();
        hold(1000);
        // After release the count stays fixed however long the looper runs, and every entry sent
        // is delete.
        assertEquals(count, sent.size());
        for (int code : sent)
            assertEquals(Keyboard.KEYCODE_DELETE, code);
    }

    @Test
    public void longPressOnASuggestionOffersToDeleteIt() {
        LinearLayout preview = KeyboardViews.createPreviewLayout(activity, 0);
        activity.setContentView(preview);
        shadowOf(Looper.getMainLooper()).idle();
        CandidateView strip = (CandidateView) preview.getChildAt(0);
        // The x is 5 px past the position cached at index 2; the offer names the word found there.
        longPress(strip, strip.positionCache[2] + 5);
        assertTrue(strip.candidatePopup.isShowing());
        assertEquals("Delete \"simply\"", strip.deleteButton.getText().toString());
        // past the last suggestion: the offer closes
        longPress(strip, strip.getWidth() - 2);
        assertFalse(strip.candidatePopup.isShowing());
        longPress(strip, strip.positionCache[1] + 5);
        // Clicking the offer closes the popup and removes the word found at positionCache[1] + 5,
        // leaving the four listed.
        strip.deleteButton.performClick();
        assertFalse(strip.candidatePopup.isShowing());
        assertEquals("[A.I.type, simply, the, best]", strip.getSuggestions().toString());
    }

    /**
     * One event object serves both halves: switched to ACTION_UP after a 1000 ms hold, it keeps
     * the down's time stamps and x, with y fixed at 10.
     */
    private void longPress(View v, int x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent me = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0);
        v.onTouchEvent(me);
        hold(1000);
        me.setAction(MotionEvent.ACTION_UP);
        v.onTouchEvent(me);
        me.recycle();
    }

    /**
     * Throws instead of returning null, so a test fails at the lookup when the layout lacks the
     * code.
     */
    private AItypeKey key(int code) {
        for (Object k : view.getKeyboard().getKeys())
            if (((Keyboard.Key) k).codes[0] == code)
                return (AItypeKey) k;
        throw new AssertionError("no key " + code);
    }

    private void touch(int action, AItypeKey key, int dx) {
        touch(action, key, dx, 0);
    }

    /**
     * Aims at the key's centre in view coordinates: with x 10, left padding 4 and width 90, x is
     * 10 + 4 + 45 = 59, plus dx; y is built the same way from y, top padding and height, plus dy.
     */
    private void touch(int action, AItypeKey key, int dx, int dy) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN)
            downTime = now;
        MotionEvent me = MotionEvent.obtain(downTime, now, action,
                key.x + view.getPaddingLeft() + key.keyWidth / 2 + dx, key.y + view.getPaddingTop() + key.keyHeight / 2 + dy, 0);
        view.onTouchEvent(me);
        me.recycle();
    }

    private void tap(AItypeKey key) {
        touch(MotionEvent.ACTION_DOWN, key, 0);
        touch(MotionEvent.ACTION_UP, key, 0);
    }

    /**
     * Advances Robolectric's paused main looper by millis and runs every task due in that window,
     * which is how the preview, popup and repeat timers fire.
     */
    private void hold(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
