// Stand-in for the BLE SDK's connector: one connection to a scanned device, run on the work handler
// through the device manager; it reports connected (3) and disconnected (0) until it is closed.
package com.aliyun.iot.breeze.a;

import com.aliyun.iot.ble.BleDevice;
import com.aliyun.iot.ble.IBleDeviceManager;
import com.aliyun.iot.breeze.BreezeDeviceDescriptor;
import com.aliyun.iot.breeze.api.ConnectConfig;
import com.aliyun.iot.breeze.api.IBreeze;

class c implements Runnable {
    private final BreezeDeviceDescriptor deviceDescriptor;
    private final IBleDeviceManager manager;
    private final b.DeviceStateListener listener;
    private volatile boolean closed;

    c(BreezeDeviceDescriptor deviceDescriptor, IBleDeviceManager manager, IBreeze.ConnectionCallback callback,
      ConnectConfig config) {
        this.deviceDescriptor = deviceDescriptor;
        this.manager = manager;
        this.listener = new b.DeviceStateListener(callback);
    }

    @Override
    public void run() {
        if (closed) {
            return;
        }
        manager.connect(deviceDescriptor.getBluetoothDevice(), new IBleDeviceManager.DeviceStateCallback() {
            @Override
            public void onDeviceStateChanged(int errorCode, int state, BleDevice device) {
                if (!closed) {
                    listener.onDeviceStateChanged(errorCode, state, device);
                }
            }
        });
    }

    /** closes the connector: later results of its connection are dropped */
    void d() {
        closed = true;
    }
}
