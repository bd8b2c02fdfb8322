package com.solrefen.android.effect;

import java.util.concurrent.TimeUnit;

/**
 * Daemon thread which advances the particles of an AnimationView between frames. It shares the
 * running, paused and terminate handling of RenderThread but never touches the surface.
 */
public final class UpdateThread extends RenderThread {

    public UpdateThread() {
        super(30, "UpdateThread");
    }

    @Override
    public void run() {
        while (running) {
            synchronized (this) {
                while (paused) {
                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            try {
                TimeUnit.MILLISECONDS.sleep(frameDelayMs);
                view.resizeParticles();
            } catch (InterruptedException e) {
                running = false;
            }
        }
    }
}
