/*
 * Composites a theme drawable, two particle layers and a bitmap overlay into an offscreen ARGB
 * bitmap, then copies that bitmap onto the surface. When the surface is created, the view starts
 * the shake sensor, two ParticleSystems (spawn intervals 70 and 90 ms), an update thread and a
 * render thread with a 30 ms frame delay. It tears all of these down again when the surface is
 * destroyed. The render thread calls drawFrame, which repaints the buffer only when
 * resizeParticles has flagged a change and otherwise re-posts the last buffer. setBitmap supplies
 * the overlay, and painting stays blocked until it has.
 */
package com.solrefen.android.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.solrefen.android.ShakeSensor;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The surface lifecycle callbacks create and destroy all threads, sensors and buffers, so the view
 * owns nothing drawable until surfaceCreated runs.
 */
public final class AnimationView extends SurfaceView implements SurfaceHolder.Callback {
    protected RenderThread renderThread;
    /**
     * Declared as RenderThread, so it shares the pause, unpause and terminate controls that
     * stopThreads and stopThread use.
     */
    protected RenderThread updateThread;
    private BitmapDrawable overlay;
    private ParticleSystem[] particles;
    /**
     * Set once particles have moved and cleared only after the buffer has been fully repainted
     * with an overlay present.
     */
    private AtomicBoolean needsRedraw = new AtomicBoolean(false);
    protected final Paint paint = new Paint();
    protected final Drawable drawable;
    private Canvas bufferCanvas;
    private Bitmap buffer;
    /**
     * Comes from surfaceChanged or from the overlay size in setBitmap, whichever ran last;
     * ensureBuffer sizes the bitmap to match.
     */
    private int viewHeight;
    private int viewWidth;

    public AnimationView(Context context, String newTheme, Drawable themeDrawable) {
        super(context);
        paint.setAntiAlias(true);
        setClickable(false);
        // Registering here is what routes surfaceCreated, surfaceChanged and surfaceDestroyed to
        // this view.
        getHolder().addCallback(this);
        setBackgroundColor(Color.TRANSPARENT);
        this.drawable = themeDrawable;
        theme = newTheme;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the size part of each spec whatever its mode, so the view claims all the space the
        // parent offers.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Releasing first ensures a re-created surface never leaves threads or particles from an
        // earlier surface running alongside the new ones.
        releaseResources();
        ShakeSensor.setContext(getContext());
        ShakeSensor.start();
        // particles[0] is painted behind the overlay and particles[1] in front of it, giving two
        // depth layers.
        particles = new ParticleSystem[2];
        particles[0] = new ParticleSystem(getContext(), 70, theme);
        particles[1] = new ParticleSystem(getContext(), 90, theme);
        // UpdateThread is assigned to a RenderThread field, so it is driven through the same
        // running and pause switches.
        updateThread = new UpdateThread();
        updateThread.setView(this);
        updateThread.setRunning(true);
        updateThread.start();
        renderThread = new RenderThread(30, "RenderThread");
        renderThread.setView(this);
        renderThread.setRunning(true);
        renderThread.start();
        stopped.set(false);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseResources();
    }

    /**
     * Pauses both threads without ending them; each parks at the top of its next loop until
     * unpause, which drawFrame calls for the update thread and setBitmap for the render thread.
     */
    public void stopThreads() {
        if (renderThread != null) {
            renderThread.pause();
        }
        if (updateThread != null) {
            updateThread.pause();
        }
    }

    /**
     * Steps each particle system once using the buffer size rather than the view size, so
     * positions match the bitmap they are painted into.
     */
    public void resizeParticles() {
        if (!stopped.get() && (buffer != null) && (particles != null)) {
            int width = buffer.getWidth();
            int height = buffer.getHeight();
            for (ParticleSystem part : particles) {
                part.update(width, height);
                needsRedraw.set(true);
            }
        }
    }

    public final void drawFrame(Canvas canvas) {
        if (!(canvas == null || stopped.get())) {
            ensureBuffer();
            if (stopped.get()) {
                return;
            }
            if (viewHeight <= 0 || viewWidth <= 0 || buffer == null) {
                return;
            }
            // Unpausing on every frame lets a stopThreads pause of updates last only until the
            // next rendered frame.
            if (updateThread != null) {
                updateThread.unpause();
            }
            if (needsRedraw.get()) {
                String myLock = "lock";
                // String literals are interned, so every block here that locks "lock" shares one
                // monitor, serialising buffer rebuilds, repaints and overlay swaps.
                synchronized (myLock) {
                    if (bufferCanvas == null) {
                        ensureBuffer();
                    }
                    // Until setBitmap has supplied a live overlay, nothing is painted and
                    // needsRedraw stays set, so the blank buffer is posted each frame.
                    if (bufferCanvas != null && !stopped.get() && overlay != null && !overlay.getBitmap().isRecycled()) {
                        drawable.draw(bufferCanvas);
                        particles[0].draw(bufferCanvas, paint, viewWidth, viewHeight);
                        overlay.draw(bufferCanvas);
                        particles[1].draw(bufferCanvas, paint, viewWidth, viewHeight);
                        needsRedraw.set(false);
                    }
                }
            }
            // Posted even when no repaint happened, so an unchanged frame shows the previous
            // buffer.
            canvas.drawBitmap(buffer, 0, 0, null);
        }
    }

