/*
 * Builds MainActivity through create, start and resume, and checks that it stays open and creates
 * its options menu.
 */
package com.mm.android.dhproxy.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class DHProxyMainActivityTest {

    @Test
    public void opensWithItsLayoutAndMenu() {
        // setup() runs the whole startup cycle, so a failure anywhere in it fails this test.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
    }
}
