// Stand-in for the BLE SDK's Config: settings shared by its parts.
package com.aliyun.iot.ble;

public class Config {
    /** how long a connection attempt to a device may take */
    public static long CONNECT_TIMEOUT_MILLIS = 30000;
}
