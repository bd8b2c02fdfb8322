/*
 * Tracks a single pointer from down to up or cancel: onTouchEvent dispatches the action, the
 * layout strategy maps each point to a key index, and updateKey keeps the pressed drawing and the
 * view's key focus in step. The key-repeat and long-press timers are started on TouchTimer with
 * this handler and are cancelled on up and cancel. A move within the hysteresis distance of the
 * current key counts as a bounce and keeps that key; a larger move switches keys and marks sliding
 * input. On up, the key's code and its nearby codes go to the listener, unless the key repeats or
 * a long press already handled it.
 */
package com.android.inputmethod.latin;

import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.Arrays;

import com.solrefen.android.keyboard.listener.KeyboardActionListener;
import com.solrefen.android.settings.preferences2.SettingsPrefs;
import com.solrefen.tablet.AItypeKey;

/**
 * Follows one pointer over the keyboard: the key it went down on and slid to, the key preview,
 * the key repeat and the long press. When the pointer comes up, the key's code goes to the
 * listener.
 */
final class KeyHandler
{
	/**
	 * Shared with the layout strategy, so its no-key result compares equal here.
	 */
	private static final int NOT_A_KEY = KeyLayoutStrategy.NOT_A_KEY;
	/**
	 * Size of the nearby-codes array that sendKey hands to the listener; unused slots stay
	 * NOT_A_KEY.
	 */
	private static final int MAX_NEARBY_KEYS = 12;

	final int pointerId;

	private final TouchTimer touchTimer;
	private final KeyLayoutStrategy keyLayout;
	private final LatinKeyboardBaseView view;
	private final int repeatStartDelay;

	private KeyboardActionListener listener;
	private int holdDelay;
	private Keyboard.Key[] keys;
	/**
	 * Kept squared so isMinorMoveBounce can compare squared distances without a square root; while
	 * it is -1, before setKeys, no distance is small enough, so only staying on the same key
	 * counts as a bounce.
	 */
	private int keyHysteresisDistanceSquared = -1;

	// the key the pointer is on, and where it went down on it
	private int keyIndex = NOT_A_KEY;
	/**
	 * Where the pointer went down on, or slid onto, the current key; after a bounce, onUpEvent
	 * sends these coordinates.
	 */
	private int keyX;
	private int keyY;
	private int lastX;
	private int lastY;
	// the key drawn pressed
	private int pressedKeyIndex = NOT_A_KEY;
	/**
	 * Set once the key was sent, cancelled or long-pressed; this pointer's later moves and ups are
	 * then ignored.
	 */
	private boolean keyAlreadyProcessed;
	/**
	 * A repeatable key sent its code on down, so up sends nothing more for it.
	 */
	private boolean isRepeatableKey;
	private boolean inSlidingKeyInput;

	KeyHandler(int id, TouchTimer touchTimer, KeyLayoutStrategy keyLayout,
			LatinKeyboardBaseView view, Resources res)
	{
		this.pointerId = id;
		this.touchTimer = touchTimer;
		this.keyLayout = keyLayout;
		this.view = view;
		holdDelay = SettingsPrefs.getLongClickDuration(res);
		repeatStartDelay = ViewConfiguration.getKeyRepeatTimeout();
	}

	void setListener(KeyboardActionListener listener)
	{
		this.listener = listener;
	}

	void setHoldDelay(int delay)
	{
		holdDelay = delay;
	}

	void setKeys(Keyboard.Key[] keys, float keyHysteresisDistance)
	{
		this.keys = keys;
		// For example, a hysteresis of 10.5 px squares to 110.25 and is stored as 110.
		keyHysteresisDistanceSquared = (int) (keyHysteresisDistance * keyHysteresisDistance);
		// the old indexes point into the old keys
		keyIndex = NOT_A_KEY;
		pressedKeyIndex = NOT_A_KEY;
	}

	private boolean isValidKeyIndex(int index)
	{
		return keys != null && index >= 0 && index < keys.length;
	}

	AItypeKey getKey(int index)
	{
		return isValidKeyIndex(index) ? (AItypeKey) keys[index] : null;
	}

