package com.solrefen.android.effect;

/**
 * Speed (pixels per update, never negative) and direction (+1 or -1) on each axis. Sprites start
 * moving right and down.
 */
public final class Velocity {
    private int directionX = 1;
    private int directionY = 1;
    private float speedX;
    private float speedY;

    public int getDirectionX() {
        return directionX;
    }

    public int getDirectionY() {
        return directionY;
    }

    public void setDirectionX(int directionX) {
        this.directionX = directionX;
    }

    public void reverseX() {
        directionX = -directionX;
    }

    public void reverseY() {
        directionY = -directionY;
    }

    public float getSpeedX() {
        return speedX;
    }

    public float getSpeedY() {
        return speedY;
    }

    public void setSpeedX(float speedX) {
        this.speedX = speedX;
    }

    public void setSpeedY(float speedY) {
        this.speedY = speedY;
    }

    public void accelerate(Axis axis, float value) {
        if (axis == Axis.AXIS_X) {
            speedX += value;
        } else {
            speedY += value;
        }
    }

    /** Slows down on the axis, at most to a standstill. */
    public void decelerate(Axis axis, float value) {
        if (axis == Axis.AXIS_X) {
            speedX = Math.max(0, speedX - value);
        } else {
            speedY = Math.max(0, speedY - value);
        }
    }
}
