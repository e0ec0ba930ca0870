// Stand-in for the BLE SDK's BleDeviceManager: connects to the stand-in devices in range
// (NearbyDevices) on its handler; a device out of range fails after Config.CONNECT_TIMEOUT_MILLIS.
package com.aliyun.iot.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class BleDeviceManager implements IBleDeviceManager {
    private final Handler handler;
    /** the device of each upper-cased MAC being connected or connected */
    private final Map<String, BleDevice> devices = new HashMap<String, BleDevice>();

    public BleDeviceManager(Context context, Handler handler) {
        this.handler = handler;
    }

    @Override
    public void connect(BluetoothDevice device, final DeviceStateCallback callback) {
        final String mac = device.getAddress().toUpperCase();
        final BleDevice bleDevice = new BleDevice(device);
        devices.put(mac, bleDevice);
        final boolean inRange = NearbyDevices.contains(mac);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (devices.get(mac) != bleDevice) {
                    return; // closed or connected again meanwhile
                }
                if (!inRange) {
                    devices.remove(mac);
                }
                callback.onDeviceStateChanged(inRange ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_FAILURE,
                        inRange ? 3 : 0, bleDevice);
            }
        }, inRange ? 0 : Config.CONNECT_TIMEOUT_MILLIS);
    }

    @Override
    public void close(String mac, final DeviceStateCallback callback) {
        final BleDevice bleDevice = devices.remove(mac.toUpperCase());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onDeviceStateChanged(BluetoothGatt.GATT_SUCCESS, 0, bleDevice);
            }
        });
    }
}
