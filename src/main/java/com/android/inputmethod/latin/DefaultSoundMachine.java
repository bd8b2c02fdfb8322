/*
 * Loads keyboard sound effects into a SoundPool and keeps the map from effect to sound id that
 * getSoundId reads and unloadSounds walks. loadSounds must run before lookups return real ids;
 * until then getSoundId returns Integer.MIN_VALUE.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.media.SoundPool;

import com.solrefen.android.SoundRes;
import com.solrefen.android.ui.KeyboardViews;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultSoundMachine implements SoundHandler {

    private Map soundIds;

    @Override
    public void loadSounds(Context context, LatinKeyboardBaseView keyboardView, SoundPool soundPool) {
        // With no keyboard view the map stays empty, so every lookup returns null.
        if (keyboardView == null) {
            soundIds = new HashMap();
            return;
        }
        int returnKeySoundId = keyboardView.getReturnKeySoundRes();
        int deleteKeySoundId = keyboardView.getDeleteKeySoundRes();
        int standardKeySoundId = keyboardView.getStandardKeySoundRes();
        int spaceBarKeySoundId = keyboardView.getSpacebarKeySoundRes();
        int autocorrectSoundId = keyboardView.getAutoCorrectionSoundRes();
        soundIds = new HashMap();
        // Theme sounds load through the theme context for the keyboard mode; a resource id of 0
        // means that key has no sound.
        Context mContext = KeyboardViews.getThemeContext(context, keyboardView.getKeyboardMode());
        if (returnKeySoundId != 0) {
            soundIds.put(SoundEffect.KEYPRESS_RETURN_SOUND, soundPool.load(mContext,
                    returnKeySoundId, 2));
        }
        if (deleteKeySoundId != 0) {
            soundIds.put(SoundEffect.KEYPRESS_DELETE_SOUND, soundPool.load(mContext,
                    deleteKeySoundId, 2));
        }
        if (standardKeySoundId != 0) {
            soundIds.put(SoundEffect.KEYPRESS_STANDARD_SOUND,
                    soundPool.load(mContext, standardKeySoundId, 2));
        }
        if (spaceBarKeySoundId != 0) {
            // The spacebar sound is loaded with priority 3, the other sounds with 2.
            soundIds.put(SoundEffect.KEYPRESS_SPACEBAR_SOUND,
                    soundPool.load(mContext, spaceBarKeySoundId, 3));
        }
        // Auto-correction always gets a sound: when the theme has none, the default resource is
        // loaded through the plain context.
        if (autocorrectSoundId != 0) {
            soundIds.put(SoundEffect.AUTO_CORRECTION_SOUND, soundPool.load(mContext,
                    autocorrectSoundId, 2));
        } else {
            soundIds.put(SoundEffect.AUTO_CORRECTION_SOUND, soundPool.load(context,
                    SoundRes.auto_correction, 2));
        }
    }

    @Override
    public void release() {
    }

    @Override
    public Integer getSoundId(SoundEffect effect) {
        return soundIds == null ? Integer.valueOf(Integer.MIN_VALUE) : (Integer) soundIds.get(effect);
    }

    @Override
    public final void unloadSounds(SoundPool soundpool) {
        if (soundpool == null || soundIds == null || soundIds.size() <= 0) {
            return;
        }
        // Null ids are skipped, and the entries remain in the map after unloading.
        for (Map.Entry entry : (Set<Map.Entry>) soundIds.entrySet()) {
        	if (entry!=null && entry.getValue()!=null){
        		soundpool.unload((Integer) entry.getValue());

        	}
        }

    }
}
