// Stand-in for the BLE SDK's BleDevice: one device the device manager connects to.
package com.aliyun.iot.ble;

import android.bluetooth.BluetoothDevice;

public class BleDevice {
    public final BluetoothDevice device;

    public BleDevice(BluetoothDevice device) {
        this.device = device;
    }
}
