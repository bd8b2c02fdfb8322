/*
 * Lets the user pick a colour by touch and reports each colour to a ColorChangeListener. A touch
 * sets the hue from x and the saturation and value from y in the shared hsv array, and setColor
 * fills the same array from a colour. Both then call notifyColor, which rebuilds the colour with
 * the kept alpha and redraws. onDraw paints the gradients that the touch mapping follows.
 */
package com.solrefen.android.settings.preferences;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hue runs across the view. Down the view the colour goes from white (top) through full
 * saturation (middle) to black (bottom). The alpha of the colour last set is kept.
 */
public final class ColorPickerView extends View {
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    private final Paint paint = new Paint();
    private final float[] hsv = new float[3];
    /**
     * HSV carries no alpha, so alpha is kept apart; only setColor changes it, and touches keep it.
     */
    private int alpha = 0xff;
    private ColorChangeListener listener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangedListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        alpha = Color.alpha(color);
        Color.colorToHSV(color, hsv);
        notifyColor();
    }

    public void setHexColor(String hex) {
        setColor(Color.parseColor(hex));
    }

    public void refresh() {
        invalidate();
    }

    private void notifyColor() {
        if (listener != null) {
            listener.onColorChanged(Color.HSVToColor(alpha, hsv));
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamping keeps a touch dragged outside the view within 0..width and 0..height.
        float x = Math.max(0, Math.min(event.getX(), getWidth()));
        float y = Math.max(0, Math.min(event.getY(), getHeight()));
        // The full width maps to 360, which % 360 folds back to red, the gradient's last stop. For
        // example, x = width/3 gives a hue of 120.
        hsv[0] = getWidth() > 0 ? 360f * x / getWidth() % 360f : 0;
        float half = getHeight() / 2f;
        // In the top half, saturation rises from 0 to 1 at full value, so the top is white. In the
        // bottom half, value falls from 1 to 0, so y at three quarters gives value 0.5.
        if (y < half) {
            hsv[1] = y / half;
            hsv[2] = 1;
        } else {
            hsv[1] = 1;
            hsv[2] = half > 0 ? 1 - (y - half) / half : 1;
        }
        notifyColor();
        // Returning true keeps the rest of the gesture's move events coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Shader hues = new LinearGradient(0, 0, getWidth(), 0, HUES, null, Shader.TileMode.CLAMP);
        Shader shades = new LinearGradient(0, 0, 0, getHeight(), new int[]{Color.WHITE, Color.TRANSPARENT, Color.BLACK}, null,
                Shader.TileMode.CLAMP);
        // The shade gradient is drawn over the hues, and its transparent middle leaves the pure
        // hues showing.
        paint.setShader(new ComposeShader(hues, shades, PorterDuff.Mode.SRC_OVER));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
