/*
 * Four keyboard layouts, each docked or floating and full or split; the three checks below sort a
 * mode along those two axes.
 */
package com.solrefen.tablet;

public enum KeyboardMode { 
	DOCKED_FULL_KEYBOARD,
	DOCKED_SPLIT_KEYBOARD, 
	FLOATING_SPLIT_KEYBOARD, 
	FLOATING_FULL_KEYBOARD;
	
	public final boolean isFloating() {
		return this == FLOATING_FULL_KEYBOARD || this == FLOATING_SPLIT_KEYBOARD;
	}
	
	public final boolean isSplit() {
		return this == DOCKED_SPLIT_KEYBOARD || this == FLOATING_SPLIT_KEYBOARD;
	}
	
	/**
	 * For each of the four modes, this answers the opposite of isFloating.
	 */
	public final boolean isDocked() {
		return this == DOCKED_SPLIT_KEYBOARD || this == DOCKED_FULL_KEYBOARD;
	}
}
