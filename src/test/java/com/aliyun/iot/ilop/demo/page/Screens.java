/*
 * Shared helpers for the screen tests: sign-in with a gateway load, a wait that idles the main
 * looper, and readers for view and dialog text. signedInWith has to run before a screen is built,
 * because screens take the current gateway and its breakers from Cache. waitFor runs the main
 * looper itself, so callbacks posted to it by background cloud calls get run while the test thread
 * waits.
 */
package com.aliyun.iot.ilop.demo.page;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.aliyun.iot.ilop.demo.tgData.Cache;
import com.aliyun.iot.ilop.demo.tgData.DeviceInfoBean;
import com.aliyun.iot.ilop.demo.tgData.WebAPI;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Await;
import standin.StandInCloud;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the screen tests: the home tab's gateway load, longer waits, texts of views and dialogs. */
public class Screens {

    /** Signs 13800000001 in on a fresh cloud with an empty cache, then loads the gateway iotId. */
    public static StandInCloud signedInWith(String iotId) throws Exception {
        StandInCloud cloud = Await.freshCloud("13800000001", "123456");
        // Cleared after the new cloud exists, so no gateway or breaker from an earlier test is
        // left in the cache.
        Cache.clearAllData();
        loadGateway(iotId);
        return cloud;
    }

    /** Loads the account's gateways as the home tab does, makes iotId the current one and loads its breakers. */
    public static List<DeviceInfoBean> loadGateway(String iotId) throws Exception {
        JSONObject answer = (JSONObject) Await.ok((l, e) -> WebAPI.ListBindingByAccount(true, l, e));
        // Only the gateway whose iotId matches becomes current; if none matches, setCurrentGateway
        // is never called.
        for (DeviceInfoBean gateway : JSON.parseArray(answer.getJSONArray("data").toString(), DeviceInfoBean.class)) {
            if (gateway.getIotId().equals(iotId)) {
                Cache.setCurrentGateway(gateway);
            }
        }
        // The breakers are returned so callers can check what the cloud holds.
        return Await.<List<DeviceInfoBean>>ok((l, e) -> WebAPI.loadDeviceByGateway(iotId, l, e));
    }

    /** Idles the main looper until condition holds, for screens that wait or poll for seconds. */
    public static void waitFor(int seconds, BooleanSupplier condition) throws InterruptedException {
        // The deadline is in wall-clock time, and seconds * 1000L is computed as a long.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Runs what is posted to the main looper, then sleeps 10 ms so background threads can
            // post their callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle, so work posted together with the change that met the condition also runs
        // before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        // Throws ClassCastException if the view is not a TextView and NullPointerException if no
        // view has that id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The message of the dialog shown last (a MaterialDialog's content). */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null when the latest dialog is not a MaterialDialog, such as an AlertDialog or a
        // date picker.
        return dialog instanceof MaterialDialog ? ((MaterialDialog) dialog).getContentView().getText().toString() : null;
    }
}
