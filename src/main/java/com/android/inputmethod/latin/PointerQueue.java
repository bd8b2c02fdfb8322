package com.android.inputmethod.latin;

import java.util.LinkedList;

/**
 * The pointers that are down, oldest first. Releasing a key releases the keys pressed before it,
 * so fast typing with two fingers keeps its order.
 */
final class PointerQueue
{
	private final LinkedList<KeyHandler> queue = new LinkedList<KeyHandler>();

	void add(KeyHandler tracker)
	{
		queue.add(tracker);
	}

	void remove(KeyHandler tracker)
	{
		queue.remove(tracker);
	}

	int lastIndexOf(KeyHandler tracker)
	{
		return queue.lastIndexOf(tracker);
	}

	/** Sends the keys of the pointers that went down before this one; modifier keys stay held. */
	void releaseAllPointersOlderThan(KeyHandler tracker, long eventTime)
	{
		int oldestPos = 0;
		for (KeyHandler t = queue.get(oldestPos); t != tracker; t = queue.get(oldestPos))
		{
			if (t.isModifier())
			{
				oldestPos++;
			} else
			{
				t.onUpEvent(t.getLastX(), t.getLastY(), eventTime);
				queue.remove(oldestPos);
			}
		}
	}

	/** Sends the keys of all pointers but this one (null: all). */
	void releaseAllPointersExcept(KeyHandler tracker, long eventTime)
	{
		for (KeyHandler t : queue)
		{
			if (t != tracker)
				t.onUpEvent(t.getLastX(), t.getLastY(), eventTime);
		}
		queue.clear();
		if (tracker != null)
			queue.add(tracker);
	}

	boolean isInSlidingKeyInput()
	{
		for (KeyHandler t : queue)
		{
			if (t.isInSlidingKeyInput())
				return true;
		}
		return false;
	}
}
