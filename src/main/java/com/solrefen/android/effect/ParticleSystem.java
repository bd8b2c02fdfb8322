/*
 * Keeps a fixed pool of 70 particles built from one configured template and releases them one at a
 * time on a spawn interval. update moves the particles and draw paints those already moving.
 * Particles that leave the bottom or either side get the default minimum size back, are restarted
 * and given fresh speeds, so the pool is reused rather than grown. Tilt readings from the shake
 * sensor arrive as wind and, in portrait, push moving particles sideways once their magnitude
 * exceeds 1.
 */
package com.solrefen.android.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.solrefen.android.AccelerationListener;
import com.solrefen.android.DrawableIds;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.ShakeSensor;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Responsible for generating Particles
 */
public final class ParticleSystem implements AccelerationListener {
    private final int MAX_PARTICLES = 70;
    private final List particles;
    private final Random random;
    private final long spawnInterval;
    private final Context context;
    private long lastSpawn;
    /**
     * Starts at 1 so the speed formulas never divide by zero, and grows to the widest particle
     * seen.
     */
    private int maxSize = 1;
    /**
     * Written from the sensor callback and read in update.
     */
    private float wind;

    public ParticleSystem(Context context, long spawnInterval, String theme) {
        super();
        this.context = context;
        particles = new ArrayList(MAX_PARTICLES);
        random = new Random(System.currentTimeMillis());

        this.spawnInterval = spawnInterval;
        // Every particle is created from this one builder, so these settings are shared and only
        // size and the per-particle speeds set later vary.
        ParticleBuilder particleBuilder = new ParticleBuilder(context);
        particleBuilder.setRandom(random);
        particleBuilder.setMinDirectionChangeInterval(200L);
        particleBuilder.setMaxDirectionChangeInterval(200L);
        particleBuilder.setSpawnEdge(SpawnEdge.ABOVE);
        particleBuilder.enableHorizontalTurns();
        particleBuilder.enableVerticalTurns();
        particleBuilder.setChangingDirection(true);
        particleBuilder.enableRandomPosition();
        particleBuilder.extendLifetime();
        particleBuilder.accelerate(Axis.AXIS_X, 70f);
        particleBuilder.accelerate(Axis.AXIS_Y, 100f);
        particleBuilder.decelerate(Axis.AXIS_Y, 1f);
        particleBuilder.decelerate(Axis.AXIS_X, 1f);
        particleBuilder.setSizeMode(SizeMode.RANDOM);
        particleBuilder.resetMinSize();

        if ("2012".equals(theme)) {
            // The first image fills four of the nine entries and the fourth image three.
            particleBuilder.setDrawables(new Drawable[]{
                    context.getResources().getDrawable(DrawableIds.theme2012Particle1),
                    context.getResources().getDrawable(DrawableIds.theme2012Particle1),
                    context.getResources().getDrawable(DrawableIds.theme2012Particle1),
                    context.getResources().getDrawable(DrawableIds.theme2012Particle1),
                    context.getResources().getDrawable(DrawableIds.theme2012Particle2),
                    context.getResources().getDrawable(DrawableIds.theme2012Particle3),
                    context.getResources().getDrawable(DrawableIds.theme2012Particle4),
                    context.getResources().getDrawable(DrawableIds.theme2012Particle4),
                    context.getResources().getDrawable(DrawableIds.theme2012Particle4)
            });
            particleBuilder.setSwaying(false);
            particleBuilder.setRotating(false);
        } else {
            particleBuilder.setDrawables(new Drawable[]{
                    context.getResources().getDrawable(DrawableIds.defaultParticle1),
                    context.getResources().getDrawable(DrawableIds.defaultParticle2),
                    context.getResources().getDrawable(DrawableIds.defaultParticle3),
                    context.getResources().getDrawable(DrawableIds.defaultParticle4)
            });
            particleBuilder.setSwaying(true);
            particleBuilder.setRotating(true);
        }
        for (int i = 0; i < MAX_PARTICLES; i++) {
            final ParticleBuilder particle = particleBuilder.createParticle();
            // Sizes are applied before maxSize is taken, so maxSize reflects the final widths.
            particle.applySize(SizeMode.INFLATE, 1.5f, random, true);
            if (particle.getWidth() > maxSize) {
                maxSize = particle.getWidth();
            }
            particles.add(particle);
        }
        // Speeds are set in a second pass, after maxSize has seen every particle, so the
        // size-to-speed ratio uses the true maximum.
        for (int i = 0; i < MAX_PARTICLES; i++) {
            final ParticleBuilder particle = (ParticleBuilder) particles.get(i);
            resetParticle(particle);
        }
        if (ShakeSensor.hasAccelerometer()) {
            ShakeSensor.addListener(this);
        }
    }

