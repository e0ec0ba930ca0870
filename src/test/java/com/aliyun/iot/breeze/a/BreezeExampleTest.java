/*
 * Each test opens a connection through the IBreeze under test, advances the main looper's clock
 * with idleFor and compares the states the callback recorded. The first test registers a nearby
 * device with an upper-case MAC, opens it with the lower-case form and then closes it. The second
 * test opens a MAC that was never registered and checks when the callback fires.
 */
package com.aliyun.iot.breeze.a;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aliyun.iot.ble.NearbyDevices;
import com.aliyun.iot.breeze.api.ConnectConfig;
import com.aliyun.iot.breeze.api.IBreeze;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Example of the BLE connection manager over stand-in devices; time runs on Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
public class BreezeExampleTest {
    private final List<Integer> states = new ArrayList<>();
    /**
     * Records only the state and ignores the gatt and status arguments; JUnit creates a fresh
     * instance for each test, so the list starts empty.
     */
    private final IBreeze.ConnectionCallback callback = (gatt, state, status) -> states.add(state);
    private final IBreeze breeze = new b(RuntimeEnvironment.getApplication());

    @Test
    public void opensByMacOfEitherCaseThenCloses() {
        NearbyDevices.add("A4:C1:38:00:00:01", -60);
        breeze.open(false, "a4:c1:38:00:00:01", callback, new ConnectConfig());
        idleFor(Duration.ofMillis(200));
        assertEquals(Arrays.asList(3), states);

        breeze.close("A4:C1:38:00:00:01", callback);
        idleFor(Duration.ZERO);
        assertEquals(Arrays.asList(3, 0), states);
    }

    @Test
    public void macNotInRangeTimesOutAfter10s() {
        breeze.open(false, "A4:C1:38:00:00:02", callback, new ConnectConfig());
        // 9999 ms and then 1 ms pin the timeout at exactly 10 000 ms: nothing is recorded before
        // it, and a single 0 state arrives at that moment.
        idleFor(Duration.ofMillis(9999));
        assertEquals(Arrays.asList(), states);
        idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList(0), states);
    }

    private static void idleFor(Duration duration) {
        // Runs every main-looper task due within the duration; Duration.ZERO runs only the tasks
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
