/*
 * Unit checks of one Cohete slot's arithmetic, driven call by call from the test rather than by
 * the drawing thread: ini resets a slot at the launch point, calcu advances it one frame, and the
 * view's fuego turns a due slot into a burst. Each test gets a fresh created activity, for its
 * xmax, ymax and chor array.
 */
package com.peltevik.andrfireworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules a rocket follows: ini, Cohete.calcu and fuego. */
@RunWith(RobolectricTestRunner.class)
public class RocketTest {

    private MainActivity activity;

    @Before
    public void create() {
        activity = Robolectric.buildActivity(MainActivity.class).create().get();
    }

    @Test
    public void iniFreesTheSlotAtTheLaunchPointWithColoursInRange() {
        MainActivity.Cohete rocket = activity.chor[0];
        // ini draws random values, so the ranges are checked over 200 draws rather than one.
        for (int n = 0; n < 200; n++) {
            rocket.libre = 1;
            rocket.fueg = 1;
            // These fields are set first so that the asserts prove ini resets them.
            rocket.tics = 50;
            rocket.ini();

            assertEquals(0, rocket.libre);
            assertEquals(0, rocket.fueg);
            assertEquals(0, rocket.tics);
            assertTrue(rocket.maxtics >= 70 && rocket.maxtics <= 99);
            assertTrue(rocket.x[0] >= 5 && rocket.x[0] < activity.xmax + 5);
            // The head starts a tenth of the height above the bottom: with ymax 800, y[0] is 720.
            assertEquals(activity.ymax - activity.ymax / 10f, rocket.y[0], 1e-3);
            // All 20 trail points start on the head, so the trail begins as a single point.
            for (int i = 1; i < 20; i++) {
                assertEquals(rocket.x[0], rocket.x[i], 0);
                assertEquals(rocket.y[0], rocket.y[i], 0);
            }
            assertTrue(rocket.vy < 0);
            for (int colour : new int[] {rocket.cr, rocket.cg, rocket.cb}) {
                // Each colour divided by 4 falls in 155..254, so with integer division the stored
                // value lies in 620..1019.
                assertTrue(colour / 4 >= 155 && colour / 4 <= 254);
            }
        }
    }

    @Test
    public void calcuAsksToExplodeAfterMaxticsAndFreesTheBurstAfterItsOwn() {
        MainActivity.Cohete rocket = activity.chor[0];
        rocket.ini();
        // A libre of 1 is what makes calcu move the rocket.
        rocket.libre = 1;
        double head = rocket.y[0];
        rocket.calcu();
        assertTrue(rocket.y[0] < head);
        // One step lifts the head and shifts the old head into y[1], so the trail moves back by
        // one place.
        assertEquals(head, rocket.y[1], 0);
        // With maxtics 80, calls 1 through 80 keep libre at 1, and call 81 sets it to 2.
        for (int n = 1; n < rocket.maxtics; n++) rocket.calcu();
        assertEquals(1, rocket.libre);
        rocket.calcu();
        assertEquals(2, rocket.libre);

        rocket.libre = 1;
        rocket.fueg = 1;
        rocket.tics = 0;
        double fall = rocket.vyr[0];
        for (int n = 0; n < rocket.maxtics; n++) rocket.calcu();
        // Each calcu adds 0.2 to vyr[0]; with maxtics 80 the fall speed grows by 16.
        assertEquals(fall + 0.2 * rocket.maxtics, rocket.vyr[0], 1e-9);
        assertEquals(1, rocket.libre);
        rocket.calcu();
        // One more call after the burst's own maxtics frames frees the slot and clears fueg.
        assertEquals(0, rocket.libre);
        assertEquals(0, rocket.fueg);
    }

    @Test
    public void fuegoBurstsTheFirstRocketDueFromItsHead() {
        MainActivity.AndrFireworksview view = activity.myview;
        // No slot has libre 2 yet, so fuego has nothing to act on.
        view.fuego(); // nothing due: nothing changes
        for (MainActivity.Cohete rocket : activity.chor) assertEquals(0, rocket.libre);

        for (int k : new int[] {3, 7}) {
            activity.chor[k].ini();
            activity.chor[k].libre = 2;
            // Both slots are due, and tics is set to a non-zero value so that its reset can be
            // seen.
            activity.chor[k].tics = 80;
        }
        MainActivity.Cohete rocket = activity.chor[3];
        activity.opcion = 1;
        view.fuego();

        assertEquals(1, rocket.libre);
        assertEquals(1, rocket.fueg);
        assertEquals(0, rocket.tics);
        // Only the first due slot in array order bursts on each call, so slot 7 is still waiting.
        assertEquals(2, activity.chor[7].libre);
        // Fragment speed is taken relative to the rocket's own velocity, and fragment 0 sets the
        // reference.
        double speed = Math.hypot(rocket.vxr[0] - rocket.vx, rocket.vyr[0] - rocket.vy);
        for (int vi = 0; vi < 32; vi++) {
            for (int j = 0; j < 32; j++) {
                // For xr and yr, the first index is the trail point and the second is the
                // fragment; every trail point of every fragment starts at the head.
                assertEquals(rocket.x[0], rocket.xr[j][vi], 0);
                assertEquals(rocket.y[0], rocket.yr[j][vi], 0);
            }
            // Regular circle: every fragment leaves at the same speed.
            assertEquals(speed, Math.hypot(rocket.vxr[vi] - rocket.vx, rocket.vyr[vi] - rocket.vy), 1e-9);
        }

        activity.opcion = 2;
        view.fuego();
        // Slot 3 is no longer due, so this second call bursts slot 7.
        rocket = activity.chor[7];
        assertEquals(1, rocket.fueg);
        for (int vi = 0; vi < 32; vi++) {
            // Random fragments: each within 4 px per frame of the rocket's own speed.
            assertTrue(Math.abs(rocket.vxr[vi] - rocket.vx) <= 4 && Math.abs(rocket.vyr[vi] - rocket.vy) <= 4);
        }
    }
}
