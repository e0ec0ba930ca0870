/*
 * Wraps WifiManager, taken from the application context, for two jobs. isConnectedWifi asks
 * ConnectivityManager whether Wi-Fi is connected and then compares the current network name by
 * prefix. addNetWork builds a WifiConfiguration for the chosen security type and asks the system
 * to save the network, enable it and reconnect. The two methods share only the WifiManager and may
 * be called in any order.
 */
package com.aliyun.iot.ilop.demo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's Wi-Fi: whether it is joined to a network of a given name, and joining a network by
 * name and password.
 */
public class WifiUtil {
    /** Security types of addNetWork. */
    public static final int TYPE_NO_PASSWORD = 1;
    /**
     * addNetWork treats any type other than TYPE_WEP or TYPE_WPA as an open network.
     */
    public static final int TYPE_WEP = 2;
    public static final int TYPE_WPA = 3;

    private final WifiManager wifiManager;

    public WifiUtil(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * True when Wi-Fi is connected to a network whose name starts with ssid, so "tengen" matches
     * the gateway's "tengen_gw_XXX".
     */
    public boolean isConnectedWifi(Context context, String ssid) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi == null || !wifi.isConnected()) {
            return false;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        // Missing connection info or a missing name means no match.
        String current = info == null ? null : info.getSSID();
        if (current == null) {
            return false;
        }
        // WifiInfo quotes names that are UTF-8 text
        if (current.length() > 1 && current.startsWith("\"") && current.endsWith("\"")) {
            current = current.substring(1, current.length() - 1);
        }
        // Prefix match, so an empty ssid matches any connected network.
        return current.startsWith(ssid);
    }

    /**
     * Saves the network (type 1 open, 2 WEP, 3 WPA/WPA2), enables it and reconnects to it. False
     * when the system refuses it.
     */
    public boolean addNetWork(String ssid, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects text names and keys wrapped in double quotes.
        config.SSID = "\"" + ssid + "\"";
        if (type == TYPE_WPA) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else if (type == TYPE_WEP) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int networkId = wifiManager.addNetwork(config);
        // Each step runs only if the one before it succeeded: a rejected addNetwork (-1) skips
        // enabling, and a failed enable skips reconnect. Passing true to enableNetwork disables
        // the other saved networks.
        return networkId != -1 && wifiManager.enableNetwork(networkId, true) && wifiManager.reconnect();
    }
}
