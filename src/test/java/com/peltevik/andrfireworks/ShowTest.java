/*
 * End-to-end checks that run MainActivity's own drawing thread against the bitmap-backed holder
 * that ShadowDisplaySurfaceView supplies. NATIVE graphics mode makes Canvas write real pixels,
 * which frame() then copies out. The thread runs on its own, so every check polls through waitFor,
 * and MainActivityTest reuses waitFor and anyRocket.
 */
package com.peltevik.andrfireworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.SurfaceHolder;
import display.ShadowDisplaySurfaceView;
import display.ShadowDisplaySurfaceView.Display;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;
import java.util.function.Predicate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The show on the display stand-in: MyThread computes and draws until the surface goes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowDisplaySurfaceView.class)
public class ShowTest {

    @Test
    public void surfaceUpDrawsTheVersionLineAndRocketsThatBurst() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This cast works only because the configured shadow replaces getHolder.
        Display display = (Display) activity.myview.getHolder();
        display.create();
        try {
            // At least three posted frames are awaited before pixels are read.
            waitFor(() -> display.posted() >= 3);
            Bitmap frame = display.frame();
            // The top eighth of the screen must hold a pixel with red equal to green and above
            // zero and blue lower, such as (200, 200, 0).
            assertTrue("version line", anyPixel(frame, 0, (int) activity.ymax / 8,
                    c -> Color.red(c) > 0 && Color.red(c) == Color.green(c) && Color.blue(c) < Color.red(c)));

            waitFor(() -> anyRocket(activity, display, rocket -> rocket.libre == 1));
            waitFor(() -> anyPixel(display.frame(), 0, (int) activity.ymax, c -> c == Color.WHITE));
            waitFor(() -> anyRocket(activity, display, rocket -> rocket.fueg == 1));
        } finally {
            // The display is destroyed in finally, so the thread stops even when a wait times out.
            display.destroy();
        }
    }

    @Test
    public void surfaceGoneEndsTheThread() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Display display = (Display) activity.myview.getHolder();
        display.create();
        waitFor(() -> display.posted() > 0);
        assertTrue(drawingThreads() > 0);

        display.destroy();
        // These checks are made right after destroy() returns, so surfaceDestroyed must already
        // have stopped the thread.
        assertFalse(activity.esrun);
        assertEquals(0, drawingThreads());
    }

    /** Reads the rockets under the holder's lock, as MyThread computes them. */
    static boolean anyRocket(MainActivity activity, SurfaceHolder holder, Predicate<MainActivity.Cohete> test) {
        // Without this lock, the test could read a rocket that is only partly updated.
        synchronized (holder) {
            for (MainActivity.Cohete rocket : activity.chor) if (test.test(rocket)) return true;
        }
        return false;
    }

    private static long drawingThreads() {
        // getAllStackTraces gives a snapshot of the live threads, and only MyThread instances are
        // counted.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof MainActivity.MyThread && t.isAlive()).count();
    }

    private static boolean anyPixel(Bitmap frame, int top, int bottom, IntPredicate test) {
        // Rows run from top inclusive to bottom exclusive, and the scan stops at the first match.
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < frame.getWidth(); x++) if (test.test(frame.getPixel(x, y))) return true;
        }
        return false;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The wait gives up after 20 seconds, polling every 20 ms, and fails through the "timed
        // out" assert.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
