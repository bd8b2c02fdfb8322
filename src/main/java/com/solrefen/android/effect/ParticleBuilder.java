package com.solrefen.android.effect;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.Random;

/**
 * A particle that is also the template for more: the builder is configured once, and each
 * createParticle() copies its settings into a new particle with one of its drawables, sized by
 * its size mode. A particle enters at its spawn edge, may turn sideways at random intervals, and
 * may sway.
 */
public final class ParticleBuilder extends MovingSprite {
    private Random random = new Random();
    private long minDirectionChangeInterval;
    private long maxDirectionChangeInterval;
    private long nextDirectionChange;
    private SpawnEdge spawnEdge = SpawnEdge.ABOVE;
    private boolean changingDirection;
    private boolean randomPosition;
    private boolean swaying;
    private float swayPhase;
    private boolean spawned;
    private SizeMode sizeMode;
    private Drawable[] drawables;

    public ParticleBuilder(Context context) {
        super(context);
    }

    private ParticleBuilder(ParticleBuilder builder) {
        super(builder);
        random = builder.random;
        minDirectionChangeInterval = builder.minDirectionChangeInterval;
        maxDirectionChangeInterval = builder.maxDirectionChangeInterval;
        spawnEdge = builder.spawnEdge;
        changingDirection = builder.changingDirection;
        randomPosition = builder.randomPosition;
        swaying = builder.swaying;
        swayPhase = (float) (random.nextFloat() * Math.PI * 2);
        sizeMode = builder.sizeMode;
    }

    public ParticleBuilder createParticle() {
        final ParticleBuilder particle = new ParticleBuilder(this);
        if (drawables != null && drawables.length > 0) {
            particle.setDrawable(drawables[random.nextInt(drawables.length)]);
        }
        if (sizeMode != null) {
            particle.applySize(sizeMode, 1f, random, true);
        }
        return particle;
    }

    /**
     * Resizes from the current size: INFLATE grows it by a random factor between 1 and factor,
     * RANDOM takes a random fraction up to factor. Without keepAspectRatio the height gets its own
     * random factor. Neither side goes below the minimum size.
     */
    public void applySize(SizeMode mode, float factor, Random random, boolean keepAspectRatio) {
        final float widthScale = scale(mode, factor, random);
        final float heightScale = keepAspectRatio ? widthScale : scale(mode, factor, random);
        setWidth((int) (width * widthScale));
        setHeight((int) (height * heightScale));
    }

    private static float scale(SizeMode mode, float factor, Random random) {
        if (mode == SizeMode.INFLATE) {
            return 1f + random.nextFloat() * (factor - 1f);
        }
        return random.nextFloat() * factor;
    }

    @Override
    public void update(long time, int canvasWidth, int canvasHeight) {
        if (!spawned) {
            spawn(canvasWidth, random);
        }
        super.update(time, canvasWidth, canvasHeight);
        if (!isMoving) {
            return;
        }
        // A bounce in this update (canChangeXdirection false) takes precedence over a random turn.
        if (changingDirection && canChangeXdirection && time >= nextDirectionChange) {
            if (random.nextBoolean()) {
                velocity.reverseX();
            }
            nextDirectionChange = time + minDirectionChangeInterval
                    + (long) (random.nextFloat() * (maxDirectionChangeInterval - minDirectionChangeInterval));
        }
        if (swaying) {
            x += (float) Math.sin(time / 250.0 + swayPhase);
        }
    }

    @Override
    public void restart(int canvasWidth, int canvasHeight, Random random) {
        super.restart(canvasWidth, canvasHeight, random);
        spawn(canvasWidth, random);
    }

    /** Places the particle just outside its spawn edge, at a random or the middle position. */
    private void spawn(int canvasWidth, Random random) {
        spawned = true;
        if (spawnEdge == SpawnEdge.ABOVE) {
            y = -height;
            x = randomPosition ? random.nextFloat() * Math.max(1, canvasWidth - width) : (canvasWidth - width) / 2;
        }
    }

    public void setRandom(Random random) {
        this.random = random;
    }

    public void setMinDirectionChangeInterval(long interval) {
        minDirectionChangeInterval = interval;
    }

    public void setMaxDirectionChangeInterval(long interval) {
        maxDirectionChangeInterval = interval;
    }

    public void setSpawnEdge(SpawnEdge spawnEdge) {
        this.spawnEdge = spawnEdge;
    }

    /** Bounces off the left and right edges. */
    public void enableHorizontalTurns() {
        turnAtLeftEdge = true;
        turnAtRightEdge = true;
    }

    /**
     * Turns back down at the top edge. The bottom stays open, so a particle falls out and is
     * spawned again.
     */
    public void enableVerticalTurns() {
        turnAtTopEdge = true;
    }

    public void setChangingDirection(boolean changingDirection) {
        this.changingDirection = changingDirection;
    }

    public void enableRandomPosition() {
        randomPosition = true;
    }

    public void setSizeMode(SizeMode sizeMode) {
        this.sizeMode = sizeMode;
    }

    public void setDrawables(Drawable[] drawables) {
        this.drawables = drawables;
    }

    public void setSwaying(boolean swaying) {
        this.swaying = swaying;
    }
}
