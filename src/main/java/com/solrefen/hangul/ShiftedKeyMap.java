package com.solrefen.hangul;

import android.util.SparseIntArray;

/**
 * The keys of the shifted Korean layout send their double consonant or vowel (Hangul compatibility
 * jamo); each maps to the Latin letter whose shifted jamo it is.
 */
final class ShiftedKeyMap extends SparseIntArray {
	ShiftedKeyMap() {
		put(0x3143, 'q');
		put(0x3149, 'w');
		put(0x3138, 'e');
		put(0x3132, 'r');
		put(0x3146, 't');
		put(0x3152, 'o');
		put(0x3156, 'p');
	}
}
