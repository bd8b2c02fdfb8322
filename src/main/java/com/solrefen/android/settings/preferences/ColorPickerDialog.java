/*
 * A modal color-picker dialog. The picker view reports each color change to the dialog, which
 * copies it into a preview panel and passes it to an optional listener as a live update. OK
 * reports the panel's color, cancel reports the color the dialog was built with, and either one
 * then dismisses the dialog. The listener may be set after construction; until then, changes only
 * update the panel.
 */
package com.solrefen.android.settings.preferences;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrefen.android.LayoutIds;
import com.solrefen.android.StyleIds;
import com.solrefen.android.ViewIds;

public final class ColorPickerDialog extends Dialog implements View.OnClickListener, ColorChangeListener {

    private TextView labelView;
    private ColorPickerView colorPickerView;
    private ColorPickerPanelView colorPanel;
    private ColorPickedListener listener;
    /**
     * Color given to the constructor, handed back to the listener on cancel so the caller can
     * restore it.
     */
    private int initialColor;

    public final void setHexColor(final String colString) {
        colorPickerView.setHexColor(colString);
    }

    public ColorPickerDialog(final Context context, final int initialColor) {
        super(context, StyleIds.dialogTheme);

        // Asks for a 32-bit RGBA window surface, so the picker's colors are not drawn at a reduced
        // pixel depth.
        getWindow().setFormat(PixelFormat.RGBA_8888);

        View dialogLayout = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                LayoutIds.dialog_color_picker, null);
        setContentView(dialogLayout);

        colorPickerView = (ColorPickerView) dialogLayout.findViewById(ViewIds.colorPickerView);
        colorPanel = (ColorPickerPanelView) dialogLayout.findViewById(ViewIds.colorPanel);
        labelView = (TextView) dialogLayout.findViewById(ViewIds.colorPickerLabel);

        Button okButton = (Button) dialogLayout.findViewById(ViewIds.okButton);
        Button cancelButton = (Button) dialogLayout.findViewById(ViewIds.cancelButton);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Registered before the initial color is set, so any callback that setColor triggers
        // already reaches this dialog.
        colorPickerView.setOnColorChangedListener(this);
        colorPickerView.setColor(initialColor);

        this.initialColor = initialColor;
    }

    @Override
    public final void onColorChanged(final int color) {
        colorPanel.setColor(color);
        if (listener != null) {
            // The value is read back from the panel after being set there, so the listener sees
            // what the preview shows.
            listener.onPickerUpdated(colorPanel.getColor());
        }
    }

    public final void updatePicker() {
        colorPickerView.refresh();
    }

    public final void setLabel(final String labelStr) {
        labelView.setText(labelStr);
    }

    public final void setListener(final ColorPickedListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(final View v) {
        // Without a listener, both buttons only dismiss. Clicks from any other view send nothing
        // but still dismiss.
        if (listener != null) {
            if (v.getId() == ViewIds.okButton) {
                listener.onColorPicked(colorPanel.getColor(), false);
            } else if (v.getId() == ViewIds.cancelButton) {
                listener.onColorPicked(initialColor, true);
            }
        }
        dismiss();
    }
}
