/*
 * Turns key presses and committed words into clicks, vibrations and spoken words, each gated by
 * settings that the setters store. No sound can play until setKeyboardView has set a SoundHandler,
 * because play looks up sound ids through it and plays nothing while none is set. Vibration runs
 * for any length above zero. The text-to-speech engine is made for the first word that is read and
 * is reused for later ones.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.accessibility.AccessibilityManager;

import com.solrefen.android.settings.preferences2.ReadWordsMode;

/**
 * Key sounds, vibration and words read aloud, as the settings ask for them. The sounds are the
 * keyboard theme's (its SoundHandler loads them).
 */
public final class FeedbackManager {
    private final Context context;
    /**
     * Plays at most four sounds at once on the system stream; setKeyboardView loads and unloads
     * each theme's sounds in this one pool.
     */
    final SoundPool soundPool = new SoundPool(4, AudioManager.STREAM_SYSTEM, 0);
    private SoundHandler sounds;
    private TextToSpeech speech;
    /**
     * A length of zero or less turns key-press vibration off, because vibrate skips such lengths.
     */
    private long vibrationLength;
    private long correctionVibrationLength;
    private float volume;
    private float correctionVolume;
    private boolean soundOn;
    private boolean correctionSoundOn;
    /**
     * The default reads words aloud only while the system's touch exploration is on.
     */
    private ReadWordsMode readWordsMode = ReadWordsMode.AUTOMATIC;

    FeedbackManager(Context context) {
        this.context = context;
    }

    public void setVibrationLength(long vibrationLength) {
        this.vibrationLength = vibrationLength;
    }

    public void setCorrectionVibrationLength(long correctionVibrationLength) {
        this.correctionVibrationLength = correctionVibrationLength;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setCorrectionVolume(float correctionVolume) {
        this.correctionVolume = correctionVolume;
    }

    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
    }

    public void setCorrectionSoundOn(boolean correctionSoundOn) {
        this.correctionSoundOn = correctionSoundOn;
    }

    public void setReadWordsMode(ReadWordsMode readWordsMode) {
        this.readWordsMode = readWordsMode;
    }

    /** Loads the sounds of the keyboard view's theme. */
    void setKeyboardView(LatinKeyboardBaseView keyboardView) {
        // The old theme's sounds are unloaded first, so switching views does not leave them loaded
        // in the pool.
        if (sounds != null) {
            sounds.unloadSounds(soundPool);
        }
        sounds = keyboardView.getSoundHandler();
        if (sounds != null) {
            sounds.loadSounds(context, keyboardView, soundPool);
        }
    }

    /** A key was pressed: its click and a vibration. */
    void keyPressed(int primaryCode) {
        vibrate(vibrationLength);
        if (soundOn) {
            // Return, delete and space have their own sounds; any other code plays the standard
            // click.
            play(primaryCode == '\n' ? SoundEffect.KEYPRESS_RETURN_SOUND : primaryCode == LatinIME.KEYCODE_DELETE ? SoundEffect.KEYPRESS_DELETE_SOUND
                    : primaryCode == ' ' ? SoundEffect.KEYPRESS_SPACEBAR_SOUND : SoundEffect.KEYPRESS_STANDARD_SOUND, volume);
        }
    }

    /** A word was typed; an auto-correction also sounds and vibrates. */
    void wordCommitted(CharSequence word, boolean corrected) {
        if (corrected) {
            vibrate(correctionVibrationLength);
            if (correctionSoundOn) {
                play(SoundEffect.AUTO_CORRECTION_SOUND, correctionVolume);
            }
        }
        // For example, with CORRECTION_ONLY and corrected false, nothing is read, and AUTOMATIC
        // asks the accessibility service on every word.
        boolean read = readWordsMode == ReadWordsMode.ALWAYS_READ || (readWordsMode == ReadWordsMode.CORRECTION_ONLY && corrected)
                || (readWordsMode == ReadWordsMode.AUTOMATIC
                        && ((AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE)).isTouchExplorationEnabled());
        if (read) {
            if (speech == null) {
                speech = new TextToSpeech(context, null);
            }
            // QUEUE_ADD speaks words typed in quick succession one after another instead of
            // cutting the previous one off.
            speech.speak(word, TextToSpeech.QUEUE_ADD, null, null);
        }
    }

    private void play(SoundEffect effect, float level) {
        // With no handler, or a theme that has no sound for this effect, the id is null and
        // nothing plays.
        Integer id = sounds == null ? null : sounds.getSoundId(effect);
        if (id != null) {
            // The same level on both channels, priority 1, no loop and the normal rate.
            soundPool.play(id, level, level, 1, 0, 1f);
        }
    }

    private void vibrate(long length) {
        if (length > 0) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(length);
        }
    }
}
