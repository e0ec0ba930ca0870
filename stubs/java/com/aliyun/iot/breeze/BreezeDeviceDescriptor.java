// Stand-in for the BLE SDK's BreezeDeviceDescriptor: a device found by a scan.
package com.aliyun.iot.breeze;

import android.bluetooth.BluetoothDevice;

public class BreezeDeviceDescriptor {
    private final BluetoothDevice device;

    public BreezeDeviceDescriptor(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getBluetoothDevice() {
        return device;
    }
}
