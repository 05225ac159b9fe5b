/*
 * Robolectric checks of MainActivity as a whole: what the package manager reports from its
 * manifest, the view and twenty rocket slots it sets up, how touches restart the show, that
 * computing goes on with no canvas, and how resume and pause take and drop the wake lock. Each
 * test builds its own activity and reads package-visible fields such as myview, chor, tiempo and
 * esrun directly.
 */
package com.peltevik.andrfireworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsTheViewWithTwentyFreeSlots() throws Exception {
        // Only create() runs here, with no resume, which is why the wake lock checked below is not
        // yet held.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        PackageManager pm = activity.getPackageManager();

        assertEquals(MainActivity.class.getName(),
                pm.getLaunchIntentForPackage(activity.getPackageName()).getComponent().getClassName());
        // GET_PERMISSIONS is needed for requestedPermissions to be filled; without it the array is
        // null and Arrays.asList would throw.
        PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
        assertEquals("AndrFireworks", info.applicationInfo.loadLabel(pm).toString());
        assertEquals(R.drawable.ic_launcher, info.applicationInfo.icon);
        assertEquals(BuildConfig.VERSION_NAME, info.versionName);
        assertTrue(Arrays.asList(info.requestedPermissions).contains(Manifest.permission.WAKE_LOCK));

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The view must be the first child of the content frame, which shows that the activity
        // passed it to setContentView.
        assertSame(activity.myview, content.getChildAt(0));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(20, activity.chor.length);
        for (MainActivity.Cohete rocket : activity.chor) assertEquals(0, rocket.libre);
    }

    @Test
    public void touchDownRestartsTheShowAndOtherActionsDoNot() {
        // setup() takes the activity through create, start and resume, so it is fully running when
        // touched.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (MainActivity.Cohete rocket : activity.chor) {
            rocket.libre = 1;
            rocket.fueg = 1;
        }
        // Every slot and tiempo are first put in a state that the reset would change, so the
        // reset's effect can be seen.
        activity.tiempo = 0;

        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(0, activity.tiempo);
        for (MainActivity.Cohete rocket : activity.chor) assertEquals(1, rocket.libre);

        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Only ACTION_DOWN sets tiempo to 125 and clears libre and fueg in all twenty slots.
        assertEquals(125, activity.tiempo);
        for (MainActivity.Cohete rocket : activity.chor) {
            assertEquals(0, rocket.libre);
            assertEquals(0, rocket.fueg);
        }
    }

    @Test
    public void surfaceWithoutACanvasYetKeepsTheShowGoing() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric's own holder gives no canvas, as a surface that is not ready yet.
        SurfaceHolder holder = activity.myview.getHolder();
        assertNull(holder.lockCanvas(null));
        // surfaceCreated is called by hand, since the default holder never calls it, and
        // surfaceDestroyed in finally stops the thread even if the wait times out.
        activity.myview.surfaceCreated(holder);
        try {
            ShowTest.waitFor(() -> ShowTest.anyRocket(activity, holder, rocket -> rocket.fueg == 1));
        } finally {
            activity.myview.surfaceDestroyed(holder);
        }
    }

    @Test
    public void resumeHoldsTheWakeLockForTenMinutesAndPauseReleasesIt() {
        // The activity is not resumed yet, so the lock already exists but is not held.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();

        controller.resume();
        assertTrue(lock.isHeld());
        assertTrue(controller.get().esrun);
        controller.pause();
        assertFalse(lock.isHeld());
        assertFalse(controller.get().esrun);

        // Left on screen, the lock lapses after 10 minutes; pausing then must not release it twice.
        controller.resume();
        // The lock is still held at 9:59 and gone at 10:01, so it is taken with a ten-minute
        // timeout, measured on the shadow clock that is advanced here.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10).minusSeconds(1));
        assertTrue(lock.isHeld());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertFalse(lock.isHeld());
        // The test fails if this pause throws.
        controller.pause();
        assertFalse(controller.get().esrun);
    }
}
