package com.android.inputmethod.latin;

import android.inputmethodservice.Keyboard;

import java.util.List;

/**
 * Finds the key at a point of the keyboard view. The view's points are moved by the layout's
 * offsets into the keyboard's coordinates first.
 */
abstract class KeyLayoutStrategy
{
	static final int NOT_A_KEY = -1;

	protected Keyboard.Key[] keys;
	private int offsetX;
	private float offsetY;
	protected int proximityThresholdSquare;

	/** Takes the keyboard's keys, at the given offsets, and returns them. */
	Keyboard.Key[] layoutKeys(BaseKeyboard keyboard, int offsetX, float offsetY)
	{
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		List<Keyboard.Key> list = keyboard.getKeys();
		keys = list.toArray(new Keyboard.Key[list.size()]);
		return keys;
	}

	/** Keys nearer than this (in pixels) to a touch are offered as its nearby codes. */
	void setProximityThreshold(int threshold)
	{
		proximityThresholdSquare = threshold * threshold;
	}

	/** Clears the touch state of the keys: none stays pressed. */
	void reset()
	{
		if (keys != null)
		{
			for (Keyboard.Key key : keys)
				key.pressed = false;
		}
	}

	protected final int getTouchX(int x)
	{
		return x + offsetX;
	}

	protected final int getTouchY(int y)
	{
		return (int) (y + offsetY);
	}

	/**
	 * The index of the key at the point, or NOT_A_KEY. When nearbyCodes is not null it is filled
	 * with the codes of the keys near the point, nearest first.
	 */
	abstract int getKeyIndex(int x, int y, int[] nearbyCodes);
}
