package com.android.inputmethod.latin;

/**
 * Told when a keyboard view takes a new keyboard.
 */
final class KeyboardRefresher
{
	private KeyboardRefresher()
	{
	}

	/** The old keyboard's keys and drawables are let go: memory is trimmed before the new one draws. */
	static void onKeyboardChanged()
	{
		MemoryMonitor.getInstance().trimCaches();
	}
}
