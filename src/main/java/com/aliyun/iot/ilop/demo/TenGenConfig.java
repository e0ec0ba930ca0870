/*
 * Holds app settings in static fields and reads and writes string values in the app-private
 * SharedPreferences file named "data".
 */
package com.aliyun.iot.ilop.demo;

import android.content.Context;
import android.content.SharedPreferences;

public class TenGenConfig {
    public static String productKey     = "YOUR_PRODUCT_KEY";
    public static String prefGateWay;
    /** The gateway's own Wi-Fi web server, reached while the phone is on the gateway's hotspot. */
    public static String gatewayUrl = "http://192.168.4.1:80";

    public static boolean setPreference(String key, String info, Context context) {
        SharedPreferences preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // commit() writes synchronously and returns whether the write succeeded.
        return preferences.edit().putString(key, info).commit();
    }
    public static String getPreference(String key, Context context) {
        SharedPreferences preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // Returns an empty string when the key was never stored.
        return preferences.getString(key, "");
    }
}
