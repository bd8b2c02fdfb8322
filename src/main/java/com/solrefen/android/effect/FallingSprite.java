/*
 * Holds the position, size, rotation and bitmap of one sprite and draws it scaled into a rectangle
 * on a canvas. setDrawable or setImageResource must run before draw, because draw paints the
 * cached bitmap. x, y, width and height are copied into bounds on every draw, so subclasses move
 * the sprite by changing those fields.
 */
package com.solrefen.android.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.Random;

public class FallingSprite {
    private static final int MIN_SIZE = 5;
    protected RectF bounds;
    private boolean spinning;
    private float rotation;
    /**
     * Has no effect until setRotationSpeed is called, because spinning starts false.
     */
    private float rotationSpeed = 5;
    protected int resourceId;
    private boolean ready;
    protected Drawable drawable;
    protected Context context;
    protected long lastUpdate;
    protected float y = 0;
    protected float x = 0;
    protected float height, width;
    protected boolean rotating;
    private Bitmap bitmap;
    protected int minSize = MIN_SIZE;

    public FallingSprite(Context context) {
        super();
        this.context = context;
        lastUpdate = System.currentTimeMillis();
        bounds = new RectF(0, 0, 0, 0);
    }

    /**
     * Rotation is applied around the sprite's centre only when rotating is set. The angle then
     * advances by rotationSpeed after each draw when spinning, so a speed of 5 turns the sprite 5
     * degrees per frame.
     */
    public void draw(Canvas canvas, long time, int canvasWidth, int canvasHeight, Paint paint) {
        bounds.left = x;
        bounds.top = y;
        bounds.bottom = y + height;
        bounds.right = x + width;

        if (rotating) {

            canvas.save();
            canvas.rotate(rotation, x + width / 2, y + height / 2);
        }
        canvas.drawBitmap(bitmap, null, bounds, paint);
        if (rotating) {
            canvas.restore();
            if (spinning) {
                rotation += rotationSpeed;
            }
        }
    }

    /**
     * Only moves bounds to the origin at the current size; the next draw overwrites bounds from x
     * and y again.
     */
    public void reset(int canvasWidth, int canvasHeight, Random random) {
        bounds.top = 0;
        bounds.bottom = height;
        bounds.left = 0;
        bounds.right = width;
    }

    /**
     * Also restarts the lifetime clock that MovingSprite.update compares against.
     */
    public void restart(int canvasWidth, int canvasHeight, Random random) {
        lastUpdate = System.currentTimeMillis();
        this.ready = false;

        bounds.top = 0;
        bounds.bottom = height;
        bounds.left = 0;
        bounds.right = width;
    }

    public final void setImageResource(int resourceId) {
        this.resourceId = resourceId;
        drawable = context.getResources().getDrawable(resourceId);
        setDrawable(drawable);
    }

    /**
     * An existing non-zero width or height is kept, so sizes set beforehand survive. The drawable
     * must be a BitmapDrawable, or the cast throws.
     */
    public final void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        if (height == 0) {
            height = this.drawable.getIntrinsicHeight();
        }
        if (width == 0) {
            width = this.drawable.getIntrinsicWidth();
        }
        bitmap = ((BitmapDrawable) this.drawable).getBitmap();
    }

    public final int getWidth() {
        return (int) width;
    }

    public final int getHeight() {
        return (int) height;
    }

    public final void setWidth(int newWidth) {
        // Clamped to minSize, so setWidth(2) with the default minimum gives 5.
        width = Math.max(newWidth, minSize);
    }

    public final void setHeight(int newHeight) {
        height = Math.max(newHeight, minSize);
    }

    public final void setRotating(boolean rotating) {
        this.rotating = rotating;
    }

    public final void setRotationSpeed(float rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
        spinning = rotationSpeed != 0;
    }

    public final void resetMinSize() {
        minSize = MIN_SIZE;
    }
}
