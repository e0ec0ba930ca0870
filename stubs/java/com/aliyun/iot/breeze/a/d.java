// Stand-in for the BLE SDK's LE scanner: while any listener is on, reports every stand-in device in
// range (com.aliyun.iot.ble.NearbyDevices) once an advertising interval, on the UI handler.
package com.aliyun.iot.breeze.a;

import android.bluetooth.BluetoothAdapter;

import com.aliyun.iot.ble.NearbyDevices;
import com.aliyun.iot.breeze.Breeze;
import com.aliyun.iot.breeze.BreezeDeviceDescriptor;
import com.aliyun.iot.breeze.api.IBreeze;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

class d implements Runnable {
    static final long ADVERTISING_INTERVAL_MS = 100;
    /** AD structure "flags": LE general discoverable, no BR/EDR */
    private static final byte[] SCAN_RECORD = {0x02, 0x01, 0x06};
    private final List<IBreeze.LeScanCallBack> listeners = new CopyOnWriteArrayList<IBreeze.LeScanCallBack>();

    /** starts reporting to the listener */
    void a(IBreeze.LeScanCallBack listener) {
        if (listeners.isEmpty()) {
            Breeze.UI_HANDLER.post(this);
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** stops reporting to the listener; the scan ends with the last one */
    void c(IBreeze.LeScanCallBack listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            Breeze.UI_HANDLER.removeCallbacks(this);
        }
    }

    @Override
    public void run() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (Map.Entry<String, Integer> device : NearbyDevices.all().entrySet()) {
            for (IBreeze.LeScanCallBack listener : listeners) {
                // Every device is reported with the same three-byte flags record, while a real LE
                // scan hands on each device's own advertising data.
                listener.onLeScan(new BreezeDeviceDescriptor(adapter.getRemoteDevice(device.getKey())),
                        device.getValue(), SCAN_RECORD.clone());
            }
        }
        if (!listeners.isEmpty()) {
            Breeze.UI_HANDLER.postDelayed(this, ADVERTISING_INTERVAL_MS);
        }
    }
}
