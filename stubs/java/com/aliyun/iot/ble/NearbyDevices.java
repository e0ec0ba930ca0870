// Stand-in BLE devices: the devices in radio range, by MAC with their signal strength (RSSI), that
// the stand-in scanner finds and the stand-in BleDeviceManager connects to. Tests place them.
package com.aliyun.iot.ble;

import java.util.LinkedHashMap;
import java.util.Map;

public class NearbyDevices {
    private static final Map<String, Integer> DEVICES = new LinkedHashMap<String, Integer>();

    public static synchronized void add(String mac, int rssi) {
        DEVICES.put(mac.toUpperCase(), rssi);
    }

    public static synchronized void remove(String mac) {
        DEVICES.remove(mac.toUpperCase());
    }

    public static synchronized boolean contains(String mac) {
        return DEVICES.containsKey(mac.toUpperCase());
    }

    public static synchronized Map<String, Integer> all() {
        return new LinkedHashMap<String, Integer>(DEVICES);
    }
}