	/** Shift and mode change, and the keys the layout marks as modifiers. */
	boolean isModifierKey(int index)
	{
		AItypeKey key = getKey(index);
		if (key == null)
			return false;
		int primaryCode = key.codes[0];
		return key.modifier || primaryCode == Keyboard.KEYCODE_SHIFT
				|| primaryCode == Keyboard.KEYCODE_MODE_CHANGE;
	}

	boolean isModifier()
	{
		return isModifierKey(keyIndex);
	}

	boolean isOnModifierKey(int x, int y)
	{
		// A null array asks only for the index, not for nearby codes.
		return isModifierKey(keyLayout.getKeyIndex(x, y, null));
	}

	boolean isInSlidingKeyInput()
	{
		return inSlidingKeyInput;
	}

	int getLastX()
	{
		return lastX;
	}

	int getLastY()
	{
		return lastY;
	}

	CharSequence getPreviewLabel(AItypeKey key)
	{
		return key.label;
	}

	/** Draws the key pressed (the one before released) and moves the preview to it. */
	void updateKey(int index)
	{
		int oldIndex = pressedKeyIndex;
		// Stored before the comparison, so calling again with the same index only refreshes the
		// focus.
		pressedKeyIndex = index;
		if (index != oldIndex)
		{
			AItypeKey oldKey = getKey(oldIndex);
			if (oldKey != null)
			{
				// The old key gets true only when no other key takes over the press.
				oldKey.onReleased(index == NOT_A_KEY);
				view.invalidateKey(oldKey);
			}
			AItypeKey key = getKey(index);
			if (key != null)
			{
				key.pressed = true;
				view.invalidateKey(key);
			}
		}
		// Runs even when the index is unchanged, so the view hears of every move.
		view.onKeyFocus(index, this);
	}

	void onTouchEvent(int action, int x, int y, long eventTime)
	{
		switch (action)
		{
		case MotionEvent.ACTION_MOVE:
			onMoveEvent(x, y);
			break;
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			onDownEvent(x, y, eventTime);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			onUpEvent(x, y, eventTime);
			break;
		case MotionEvent.ACTION_CANCEL:
			onCancelEvent();
			break;
		default:
			break;
		}
	}

	void onDownEvent(int x, int y, long eventTime)
	{
		int index = keyLayout.getKeyIndex(x, y, null);
		keyIndex = index;
		keyX = lastX = x;
		keyY = lastY = y;
		keyAlreadyProcessed = false;
		isRepeatableKey = false;
		inSlidingKeyInput = false;
		// Reported before any key lookup, so a press that starts off the keys is reported too.
		view.notifyKeyPressStart();
		AItypeKey key = getKey(index);
		if (key != null)
		{
			view.onKeyPressed(key);
			// a repeatable key (delete) sends at once and then repeats while held
			if (key.repeatable)
			{
				// The key sends once at once, and repeating starts after the platform's key-repeat
				// timeout.
				repeatKey(index);
				touchTimer.startKeyRepeatTimer(repeatStartDelay, index, this);
				isRepeatableKey = true;
			}
			// The long-press timer also runs for repeatable keys.
			touchTimer.startLongPressTimer(holdDelay, index, this);
		}
		updateKey(index);
	}

	void onMoveEvent(int x, int y)
	{
		if (keyAlreadyProcessed)
			return;
		int index = keyLayout.getKeyIndex(x, y, null);
		if (isValidKeyIndex(index))
		{
			if (keyIndex == NOT_A_KEY)
			{
				// The pointer went down off the keys and slid onto one; it takes that key without
				// counting as sliding input.
				setKeyIndex(index, x, y);
				touchTimer.startLongPressTimer(holdDelay, index, this);
			} else if (!isMinorMoveBounce(x, y, index))
			{
				// Moved past the hysteresis onto another key: that key and the point where it was
				// reached replace the old ones, and the long-press timer restarts for it.
				inSlidingKeyInput = true;
				setKeyIndex(index, x, y);
				touchTimer.startLongPressTimer(holdDelay, index, this);
			}
		} else if (keyIndex != NOT_A_KEY && !isMinorMoveBounce(x, y, index))
		{
			// Left the keys past the hysteresis, so no key is held and the long-press timer stops.
			inSlidingKeyInput = true;
			touchTimer.cancelLongPressTimer();
			setKeyIndex(NOT_A_KEY, x, y);
		}
		lastX = x;
		lastY = y;
		updateKey(keyIndex);
	}

