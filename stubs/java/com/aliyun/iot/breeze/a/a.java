// Stand-in for the BLE SDK's base connection manager that com.aliyun.iot.breeze.a.b extends: keeps
// the context and the scanner.
package com.aliyun.iot.breeze.a;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.aliyun.iot.ble.util.Log;
import com.aliyun.iot.breeze.api.IBreeze;

public abstract class a implements IBreeze {
    protected final Context a_3;
    /** the scanner, made by a() on the first scan */
    protected d d;

    public a(Context context) {
        a_3 = context;
    }

    /** before a scan: makes the scanner on first use */
    protected void a() {
        if (d == null) {
            d = new d();
        }
    }

    /** before a connection: warns when Bluetooth is off */
    protected void b() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            Log.w("Breeze", "bluetooth is off");
        }
    }
}
