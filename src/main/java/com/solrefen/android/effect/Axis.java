package com.solrefen.android.effect;

/** Axis of a sprite's velocity. */
public enum Axis {
    AXIS_X,
    AXIS_Y
}
