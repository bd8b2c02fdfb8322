package com.android.inputmethod.latin;

import com.solrefen.tablet.AItypeKey;

/**
 * For popup keyboards: the key nearest to the finger within the slide allowance (from its edge),
 * so a finger that slides a little past the small keys still picks one. The allowance is doubled above the keys.
 */
final class ScaledKeyLayout extends KeyLayoutStrategy
{
	private final int slideAllowanceSquare;
	private final int slideAllowanceSquareTop;

	ScaledKeyLayout(float slideAllowance)
	{
		slideAllowanceSquare = (int) (slideAllowance * slideAllowance);
		slideAllowanceSquareTop = slideAllowanceSquare * 2;
	}

	@Override
	int getKeyIndex(int x, int y, int[] nearbyCodes)
	{
		if (keys == null)
			return NOT_A_KEY;
		int touchX = getTouchX(x);
		int touchY = getTouchY(y);
		int closestKeyIndex = NOT_A_KEY;
		int closestKeyDist = y < 0 ? slideAllowanceSquareTop : slideAllowanceSquare;
		for (int i = 0; i < keys.length; i++)
		{
			// distance to the key's edge: 0 on the key
			AItypeKey key = (AItypeKey) keys[i];
			int dx = Math.max(0, Math.max(key.x - touchX, touchX - (int) (key.x + key.keyWidth)));
			int dy = Math.max(0, Math.max(key.y - touchY, touchY - (int) (key.y + key.keyHeight)));
			int dist = dx * dx + dy * dy;
			if (dist < closestKeyDist)
			{
				closestKeyIndex = i;
				closestKeyDist = dist;
			}
		}
		if (nearbyCodes != null && closestKeyIndex != NOT_A_KEY && nearbyCodes.length > 0)
			nearbyCodes[0] = keys[closestKeyIndex].codes[0];
		return closestKeyIndex;
	}
}
