/*
 * Returns the last key whose bounds hold the point. When nearbyCodes is given, it also fills that
 * array with the codes of keys inside or within the proximity threshold, ordered by rising squared
 * distance.
 */
package com.android.inputmethod.latin;

import android.inputmethodservice.Keyboard;

import java.util.Arrays;

/** The key that holds the point; nearby codes come from the keys within the proximity threshold. */
final class DefaultKeyLayout extends KeyLayoutStrategy
{
	@Override
	int getKeyIndex(int x, int y, int[] nearbyCodes)
	{
		if (keys == null)
			return NOT_A_KEY;
		int touchX = getTouchX(x);
		int touchY = getTouchY(y);
		int primaryIndex = NOT_A_KEY;
		int[] distances = nearbyCodes == null ? null : new int[nearbyCodes.length];
		if (distances != null)
			Arrays.fill(distances, Integer.MAX_VALUE);
		for (int i = 0; i < keys.length; i++)
		{
			Keyboard.Key key = keys[i];
			boolean inside = key.isInside(touchX, touchY);
			if (inside)
				primaryIndex = i;
			int dist = key.squaredDistanceFrom(touchX, touchY);
			if (distances == null || !(inside || dist < proximityThresholdSquare) || key.codes == null)
				continue;
			// insertion by distance
			for (int j = 0; j < distances.length; j++)
			{
				if (distances[j] > dist)
				{
					// A closer key shifts later entries right by n slots and drops any that pass
					// the end, then writes its first n codes with its distance. With length 4, j 1
					// and two codes, slot 1 moves to 3, and slots 2 and 3 are dropped.
					int n = Math.min(key.codes.length, distances.length - j);
					System.arraycopy(distances, j, distances, j + n, distances.length - j - n);
					System.arraycopy(nearbyCodes, j, nearbyCodes, j + n, nearbyCodes.length - j - n);
					System.arraycopy(key.codes, 0, nearbyCodes, j, n);
					Arrays.fill(distances, j, j + n, dist);
					break;
				}
			}
		}
		return primaryIndex;
	}
}
