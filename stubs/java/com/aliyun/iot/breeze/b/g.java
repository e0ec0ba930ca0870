// Stand-in for the BLE SDK's connection statistics: counts the connection attempts.
package com.aliyun.iot.breeze.b;

import com.aliyun.iot.ble.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class g {
    private static final AtomicInteger ATTEMPTS = new AtomicInteger();

    /** records one connection attempt; the number of attempts so far */
    public static int a() {
        int attempts = ATTEMPTS.incrementAndGet();
        Log.d("Breeze", "connection attempt " + attempts);
        return attempts;
    }
}
