/*
 * A dialog preference that stores a volume level as a float fraction of the ring stream's maximum
 * index. The seek bar runs from zero to that maximum; opening the dialog maps the persisted
 * fraction onto it, each move plays a standard key-press sound at the matching fraction, and the
 * reset button restores the default. A positive close turns the bar position back into a fraction,
 * persists it and notifies listeners.
 */
package com.solrefen.android.settings.preferences;

import android.content.Context;
import android.media.AudioManager;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.solrefen.android.LayoutIds;
import com.solrefen.android.ViewIds;

/**
 * Class that provides volume sound setting.
 */
public final class VolumePreference extends DialogPreference implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Default fraction from android:defaultValue, 0.5 when the attribute is missing.
     */
    private final float defaultVolume;
    private float volume;
    private final int minVolume;
    private final int maxVolume;
    private AudioManager audioManager;

    private SeekBar seekBar;
    private Button resetButton;

    public VolumePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        defaultVolume = attrs.getAttributeFloatValue("http://schemas.android.com/apk/res/android", "defaultValue",
                0.5F);

        // Get the max/min values for the volume
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        minVolume = 0;
        // The bar's step count equals the ring stream's maximum volume index reported by the audio
        // service.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
    }

    @Override
    protected View onCreateDialogView() {

        // Get current value from preferences
        this.volume = getPersistedFloat(defaultVolume);

        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                LayoutIds.volumepreferencelayout, null);

        this.seekBar = (SeekBar) view.findViewById(ViewIds.seekBar);
        this.seekBar.setMax(this.maxVolume - this.minVolume);
        // Fraction to steps with truncation: with a maximum of 7, 0.5 gives 3.5 and then progress
        // 3.
        this.seekBar.setProgress((int) ((this.volume * this.maxVolume - this.minVolume)));
        this.seekBar.setOnSeekBarChangeListener(this);

        this.resetButton = (Button) view.findViewById(ViewIds.resetButton);

        // Registers the click event here to allow the reset button to trigger
        resetButton.setOnClickListener(this);

        return view;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            if (shouldPersist()) {
                // Normalize the value taken from the slider position
                float value = (float) (((seekBar.getProgress() + minVolume) * 1.0) / maxVolume);

                // A zero position is stored as half a step, e.g. 0.5 / 7 ≈ 0.0714, so the
                // persisted value is never zero.
                if (value == 0F) {
                    value = 0.5F / maxVolume;
                }

                persistFloat(value);
            }

            notifyChanged();
        }
    }

    // Function that handles the display of the value set.
    @Override
    public CharSequence getSummary() {

        // The summary must be set, and it is used as a format pattern for the float, e.g. "%.2f"
        // shows 0.43.
        String summary = super.getSummary().toString();

        return String.format(summary, getPersistedFloat(defaultVolume));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int newVolumeIntValue, boolean fromTouch) {

        // Adds the min value to the progress
        volume = minVolume + newVolumeIntValue;

        // playSoundEffect takes a volume from 0 to 1, so the step is scaled by the maximum; step 7
        // of 7 plays at 1.0.
        float value = (float) ((volume * 1.0) / maxVolume);

        // Play a key press sample at the selected volume
        audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, value);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Do nothing
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Do nothing
    }

    @Override
    public void onClick(View v) {
        if (v == resetButton) {
            volume = defaultVolume;
            // Uses the same truncating mapping as on open; the resulting move also plays the
            // preview sound if the progress changes.
            seekBar.setProgress((int) ((volume * this.maxVolume - this.minVolume)));
        }
    }
}