    /**
     * Rebuilds the buffer when it is missing or its size differs from the view. A 0 by 0 view
     * still yields a 1 by 1 bitmap because of the max with 1. On OutOfMemoryError it requests a
     * collection and tries once more; if both attempts fail, buffer stays null and drawFrame skips
     * the frame.
     */
    private void ensureBuffer() {
        if (stopped.get()) {
            return;
        }
        if (buffer == null || bufferCanvas == null ||
                buffer.getWidth() != viewWidth || buffer.getHeight() != viewHeight) {
            String myLock = "lock";
            synchronized (myLock) {
                int width = Math.max(1, viewWidth);
                int height = Math.max(1, viewHeight);
                boolean memoryBad = true;
                for (int n = 0; n < 2 && memoryBad; n++) {
                    try {
                        // Recycling the old bitmap before allocating frees its pixels first, so
                        // both bitmaps are not held at once.
                        if (buffer != null) {
                            if (!buffer.isRecycled()) {
                                buffer.recycle();
                            }
                            buffer = null;
                        }
                        buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        memoryBad = false;
                    } catch (java.lang.OutOfMemoryError o) {
                        // memoryBad is already set to true
                        System.gc();
                    }
                }
                if (buffer != null) {
                    bufferCanvas = new Canvas(buffer);
                }
            }
        }
    }

    /**
     * Takes an immutable copy of the given bitmap as the overlay, so the caller keeps its own
     * bitmap. It recycles the previous overlay's bitmap and retries up to three times on
     * OutOfMemoryError. It then resizes the view dimensions to the bitmap, which makes the next
     * ensureBuffer reallocate at that size.
     */
    public void setBitmap(Bitmap theme) {
        if (theme != null && !theme.isRecycled()) {
            boolean memoryBad = true;
            for (int n = 0; n < 3 && memoryBad; n++) {
                try {
                    String myLock = "lock";
                    synchronized (myLock) {
                        myLock = "lock";
                        synchronized (myLock) {
                            if (overlay != null) {
                                if (overlay.getBitmap() != null) {
                                    overlay.getBitmap().recycle();
                                }
                                overlay = null;
                            }
                        }
                        overlay = new BitmapDrawable(getResources(), theme.copy(theme.getConfig(), false));
                        // The overlay is drawn at the origin at its own pixel size, unscaled.
                        overlay.setBounds(0, 0, theme.getWidth(), theme.getHeight());
                        memoryBad = false;
                    }
                } catch (java.lang.OutOfMemoryError o) {
                    // memoryBad is already set to true
                    System.gc();
                }
            }
            // The view size follows the supplied bitmap even when every copy attempt failed.
            viewHeight = theme.getHeight();
            viewWidth = theme.getWidth();
        }
        if (!stopped.get() && renderThread != null && overlay != null) {
            renderThread.unpause();
        }
    }

    private AtomicBoolean stopped = new AtomicBoolean(false);

    /**
     * Both threads are terminated and joined before the buffer is recycled, so the render thread
     * cannot be mid-draw on a recycled bitmap.
     */
    public void releaseResources() {
        if (ShakeSensor.isListening()) {
            ShakeSensor.stop();
        }
        stopThread(updateThread);
        stopThread(renderThread);
        if (particles != null) {
            for (ParticleSystem part : particles) {
                part.clear();
            }
        }

        if (buffer != null) {
            buffer.recycle();
        }
        particles = null;
        buffer = null;
        bufferCanvas = null;
    }

    /**
     * Terminates a thread and blocks until it has ended. terminate clears the pause flag and
     * interrupts, so a thread that is waiting or sleeping wakes up and leaves its loop. Any
     * exception, such as the caller being interrupted during join, is retried after 100 ms until
     * join returns.
     */
    private static void stopThread(RenderThread thread) {
        if (thread == null) {
            return;
        }
        boolean retry = true;
        while (retry) {
            try {
                thread.terminate();
                thread.setRunning(false);
                thread.join();
                retry = false;
            } catch (Exception e) {
                // wait a little and try again
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                }
            }
        }
    }

    /**
     * Passed unchanged to each ParticleSystem to select its particle images.
     */
    private String theme;

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
        // Only records the new size; the next drawFrame sees the mismatch and ensureBuffer
        // reallocates the bitmap.
        viewHeight = height;
        viewWidth = width;
    }
}
