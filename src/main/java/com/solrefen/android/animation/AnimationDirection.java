package com.solrefen.android.animation;

/**
 * Direction of a two-stage flip between views, as rotation angles in degrees: the old view turns
 * from outStart() to outEnd(), then the new one from inStart() to inEnd().
 */
public enum AnimationDirection {
    LEFT_RIGHT,
    RIGHT_LEFT;

    public static float outStart() {
        return 0;
    }

    public final float outEnd() {
        return this == LEFT_RIGHT ? 90 : -90;
    }

    public final float inStart() {
        return this == LEFT_RIGHT ? -90 : 90;
    }

    public static float inEnd() {
        return 0;
    }

    public final AnimationDirection reverse() {
        return this == LEFT_RIGHT ? RIGHT_LEFT : LEFT_RIGHT;
    }
}
