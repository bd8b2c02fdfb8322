/*
 * Screen classes DeviceScreenClassifier chooses from, by layout size or measured diagonal.
 */
package com.solrefen.android;

public enum ScreenSize {
	TABLET_10_INCH,TABLET_7_INCH, BIG_SCREEN_PHONE, PHONE
}
