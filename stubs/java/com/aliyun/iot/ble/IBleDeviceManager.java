// Stand-in for the BLE SDK's IBleDeviceManager: connects to and closes BLE devices.
package com.aliyun.iot.ble;

import android.bluetooth.BluetoothDevice;

public interface IBleDeviceManager {
    void connect(BluetoothDevice device, DeviceStateCallback callback);

    void close(String mac, DeviceStateCallback callback);

    /** state 3: connected, 0: disconnected */
    interface DeviceStateCallback {
        void onDeviceStateChanged(int errorCode, int state, BleDevice device);
    }
}
