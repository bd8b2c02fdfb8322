package com.android.inputmethod.latin;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.util.Locale;

/**
 * The space bar preview while the space bar is swiped: the current language's name slides with
 * the finger over the preview background, and the next language's name follows it in from the
 * side it is swiped away from.
 */
public final class KeyPreviewDrawable extends Drawable {

    private final Drawable background;

    private final float width;

    private final int height;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private KeyboardSubtype subtype;

    private float offset;

    /**
     * @param languageTextSize text size of the language names; 0 or less sizes them to a third of
     *            the height
     */
    public KeyPreviewDrawable(Drawable background, float width, int height, int languageTextSize) {
        this.background = background;
        this.width = width;
        this.height = height;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(languageTextSize > 0 ? languageTextSize : height / 3f);
        textPaint.setColor(0xffffffff);
    }

    public void setSubtype(KeyboardSubtype subtype) {
        this.subtype = subtype;
    }

    /** The colour of the language names. */
    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    /** The swipe distance the names are moved by. */
    public void setOffset(float offset) {
        this.offset = offset;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.clipRect(0, 0, width, height);
        background.setBounds(0, 0, (int) width, height);
        background.draw(canvas);
        if (subtype != null) {
            float center = width / 2 + offset;
            float baseline = (height - textPaint.ascent() - textPaint.descent()) / 2;
            canvas.drawText(languageName(subtype.getLocale()), center, baseline, textPaint);
            if (offset != 0) {
                float nextCenter = offset > 0 ? center - width : center + width;
                canvas.drawText(languageName(subtype.getNextLocale()), nextCenter, baseline, textPaint);
            }
        }
        canvas.restore();
    }

    private static String languageName(Locale locale) {
        String name = locale.getDisplayLanguage(locale);
        return name.length() == 0 ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        background.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