    /**
     * Only particles already released by update are painted, in pool order.
     */
    public final void draw(Canvas canvas, Paint paint, int canvasWidth, int canvasHeight) {
        ArrayList copyOfParticles = copyParticles();
        for (int i = 0; i < copyOfParticles.size(); i++) {
            MovingSprite particle = (MovingSprite) copyOfParticles.get(i);
            if (particle != null && particle.isMoving) {
                particle.draw(canvas, 0, canvasWidth, canvasHeight, paint);
            }
        }
    }

    /**
     * The snapshot is taken under the list lock, so a clear on another thread cannot disturb the
     * iteration.
     */
    private ArrayList copyParticles() {
        final ArrayList copyOfParticles;
        synchronized (particles) {
            copyOfParticles = new ArrayList(particles);
        }
        return copyOfParticles;
    }

    public final void update(int canvasWidth, int canvasHeight) {
        final ArrayList copyOfParticles = copyParticles();
        ParticleBuilder particle;
        long currentTime = System.currentTimeMillis();
        for (int i = 0; i < copyOfParticles.size(); i++) {
            particle = (ParticleBuilder) copyOfParticles.get(i);
            if (particle != null) {
                if (!particle.isMoving) {
                    // lastSpawn starts at 0, so the first idle particle starts at once. After
                    // that, at most one particle starts per spawnInterval. With 70 ms, the full
                    // pool needs at least 69 × 70 = 4830 ms to be released.
                    if (currentTime >= lastSpawn) {
                        particle.startMoving();
                        lastSpawn = spawnInterval + currentTime;
                    } else {
                        continue;
                    }
                }
                particle.update(currentTime, canvasWidth, canvasHeight);
                final RectF bounds = particle.getBounds();

                // Reset particles that are out of bounds
                final boolean offScreen = bounds.top > canvasHeight || bounds.right < 0 || bounds.left > canvasWidth;
                if (offScreen) {
                    particle.resetMinSize();
                    particle.restart(canvasWidth, canvasHeight, random);
                    resetParticle(particle);
                } else {
                    if (!GraphicKeyboardUtils.isLandscape(context) && particle.isMoving) {
                        if (wind > 1) {
                            particle.getVelocity().setDirectionX(-1);
                        } else if (wind < -1) {
                            particle.getVelocity().setDirectionX(1);
                        } else {
                            // With wind between -1 and 1, the particle keeps the speeds set in
                            // resetParticle.
                            continue;
                        }
                        particle.setChangingDirection(false);
                        particle.setMinDirectionChangeInterval(60000L);
                        particle.setMaxDirectionChangeInterval(60000L);
                        float speedFactor = Math.abs(wind);
                        // Sideways speed is height² × |wind| / maxSize / 4. For example, height
                        // 20, maxSize 40 and wind 2 give 400 × 2 / 40 × 0.25 = 5.
                        particle.getVelocity().setSpeedX(particle.getHeight() * particle.getHeight() * speedFactor / maxSize * 0.25f);
                    }
                }
            }
        }
    }

    /**
     * Sets fresh speeds for a new or restarted particle. Fall speed is half of height² over
     * maxSize, so height 20 with maxSize 40 falls at 0.5 × 400 / 40 = 5, and larger particles fall
     * faster. Half the time, a particle gets a fixed random sideways speed below 10 in a random
     * direction, with direction changes held off for a minute. Otherwise it drifts at speed 1 and
     * may change direction every 200 ms.
     */
    private void resetParticle(final ParticleBuilder particle) {
        if (particle.getWidth() > maxSize) {
            maxSize = particle.getWidth();
        }
        particle.decelerate(Axis.AXIS_Y, 3f);
        particle.decelerate(Axis.AXIS_X, 2f);
        particle.accelerate(Axis.AXIS_X, 20f);
        particle.accelerate(Axis.AXIS_Y, 100f);
        particle.getVelocity().setSpeedY(0.5f * (particle.getHeight() * particle.getHeight() * 1f / maxSize));
        if (random.nextBoolean()) {
            particle.setChangingDirection(false);
            particle.getVelocity().setSpeedX(random.nextFloat() * 10);
            if (random.nextBoolean()) {
                particle.getVelocity().reverseX();
            }
            particle.setMinDirectionChangeInterval(60000L);
            particle.setMaxDirectionChangeInterval(60000L);
        } else {
            particle.getVelocity().setSpeedX(1f);
            particle.setChangingDirection(true);
            particle.setMinDirectionChangeInterval(200L);
            particle.setMaxDirectionChangeInterval(200L);
        }
    }

    @Override
    public final void onAccelerationChanged(float horizontal) {
        wind = horizontal;
    }

    /**
     * Empties the pool under the list lock; later draw and update calls then do nothing.
     */
    public final void clear() {
        synchronized (particles) {
            particles.clear();
        }
    }
}
