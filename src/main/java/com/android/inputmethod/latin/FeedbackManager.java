package com.android.inputmethod.latin;

import com.solrefen.android.settings.preferences2.ReadWordsMode;

/** Key sounds and vibration: what the settings ask for, played as keys are pressed. */
public final class FeedbackManager {
    private long vibrationLength;
    private long correctionVibrationLength;
    private float volume;
    private float correctionVolume;
    private boolean soundOn;
    private boolean correctionSoundOn;
    private ReadWordsMode readWordsMode;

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
}
