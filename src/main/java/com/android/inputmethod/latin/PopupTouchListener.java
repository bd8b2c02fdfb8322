package com.android.inputmethod.latin;

import com.solrefen.android.keyboard.listener.KeyboardActionListener;
import com.solrefen.tablet.AItypeKey;

/**
 * The listener of a popup (mini) keyboard: what it sends goes to the keyboard it opened from, and
 * it closes when the finger comes up.
 */
final class PopupTouchListener implements KeyboardActionListener
{
	private final LatinKeyboardBaseView parent;

	PopupTouchListener(LatinKeyboardBaseView parent)
	{
		this.parent = parent;
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes, int x, int y)
	{
		if (parent.keyboardActionListener != null)
			parent.keyboardActionListener.onKey(primaryCode, keyCodes, x, y);
		parent.dismissMiniKeyboard();
	}

	@Override
	public void onText(CharSequence text)
	{
		if (parent.keyboardActionListener != null)
			parent.keyboardActionListener.onText(text);
		parent.dismissMiniKeyboard();
	}

	/** The press goes on from the key that opened the popup: it has started already. */
	@Override
	public void onKeyPressStart()
	{
	}

	/** The finger came up, on a popup key or not: the popup closes. */
	@Override
	public void onKeyPressEnd()
	{
		parent.notifyKeyPressEnd();
		parent.dismissMiniKeyboard();
	}

	@Override
	public void onGestureStart()
	{
	}

	@Override
	public void onGestureEnd()
	{
	}

	@Override
	public void onKeyPressed(AItypeKey key)
	{
		if (parent.keyboardActionListener != null)
			parent.keyboardActionListener.onKeyPressed(key);
	}
}
