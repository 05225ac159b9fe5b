/*
 * Stand-in for the device's display, for Robolectric: not part of the app. Robolectric gives a
 * SurfaceView a holder that never creates a surface and whose lockCanvas returns null; this shadow
 * gives it a holder over a display-sized bitmap instead, which the start and the tests bring up and
 * take down as Android's window does when the surface appears and goes.
 */
package display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.concurrent.locks.ReentrantLock;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowDisplaySurfaceView extends ShadowSurfaceView {

    private Display display;

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        if (display == null) display = new Display(realView.getResources().getDisplayMetrics());
        return display;
    }

    /** The surface: one screen-sized bitmap, locked from lockCanvas until its frame is posted. */
    public static class Display extends FakeSurfaceHolder {
        private final Bitmap screen;
        // Fair, so that frame() gets its turn between two frames of the drawing thread.
        private final ReentrantLock surfaceLock = new ReentrantLock(true);
        private volatile int posted;

        Display(DisplayMetrics metrics) {
            screen = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        }

        /** The window shows the surface. */
        public void create() {
            for (Callback callback : getCallbacks()) callback.surfaceCreated(this);
        }

        /** The window takes the surface away. */
        public void destroy() {
            for (Callback callback : getCallbacks()) callback.surfaceDestroyed(this);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // This stub always returns a canvas, ignoring dirty and whether create() has run,
            // unlike Android, which returns null while the surface is not valid.
            surfaceLock.lock();
            return new Canvas(screen);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            posted++;
            surfaceLock.unlock();
        }

        /** How many frames have been posted. */
        public int posted() {
            return posted;
        }

        /** A copy of the last posted frame. */
        public Bitmap frame() {
            surfaceLock.lock();
            try {
                return screen.copy(Bitmap.Config.ARGB_8888, false);
            } finally {
                surfaceLock.unlock();
            }
        }
    }
}
