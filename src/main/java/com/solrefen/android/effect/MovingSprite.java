/*
 * Adds velocity, edge bouncing and a lifetime to the sprite, after which it shrinks. Each update
 * bounces the sprite off any enabled edge it has reached while heading toward that edge, then
 * moves it by speed times direction on each axis. startMoving must be called first, because a
 * sprite that is not moving keeps its place. The copy constructor clones a template sprite's
 * layout.
 */
package com.solrefen.android.effect;

import android.content.Context;
import android.graphics.RectF;

import java.util.LinkedList;
import java.util.List;

public class MovingSprite extends FallingSprite {
    protected boolean canChangeXdirection;
    protected boolean canChangeYdirection;
    protected long lastRightTurn, lastBottomTurn;
    protected Velocity velocity = new Velocity();
    protected List trail = new LinkedList();
    protected boolean isMoving;
    /**
     * Effectively unlimited until extendLifetime sets it to 60000 ms, counted from lastUpdate.
     */
    private long lifetime = Long.MAX_VALUE;
    protected boolean turnAtRightEdge;
    protected boolean turnAtTopEdge;
    protected boolean turnAtBottomEdge;
    protected boolean turnAtLeftEdge;

    public MovingSprite(Context context) {
        super(context);
    }

    /**
     * Copies edge flags, resource, rotation flag, size, lifetime and position, but not velocity.
     * Width and height are copied before the drawable is set, so setDrawable keeps them instead of
     * the drawable's intrinsic size.
     */
    public MovingSprite(MovingSprite original) {
        this(original.context);
        turnAtRightEdge = original.turnAtRightEdge;
        turnAtTopEdge = original.turnAtTopEdge;
        turnAtBottomEdge = original.turnAtBottomEdge;
        turnAtLeftEdge = original.turnAtLeftEdge;
        resourceId = original.resourceId;
        rotating = original.rotating;
        width = original.width;
        lifetime = original.lifetime;
        height = original.height;
        x = original.x;
        y = original.y;
        if (resourceId != 0) {
            setImageResource(resourceId);
        } else if (original.drawable != null) {
            setDrawable(original.drawable);
        }
    }

    public void update(long time, int canvasWidth, int canvasHeight) {
        // Past its lifetime, the sprite shrinks by one unit on each update.
        if (System.currentTimeMillis() - lastUpdate > lifetime) {
            drift(1);
        }
        if (isMoving) {
            // Reset each update and cleared only for an axis that bounced in this same call.
            canChangeXdirection = canChangeYdirection = true;
            // A bounce happens only when the sprite is heading toward the edge, so a sprite
            // already turned back is not flipped again on the next update.
            if (turnAtRightEdge && velocity.getDirectionX() == 1 && (x + width >= canvasWidth)) {
                lastRightTurn = System.currentTimeMillis();
                velocity.reverseX();
                canChangeXdirection = false;
            }
            if (turnAtLeftEdge && velocity.getDirectionX() == -1 && (x <= 0)) {
                // The left edge also records lastRightTurn, so that field holds the time of the
                // last horizontal bounce on either side.
                lastRightTurn = System.currentTimeMillis();
                velocity.reverseX();
                canChangeXdirection = false;
            }
            if (turnAtBottomEdge && velocity.getDirectionY() == 1 && (y + height >= canvasHeight)) {
                lastBottomTurn = System.currentTimeMillis();
                velocity.reverseY();
                canChangeYdirection = false;
            }
            if (turnAtTopEdge && velocity.getDirectionY() == -1 && (y <= 0)) {
                lastBottomTurn = System.currentTimeMillis();
                velocity.reverseY();
                canChangeYdirection = false;
            }

            // For example, a speed of 3 with direction -1 moves x left by 3 units per update.
            x += velocity.getSpeedX() * velocity.getDirectionX();
            y += velocity.getSpeedY() * velocity.getDirectionY();
        }
    }

    public final Velocity getVelocity() {
        return velocity;
    }

    /**
     * Shrinks each positive dimension and shifts the origin by the same amount, so the right and
     * bottom edges stay put. For example, x 100 and width 20 become x 101 and width 19.
     */
    protected final void drift(float shiftAmount) {
        if (height > 0) {
            height = height - shiftAmount;
            y = y + shiftAmount;
        }
        if (width > 0) {
            width = width - shiftAmount;
            x = x + shiftAmount;
        }
    }

    public final void startMoving() {
        isMoving = true;
    }

    public final RectF getBounds() {
        return bounds;
    }

    @Override
    public String toString() {
        return ", canChangeYdirection=" + canChangeYdirection + ", isMoving=" + isMoving + ", sRectangle=" + bounds + "]";
    }

    public final void extendLifetime() {
        // Sets the lifetime to one minute.
        lifetime = (long) (1 * 60 * 1000);
    }

    public final void accelerate(Axis axis, final float value) {
        velocity.accelerate(axis, value);
    }

    public final void decelerate(Axis axis, final float value) {
        velocity.decelerate(axis, value);
    }
}
