package com.solrefen.android.effect;

import android.graphics.Canvas;
import android.util.Log;

import java.util.concurrent.TimeUnit;

/**
 * Daemon thread which repeatedly locks the surface of an AnimationView,
 * lets the view draw a frame and posts it, sleeping between frames.
 */
public class RenderThread extends Thread {

    /* How long to Sleep (ms) */
    protected final int frameDelayMs;

    /* A variable to store the AnimationView object. */
    protected volatile AnimationView view;

    /* Switch to turn the Thread on/off */
    protected volatile boolean running;

    /* Switch to pause the Thread */
    protected boolean paused;

    /**
     * Creates a new daemon render thread.
     *
     * @param frameDelayMs delay between frames in milliseconds
     * @param threadName   name of the thread
     */
    public RenderThread(int frameDelayMs, String threadName) {
        // A daemon thread does not keep the process alive.
        super(threadName);
        running = false;
        setDaemon(true);
        this.frameDelayMs = frameDelayMs;
    }

    public final void setRunning(boolean run) {
        running = run;
    }

    /* Method to pause the Thread. */
    public final void pause() {
        // Only sets the flag. The run loop checks it at the top of each iteration, so a frame
        // already in progress still completes.
        synchronized (this) {
            paused = true;
        }
    }

    /* Method to let a paused Thread continue. */
    public final void unpause() {
        synchronized (this) {
            if (paused) {
                paused = false;
                // Wakes the run loop waiting on this object's monitor.
                this.notify();
            }
        }
    }

    @Override
    public void run() {
        Canvas canvas;
        while (running) {
            synchronized (this) {
                // The loop guards against spurious wakeups. An interrupt here is swallowed, and
                // the flag is rechecked; terminate clears it first so the loop can exit.
                while (paused) {
                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            canvas = null;

            try {

                // Each frame costs frameDelayMs plus draw time, so 30 ms gives at most about 33
                // frames per second. An interrupt during the sleep ends the loop through the catch
                // below.
                TimeUnit.MILLISECONDS.sleep(frameDelayMs);

                if (view.getHolder().getSurface().isValid()) {

                    // Lock the surfaceView canvas in attempt to draw to it.
                    canvas = view.getHolder().lockCanvas();
                    if (null != canvas) {
                        view.drawFrame(canvas);
                    }
                }
            } catch (InterruptedException e) {
                running = false;
            } finally {
                // Post the drawn frame
                if (canvas != null) {
                    try {
                        // Runs in finally so a locked surface is always released, even if
                        // drawFrame throws.
                        view.getHolder().unlockCanvasAndPost(canvas);
                    } catch (Exception e) {
                        Log.e("MainThread", "Fatal in unlocking surface canvas", e);
                    }
                }
            }
        }
    }

    /**
     * Order matters. running is cleared first and paused is cleared next, then the interrupt wakes
     * a thread blocked in wait or sleep so it sees running false.
     */
    public final void terminate() {
        running = false;
        synchronized (this) {
            paused = false;
        }
        interrupt();
    }

    /**
     * Method to set the SurfaceView with which the Run Method will
     * perform all graphic rendering.
     *
     * @param view AnimationView
     */
    public final void setView(AnimationView view) {
        this.view = view;
    }
}
