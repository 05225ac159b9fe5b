/*
 * A JUnit test used as a runner rather than a check: it resumes MainActivity as a device would,
 * brings up the bitmap surface, and saves frames as the thread posts them.
 */
package com.peltevik.andrfireworks;

import android.graphics.Bitmap;
import display.ShadowDisplaySurfaceView;
import display.ShadowDisplaySurfaceView.Display;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs MainActivity under Robolectric on the display stand-in, lets its thread draw
 * -Dframes frames (150 by default) and saves five of them as PNG files under target/frames.
 * Run by: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowDisplaySurfaceView.class)
public class Start {

    @Test
    public void start() throws Exception {
        int frames = Integer.getInteger("frames", 150);
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).create().start().resume();
        Display display = (Display) controller.get().myview.getHolder();
        display.create();

        File dir = new File("target/frames");
        dir.mkdirs();
        // With 150 frames the step is 30, saving frames 30 to 150; with 12 frames the step is 2,
        // which saves six files, not five.
        int step = Math.max(1, frames / 5);
        for (int n = step; n <= frames; n += step) {
            while (display.posted() < n) Thread.sleep(5);
            File png = new File(dir, String.format("frame-%04d.png", n));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // frame() copies under the surface lock, so each PNG is one whole posted frame.
                display.frame().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("frame " + n + ": " + png.getAbsolutePath());
        }

        // Leaving the screen: the activity pauses, then the window takes the surface away.
        controller.pause();
        // destroy() fires surfaceDestroyed, which ends the drawing thread.
        display.destroy();
    }
}
