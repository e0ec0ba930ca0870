// Stand-in for the BLE SDK's connection callback adapter: hands each state to the caller's callback
// on the UI handler.
package com.aliyun.iot.breeze.b;

import android.bluetooth.BluetoothGatt;

import com.aliyun.iot.breeze.Breeze;
import com.aliyun.iot.breeze.api.IBreeze;

public class e implements IBreeze.ConnectionCallback {
    private final IBreeze.ConnectionCallback callback;

    public e(IBreeze.ConnectionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt, final int state, final int status) {
        Breeze.UI_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                callback.onConnectionStateChange(gatt, state, status);
            }
        });
    }
}
