// Stand-in for the BLE SDK's Breeze entry class: the handlers its parts run on. The stand-in runs
// both on the main looper, so tests drive scans, connections and timeouts with Robolectric's clock.
package com.aliyun.iot.breeze;

import android.os.Handler;
import android.os.Looper;

public class Breeze {
    public static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());
    public static final Handler WORK_HANDLER = new Handler(Looper.getMainLooper());

    public static void postDelayed2UiHandler(Runnable runnable, long delayMillis) {
        UI_HANDLER.postDelayed(runnable, delayMillis);
    }

    public static void runOnWorkHandler(Runnable runnable) {
        WORK_HANDLER.post(runnable);
    }
}
