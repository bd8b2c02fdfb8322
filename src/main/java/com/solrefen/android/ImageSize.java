/*
 * Chooses the downsampling target in loadScaledBitmap: SMALL means 50 pixels, BIG means screen
 * bounds.
 */
package com.solrefen.android;

public enum ImageSize {
	SMALL, BIG;
}
