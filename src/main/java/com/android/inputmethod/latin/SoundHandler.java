package com.android.inputmethod.latin;

import android.content.Context;
import android.media.SoundPool;

/**
 * The key sounds of a theme, loaded into a sound pool. A theme names its class (keyboard view
 * attribute 29) and the view creates it by that name.
 */
public interface SoundHandler
{
	void loadSounds(Context context, LatinKeyboardBaseView keyboardView, SoundPool soundPool);

	void release();

	/** The sound pool id of the effect's sound, or null when the theme has none. */
	Integer getSoundId(SoundEffect effect);

	void unloadSounds(SoundPool soundPool);
}
