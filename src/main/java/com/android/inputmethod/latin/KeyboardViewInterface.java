package com.android.inputmethod.latin;

import com.solrefen.tablet.AItypeKey;

/**
 * What a key handler asks of the keyboard view it tracks touches for.
 */
public interface KeyboardViewInterface
{
	boolean hasMultiTouch();

	/** The key under a pointer changed; -1 means no key. */
	void onKeyFocus(int keyIndex, KeyHandler keyHandler);

	/** A key went down. */
	void onKeyPressed(AItypeKey key);

	/** The key has to be drawn again. */
	void invalidateKey(AItypeKey key);
}
