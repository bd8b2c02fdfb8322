package com.android.inputmethod.latin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solrefen.android.settings.preferences2.SettingsPrefs;
import com.solrefen.tablet.AItypeKey;

import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The host's part, for the tests and the start command: an editor on screen, the keyboard service
 * started on it as Android starts it, its input view shown under the editor, and a finger on its keys.
 */
public final class ImeHost {
    public final Activity activity;
    public final EditText editor;
    public final LatinIME ime;
    public final EditorInfo editorInfo = new EditorInfo();
    private long downTime;

    public ImeHost(int inputType, int imeOptions) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        editor = new EditText(activity);
        editor.setInputType(inputType);
        editor.setImeOptions(imeOptions);
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(editor);
        activity.setContentView(screen);
        editor.requestFocus();
        // Static state outlives Robolectric's application of each test, as in a process kept alive.
        SettingsPrefs.release();
        ime = Robolectric.setupService(LatinIME.class);
        editorInfo.packageName = activity.getPackageName();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(editor.onCreateInputConnection(editorInfo), editorInfo);
        screen.addView(ime.onCreateInputView());
        ime.onStartInputView(editorInfo, false);
        idle(0);
    }

    public LatinKeyboardBaseView keyboardView() {
        return ime.getKeyboardHost().getKeyboardView();
    }

    /** The shown key with this code, or null. */
    public AItypeKey key(int code) {
        for (Object key : keyboardView().getKeyboard().getKeys()) {
            if (((Keyboard.Key) key).codes[0] == code) {
                return (AItypeKey) key;
            }
        }
        return null;
    }

    public void tap(int code) {
        AItypeKey key = key(code);
        if (key == null) {
            throw new AssertionError("no key " + code);
        }
        touch(MotionEvent.ACTION_DOWN, key);
        touch(MotionEvent.ACTION_UP, key);
    }

    /** Types the text with the shown keys, going to the symbols and shifting where it needs to. */
    public void type(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int code = Character.toLowerCase(c);
            for (int tries = 0; key(code) == null; tries++) {
                if (tries == 3) {
                    throw new AssertionError("no key for " + c);
                }
                tap(tries == 1 ? Keyboard.KEYCODE_SHIFT : Keyboard.KEYCODE_MODE_CHANGE);
            }
            if (Character.isUpperCase(c) != keyboardView().isShifted() && Character.isLetter(c)) {
                tap(Keyboard.KEYCODE_SHIFT);
            }
            tap(code);
        }
    }

    public String text() {
        return editor.getText().toString();
    }

    public void touch(int action, AItypeKey key) {
        touch(action, key.x + keyboardView().getPaddingLeft() + key.keyWidth / 2,
                key.y + keyboardView().getPaddingTop() + key.keyHeight / 2);
    }

    /** A finger at this point of the keyboard view. */
    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        LatinKeyboardBaseView view = keyboardView();
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
        idle(0);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