	void onUpEvent(int x, int y, long eventTime)
	{
		if (keyAlreadyProcessed)
			return;
		// The timers stop first, so no repeat or long press fires after the key is sent.
		touchTimer.cancelKeyTimers();
		touchTimer.cancelPopupPreview();
		int index = keyLayout.getKeyIndex(x, y, null);
		// For example, lifting just outside the key but within the hysteresis sends the key it was
		// on, at the point where the pointer reached it.
		if (isMinorMoveBounce(x, y, index))
		{
			// a small bounce at the end stays on the key it was on
			index = keyIndex;
			x = keyX;
			y = keyY;
		}
		// The drawn key is released before the code is sent.
		updateKey(NOT_A_KEY);
		inSlidingKeyInput = false;
		keyAlreadyProcessed = true;
		if (!isRepeatableKey)
			sendKey(index, x, y);
		view.notifyKeyPressEnd();
	}

	void onCancelEvent()
	{
		touchTimer.cancelKeyTimers();
		touchTimer.cancelPopupPreview();
		updateKey(NOT_A_KEY);
		inSlidingKeyInput = false;
		// notifyKeyPressEnd is reported only once per press, whether up or cancel comes first.
		if (!keyAlreadyProcessed)
			view.notifyKeyPressEnd();
		keyAlreadyProcessed = true;
	}

	/** The key opened a popup keyboard: its own code is not sent when the pointer comes up. */
	void onLongPressed()
	{
		keyAlreadyProcessed = true;
	}

	void repeatKey(int index)
	{
		AItypeKey key = getKey(index);
		if (key != null)
			sendKey(index, key.x, key.y);
	}

	private void setKeyIndex(int index, int x, int y)
	{
		keyIndex = index;
		keyX = x;
		keyY = y;
	}

	private void sendKey(int index, int x, int y)
	{
		AItypeKey key = getKey(index);
		if (key == null || listener == null)
			return;
		int code = key.codes[0];
		// A key with code -3 that carries text sends the text in place of a code.
		if (code == -3 && key.text != null)
		{
			listener.onText(key.text);
			return;
		}
		int[] codes = new int[MAX_NEARBY_KEYS];
		Arrays.fill(codes, NOT_A_KEY);
		keyLayout.getKeyIndex(x, y, codes);
		// the key's own code comes first
		if (codes[0] != code)
		{
			// Shifting right drops the last nearby code to make room at the front; for example,
			// {q, w, …} for key w becomes {w, q, w, …}, so the code can appear twice.
			System.arraycopy(codes, 0, codes, 1, codes.length - 1);
			codes[0] = code;
		}
		listener.onKey(code, codes, x, y);
	}

	private boolean isMinorMoveBounce(int x, int y, int newKey)
	{
		// The same index, even NOT_A_KEY on both sides, is always a bounce.
		if (newKey == keyIndex)
			return true;
		AItypeKey key = getKey(keyIndex);
		if (key == null)
			return false;
		// The point is moved into keyboard coordinates, where the key rectangles are.
		int touchX = keyLayout.getTouchX(x);
		int touchY = keyLayout.getTouchY(y);
		// Clamping the point into the key's span gives the gap to the nearest edge, which is zero
		// inside the key; for a key from x 100 to 150 and a touch at 160, dx = 10.
		int dx = touchX - Math.max(key.x, Math.min(touchX, (int) (key.x + key.keyWidth)));
		int dy = touchY - Math.max(key.y, Math.min(touchY, (int) (key.y + key.keyHeight)));
		// For a stored value of 100, a point 6 px right of and 6 px below the corner gives 36 + 36
		// = 72, which is less than 100 and so counts as a bounce.
		return dx * dx + dy * dy < keyHysteresisDistanceSquared;
	}
}
