/*
 * Rotates a view about a vertical line through (centerX, centerY) while scaling it. For each
 * frame, applyTransformation interpolates the angle between fromDegrees and toDegrees, takes the
 * scale from the FlipDirection, and writes both into the frame's matrix. initialize must run
 * before the first frame, because it creates the Camera that applyTransformation uses.
 */
package com.solrefen.android.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about its vertical axis through (centerX, centerY), scaling it as it turns.
 */
public class FlipAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final FlipDirection scaleDirection;
    private Camera camera;

    public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
            FlipDirection scaleDirection) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.scaleDirection = scaleDirection;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The angle is interpolated linearly: from 0 to 90 at interpolatedTime 0.5 it is 45
        // degrees.
        final float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
        final float scale = scaleDirection.getScale(interpolatedTime);
        final Matrix matrix = t.getMatrix();

        // save and restore keep the Camera itself unrotated, so each frame starts from zero and
        // does not add to the previous frame's angle.
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Camera rotates about the origin, so the centre is moved to the origin first and back
        // afterwards. This makes the turn happen about (centerX, centerY).
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
        matrix.preScale(scale, scale, centerX, centerY);
    }
}
