// Stand-in for the BLE SDK's NoopBluetoothGattCallback: a GATT callback that does nothing, to extend.
package com.aliyun.iot.ble;

import android.bluetooth.BluetoothGattCallback;

public class NoopBluetoothGattCallback extends BluetoothGattCallback {
}
