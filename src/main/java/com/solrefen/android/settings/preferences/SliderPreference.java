/*
 * A dialog preference that edits an integer with a seek bar spanning minValue to maxValue, with
 * range, default and display texts read from XML attributes that have fallback defaults. Opening
 * the dialog loads the persisted value and maps it onto the bar as an offset from minValue. Moving
 * the bar updates value and, when showValues is set, a text label; the reset button moves the bar
 * back to the default. Only a positive close persists value and notifies listeners, and the
 * summary formats the persisted value into the summary text.
 */
package com.solrefen.android.settings.preferences;

import android.content.Context;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solrefen.android.LayoutIds;
import com.solrefen.android.StringIds;
import com.solrefen.android.ViewIds;

/**
 * Class that creates the slider style for the <code>DialogPreference</code> class.
 */
public class SliderPreference extends DialogPreference implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Texts under the two ends of the bar; left as the layout's own text when empty.
     */
    private String minValueText;
    private String maxValueText;
    /**
     * Shown instead of the number when the bar sits at either end and the text is non-empty.
     */
    private String atMaxValueText;
    private String atMinValueText;
    private String valueTrailingText;

    /**
     * With no attributes the range is 35 to 60 and the default 46.
     */
    protected int minValue;
    protected int maxValue;

    protected int defaultValue;

    private boolean showValues;

    /**
     * Displayed value is the real value divided by this, e.g. a factor of 10 shows 46 as 4.6.
     */
    private float displayValueDivisionFactor;

    /**
     * Current value in real units, not bar offset; holds unsaved edits until the dialog closes.
     */
    private int value;

    private SeekBar seekBar;
    private TextView valueView;

    private Button resetButton;

    public SliderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Get the values from the attrs
        minValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "minValue", 35);
        maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "maxValue", 60);
        defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 46);
        showValues = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "showValues", false);

        // Each text attribute is a string resource reference; when it is absent, the matching
        // built-in string is used.
        valueTrailingText = context.getResources().getString(
                attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "valueTrailingText",
                        StringIds.sliderValueTrailingText));

        minValueText = context.getResources().getString(
                attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "minValueText",
                        StringIds.sliderMinValueText));
        maxValueText = context.getResources().getString(
                attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "maxValueText",
                        StringIds.sliderMaxValueText));
        atMaxValueText = context.getResources().getString(
                attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "atMaxValueText",
                        StringIds.sliderAtMaxValueText));
        atMinValueText = context.getResources().getString(
                attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "atMinValueText",
                        StringIds.sliderAtMinValueText));

        displayValueDivisionFactor = attrs.getAttributeFloatValue("http://schemas.android.com/apk/res-auto",
                "displayValueDivisionFactor", 1F);
    }

    @Override
    protected View onCreateDialogView() {

        // Get current value from preferences
        value = this.getPersistedInt(defaultValue);

        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                LayoutIds.sliderpreferencelayout, null);

        this.seekBar = (SeekBar) view.findViewById(ViewIds.seekBar);
        // The bar counts offsets: with the default range its max is 25, and a value of 46 becomes
        // progress 11.
        this.seekBar.setMax(maxValue - minValue);
        this.seekBar.setProgress(value - minValue);
        this.seekBar.setOnSeekBarChangeListener(this);

        if (minValueText != null && minValueText.length() > 0) {
            TextView minText = (TextView) view.findViewById(ViewIds.minValueLabel);
            minText.setText(minValueText);
        }
        if (maxValueText != null && maxValueText.length() > 0) {
            TextView maxText = (TextView) view.findViewById(ViewIds.maxValueLabel);
            maxText.setText(maxValueText);
        }

        this.resetButton = (Button) view.findViewById(ViewIds.resetButton);
        this.valueView = (TextView) view.findViewById(ViewIds.valueLabel);

        // Hidden label means onProgressChanged never writes to it.
        if (!showValues) {
            valueView.setVisibility(View.GONE);
        }

        resetButton.setOnClickListener(this);

        return view;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // With shouldPersist false, nothing is stored but listeners are still notified.
        if (positiveResult) {
            if (shouldPersist()) {
                persistInt(value);
            }

            notifyChanged();
        }
    }

    // Function that handles the display of the value set.
    @Override
    public CharSequence getSummary() {

        CharSequence summary = super.getSummary();

        // The summary is the format pattern: "Size: %d" gives "Size: 46 ", a summary without a
        // specifier shows no number, and an empty summary gives an empty string.
        return String.format(TextUtils.isEmpty(summary) ? "" : summary + " ", getPersistedInt(defaultValue));
    }

    @Override
    public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) {

        // Converts the offset back, e.g. progress 11 with minimum 35 gives 46.
        value = minValue + newValue;

        if (showValues) {
            // At the minimum with no atMin text, the label keeps whatever it showed before.
            if (value <= minValue) {
                if (!TextUtils.isEmpty(atMinValueText)) {
                    valueView.setText(atMinValueText);
                }
            } else {
                // Keeps two decimals by truncation: 47 with factor 3 gives 15.666..., then 1566,
                // then 15.66.
                int displayIntValue = (int) ((value / displayValueDivisionFactor) * 100.0);
                double displayValue = ((double) displayIntValue) / 100;
                valueView.setText(displayValue + " " + valueTrailingText);
            }

            // Checked after the numeric text is set, so at the maximum the atMax text replaces it.
            if (value >= maxValue && !TextUtils.isEmpty(atMaxValueText)) {
                valueView.setText(atMaxValueText);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
    }

    @Override
    public void onClick(View v) {

        if (v == resetButton) {
            // setProgress calls onProgressChanged when the progress differs, which refreshes value
            // and the label.
            value = defaultValue;
            seekBar.setProgress(value - minValue);
        }
    }
}
