package com.solrefen.android.effect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** The live background: particles fall over the theme and move from frame to frame. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimationViewTest {

    @Test
    public void drawsMovingParticles() throws Exception {
        ColorDrawable theme = new ColorDrawable(Color.BLACK);
        theme.setBounds(0, 0, 300, 200);
        AnimationView view = new AnimationView(RuntimeEnvironment.getApplication(), "default", theme);
        view.surfaceCreated(view.getHolder());
        view.setBitmap(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)); // the keys: transparent

        frameAfter(view, 0); // the first frame sets up the buffer the particles move in
        int[] first = frameAfter(view, 1000);
        int[] second = frameAfter(view, 300);
        view.releaseResources();
        assertTrue(particlePixels(first) > 0);
        assertFalse(Arrays.equals(first, second));
    }

    private static int[] frameAfter(AnimationView view, long millis) throws InterruptedException {
        Thread.sleep(millis);
        Bitmap frame = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        view.drawFrame(new Canvas(frame));
        int[] pixels = new int[300 * 200];
        frame.getPixels(pixels, 0, 300, 0, 0, 300, 200);
        return pixels;
    }

    private static int particlePixels(int[] pixels) {
        int count = 0;
        for (int pixel : pixels) {
            if (Color.alpha(pixel) == 255 && pixel != Color.BLACK) {
                count++;
            }
        }
        return count;
    }
}
