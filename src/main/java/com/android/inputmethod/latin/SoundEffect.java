package com.android.inputmethod.latin;

/** The sounds a keyboard theme gives. */
public enum SoundEffect
{
	KEYPRESS_RETURN_SOUND, KEYPRESS_DELETE_SOUND, KEYPRESS_STANDARD_SOUND, KEYPRESS_SPACEBAR_SOUND, AUTO_CORRECTION_SOUND
}
