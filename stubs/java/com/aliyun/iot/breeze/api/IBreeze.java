// Stand-in for the BLE SDK's IBreeze: the connection manager's calls and its callbacks.
package com.aliyun.iot.breeze.api;

import android.bluetooth.BluetoothGatt;

import com.aliyun.iot.breeze.BreezeDeviceDescriptor;

public interface IBreeze {
    void open(boolean autoConnect, String mac, ConnectionCallback callBack, ConnectConfig config);

    void open(boolean autoConnect, BreezeDeviceDescriptor deviceDescriptor, ConnectionCallback callBack,
              ConnectConfig config);

    void close(BreezeDeviceDescriptor deviceDescriptor, ConnectionCallback callBack);

    void close(String mac, ConnectionCallback callBack);

    void setAuthCallback(IAuthCallback authCallback);

    /** state 3: connected, 0: disconnected */
    interface ConnectionCallback {
        void onConnectionStateChange(BluetoothGatt gatt, int state, int status);
    }

    interface LeScanCallBack {
        void onLeScan(BreezeDeviceDescriptor deviceDescriptor, int rssi, byte[] scanRecord);
    }
}
