package com.solrefen.android.animation;

/**
 * Whether a flip half shrinks the view while it turns away or grows it while it turns back.
 */
public enum FlipDirection {
    SCALE_UP,
    SCALE_DOWN;

    /** Scale at the given point (0 to 1) of the animation; the edge-on view is at 3/4 size. */
    final float getScale(float interpolatedTime) {
        return this == SCALE_UP ? 0.75f + 0.25f * interpolatedTime : 1.0f - 0.25f * interpolatedTime;
    }
}
