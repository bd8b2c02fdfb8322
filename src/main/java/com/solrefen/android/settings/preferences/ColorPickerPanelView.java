/*
 * Fills its whole area with one colour: setColor stores the colour and asks for a redraw, and
 * onDraw paints it.
 */
package com.solrefen.android.settings.preferences;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/** Shows one colour. */
public final class ColorPickerPanelView extends View {
    private int color;

    public ColorPickerPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        // Without invalidate, the old colour would stay on screen until something else redraws the
        // view.
        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(color);
    }
}
