/*
 * Opens and closes BLE connections to devices keyed by upper-cased MAC address, either by first
 * scanning for the address or by connecting directly from a device descriptor. A scan-based open
 * registers a ScanCallback through d and posts the same object as a 10-second timeout on the UI
 * handler. A matching scan result stops the scan and goes to the descriptor-based open, which
 * wraps the caller's callback in e, builds a c connector and runs it on the work handler. close
 * records a close time, cancels any pending scan, stops and drops the connector, then asks the
 * device manager to close and reports through DeviceStateListener. The lock guards only
 * closeTimes; connectors and scanCallbacks are plain maps created on first use.
 */
package com.aliyun.iot.breeze.a;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.aliyun.iot.ble.BleDevice;
import com.aliyun.iot.ble.BleDeviceManager;
import com.aliyun.iot.ble.Config;
import com.aliyun.iot.ble.IBleDeviceManager;
import com.aliyun.iot.ble.NoopBluetoothGattCallback;
import com.aliyun.iot.ble.util.Log;
import com.aliyun.iot.breeze.Breeze;
import com.aliyun.iot.breeze.BreezeDeviceDescriptor;
import com.aliyun.iot.breeze.api.ConnectConfig;
import com.aliyun.iot.breeze.api.IAuthCallback;
import com.aliyun.iot.breeze.api.IBreeze;
import com.aliyun.iot.breeze.b.e;
import com.aliyun.iot.breeze.b.g;
import com.aliyun.iot.breeze.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class b extends com.aliyun.iot.breeze.a.a {
    private static final String TAG = b.class.getSimpleName();
    /** for multi thread safe */
    private final Object lock = new Object();
    /** mac connector map */
    private Map<String, c> connectors;
    /** ScanCallback keys by mac addr */
    private Map<String, ScanCallback> scanCallbacks;
    /**
     * Last close time in epoch millis per upper-cased MAC; entries older than 20000 ms are pruned
     * on the next connect so the map does not keep every MAC ever closed.
     */
    private Map<String, Long> closeTimes = new HashMap<String, Long>();

    private IBleDeviceManager bleDeviceManager;

    public b(Context context) {
        super(context);
        // Sets a global connect timeout before the device manager is built, so connections made
        // through it use 10000 ms.
        Config.CONNECT_TIMEOUT_MILLIS = 10000;
        bleDeviceManager = new BleDeviceManager(a_3, Breeze.WORK_HANDLER);
    }



    @Override
    public void open(boolean autoConnect, String mac, final IBreeze.ConnectionCallback callBack, ConnectConfig config) {
        // One ScanCallback instance is both the scan listener and the timeout Runnable, so
        // cancelScan can later remove the pending timeout from the UI handler by identity.
        ScanCallback callback = new ScanCallback(autoConnect, mac, callBack, config);
        callback.start();
        Log.d(TAG, "start scan for " + mac + " timeout:10000");
		Breeze.postDelayed2UiHandler(callback, 10000L);
        if (scanCallbacks == null) {
            scanCallbacks = new HashMap<String, ScanCallback>();
        }
        // Keyed by the upper-cased MAC so that cancelScan finds it whatever case the caller used;
        // a second open for the same MAC replaces the earlier map entry.
        scanCallbacks.put(mac.toUpperCase(), callback);
    }

    @Override
    public void open(boolean autoConnect, BreezeDeviceDescriptor deviceDescriptor,
                                         IBreeze.ConnectionCallback callBack, ConnectConfig config) {
        // The caller's callback reaches the connector only through the e built around it here, and
        // g.a() is called before each connect.
        e adapterCallback = new e(callBack);
        g.a();
        connectDevice(autoConnect, deviceDescriptor, adapterCallback, config);
    }



    private void connectDevice(boolean autoConnect, BreezeDeviceDescriptor deviceDescriptor,
                               IBreeze.ConnectionCallback callback, ConnectConfig config) {
        b();
        String key = deviceDescriptor.getBluetoothDevice().getAddress().toUpperCase();
        /** 关闭设备连接和打开设备连接之间有一个间隔 第一次打开时间不透出 */
        synchronized (lock) {
            List<String> expired = new ArrayList<String>();
            // Each connect prunes closeTimes: entries more than 20000 ms old are collected and
            // removed after the loop, while a recent entry for this MAC only logs a warning and
            // the connect still goes ahead. Example: closed at t=1000 and reopened at t=15000
            // gives 21000 > 15000, so the warning is logged.
            for (String address : closeTimes.keySet()) {
                Long closeAt = closeTimes.get(address);
                long current = System.currentTimeMillis();
                if (closeAt != null) {
                    if (closeAt + 20000L < current) {
                        /** 超过间隔移除,防止内存泄露 */
                        expired.add(address);
                    } else {
                        if (key.equalsIgnoreCase(address)) {
                            Log.w(TAG, "关闭设备连接 at:" + closeAt + " 打开设备连接 at:" + current
                                       + " 打开同一个设备连接应该至少在关闭该设备连接后 20000"
                                       + " 毫秒(Android 底层默认SupervisionTimeout)，"
                                       + "否则有较大概率连接不上");
                        }
                    }
                } else {
                    closeTimes.remove(address);
                }
            }
            /** 防止内存泄露 */
            for (String s : expired) {
                closeTimes.remove(s);
            }
        }
        /** new connector */
        Log.i(TAG, "init connector");
        c conn = new c(deviceDescriptor, bleDeviceManager, callback, config);
        Log.i(TAG, "init connector success");
        // The connector is started on the work handler before it is stored, so it runs
        // asynchronously from this call.
        Breeze.runOnWorkHandler(conn);

        if (connectors == null) {
            connectors = new HashMap<String, c>();
        }
        // An existing connector for the MAC is only warned about and then overwritten in the map;
        // it is not stopped here, so close should be called before reopening the same device.
        if (connectors.containsKey(key)) {
            Log.w(TAG, "a connection to mac:" + key + " is goning. do you forget to close it???");
        }
        connectors.put(key, conn);
    }



    @Override
    public void close(BreezeDeviceDescriptor deviceDescriptor, IBreeze.ConnectionCallback callBack) {
        close(deviceDescriptor.getBluetoothDevice().getAddress(), callBack);
    }

    @Override
    public void close(String mac, IBreeze.ConnectionCallback callBack) {
        synchronized (lock) {
            // Recording the close time first lets a later connectDevice warn if the same MAC is
            // reopened within 20000 ms.
            closeTimes.put(mac.toUpperCase(), System.currentTimeMillis());
        }
        /** 如果还在扫描则取消 */
        cancelScan(mac, true);
        /** 关闭BluetoothGatt 连接 */
        if (connectors != null) {
            String key = mac.toUpperCase();
            c connector = connectors.get(key);
            if(connector != null) {
                // d() is called on the connector before it leaves the map; the key is the
                // upper-cased MAC, matching connectDevice.
                connector.d();
                connectors.remove(key);
            }
        }
        // The device manager close runs even when no scan or connector existed for the MAC.
        bleDeviceManager.close(mac, new DeviceStateListener(callBack));
    }

    /**
     * The auth callback is accepted and discarded; nothing in this class stores it.
     */
    @Override
    public void setAuthCallback(IAuthCallback authCallback) {}


    /**
     * Cancels and forgets the pending scan for the MAC and removes its timeout from the UI handler
     * so run() will not fire later; notify=true reports a disconnect through cancel(true). Does
     * nothing if no scan is registered.
     */
    private void cancelScan(String mac, boolean notify) {
        if (scanCallbacks != null) {
            ScanCallback scanCallback = scanCallbacks.get(mac.toUpperCase());
            if (scanCallback != null) {
                scanCallback.cancel(notify);
                scanCallbacks.remove(mac.toUpperCase());
				Breeze.UI_HANDLER.removeCallbacks(scanCallback);
            }
        }
    }

    /**
     * Maps a numeric state to a label for logging; Integer.MIN_VALUE, -4 to 6 and 15 have names,
     * and any other value yields "unknown state[n]", e.g. 7 gives "unknown state[7]".
     */
    public static String stateToString(int state) {
        String s = "unknown state[" + state + "]";
        switch (state) {
            case Integer.MIN_VALUE: {
                s = "NONE";
                break;
            }
            case -4: {
                s = "GET_KEY";
                break;
            }
            case 2: {
                s = "SAY_HI_SERVER";
                break;
            }
            case 3: {
                s = "WAIT_HI_CLIENT";
                break;
            }
            case 4: {
                s = "SAY_OK";
                break;
            }
            case 0: {
                s = "ENABLE_NOTIFICATION";
                break;
            }
            case -1: {
                s = "ENABLE_INDICATION";
                break;
            }

            case -3: {
                s = "WAIT_RANDOM_BYTES";
                break;
            }
            case -2: {
                s = "WAIT_CONNECTED";
                break;
            }
            case 6: {
                s = "FAIL";
                break;
            }

            case 1: {
                s = "DISCOVER_SERVICE";
                break;
            }
            case 5: {
                s = "SUCCESS";
                break;
            }
            case 15: {
                s = "WAIT_DISCONNECTED";
                break;
            }
        }
        return s;
    }

    /**
     * callback is set to null under the instance lock once a match has been handed to open, and
     * run() checks it under the same lock, so a timeout after that point does nothing.
     */
    class ScanCallback implements IBreeze.LeScanCallBack, Runnable {
        private AtomicBoolean scanFound; // 是否找到设备
        private AtomicBoolean cancelled; // 是否取消了扫描
        private IBreeze.ConnectionCallback callback;
        private final boolean autoConnect;
        private final String mac;
        private final ConnectConfig config;
        public ScanCallback(boolean autoConnect, String mac, IBreeze.ConnectionCallback callBack, ConnectConfig config) {
            this.autoConnect = autoConnect;
            this.mac = mac;
            this.callback = callBack;
            this.config = config;
            scanFound = new AtomicBoolean(false);
            cancelled = new AtomicBoolean(false);
        }
        public void start() {
            a();
            // Calls the inherited a() and then registers this object as a scan listener through d.
            d.a(this);
        }
        @Override
        public void onLeScan(BreezeDeviceDescriptor deviceDescriptor, int rssi, byte[] scanRecord) {
            if (cancelled.get()) {
                /** 已经被取消 */
            } else if(!scanFound.get()) {
                // MAC comparison ignores case; the first match sets scanFound so later results are
                // skipped, and cancel() stops the scan without notifying the caller before the
                // connection is opened with the same autoConnect and config.
                if (mac.equalsIgnoreCase(deviceDescriptor.getBluetoothDevice().getAddress())) {
                    scanFound.set(true);
                    cancel();
                    Log.d(TAG, "find match device:" + mac);
                    if(d != null) {
                        d.c(this);
                    }
                    open(autoConnect, deviceDescriptor, callback, config);
                    synchronized (this) {
                        callback = null;
                    }
                } else{/** ignored */}
            }

            // cancelled is read again because the branch above may have just set it; this drops
            // the map entry and the UI timeout without a callback.
            if (cancelled.get()) {
                cancelScan(mac, false);
            }
        }
        @Override
        public void run() {/** timeout task */
            // Runs on the UI handler 10000 ms after open; a null callback means a match already
            // took over. Otherwise the caller gets state 0, status 0 and no gatt, and the scan
            // entry is cleared.
            synchronized (this) {
                if(callback != null) {
                    Log.w(TAG, "scan for " + mac + " timeout:10000");
                    /** 扫描超时 结束回调 */
                    cancel();
                    callback.onConnectionStateChange(null/** 没有gatt */, 0/** 3:connected 0:disconnect*/, 0);
                    cancelScan(mac, false);
                }else{/** canceled */}
            }
        }

        /** 取消扫描, 不做任何回调 */
        void cancel() {
            cancel(false);
        }

        /** 取消扫描, callBackWhenCanceled 为 true 时回调连接断开 */
        void cancel(boolean callBackWhenCanceled) {
            // Setting cancelled first makes onLeScan ignore results that still arrive; with
            // callBackWhenCanceled true the caller gets state 0, so callback must not yet have
            // been cleared.
            cancelled.set(true);
            if(d != null) {
                d.c(this);
            }
            /** must callBack */
            if (callBackWhenCanceled) {
                /** 扫描失败 没有连接上 */
                callback.onConnectionStateChange(null/** 没有gatt */, 0/** 3:connected 0:disconnect*/, 0);
            }
        }
    }

    /**
     * Adapts device manager state changes to the Breeze callback: only states 3 and 0 are
     * forwarded, with errorCode passed through as the status and no gatt; other states are
     * dropped.
     */
    static class DeviceStateListener implements IBleDeviceManager.DeviceStateCallback {
        private final IBreeze.ConnectionCallback callback;

        public DeviceStateListener(IBreeze.ConnectionCallback callBack) {
            callback = callBack;
        }

        @Override
        public void onDeviceStateChanged(int errorCode, int state, BleDevice device) {
            /** just check caller param */
            if (callback == null) {
                Log.w(TAG, "callback is null.");
                return;
            }
            /** 只回调 3:connected 和 0:disconnect 两种状态 */
            if (state == 3
                || state == 0) {/** ignore */} else {return;}
            // Since only 3 and 0 pass the check above, the conditional always yields the same
            // value as state.
            callback.onConnectionStateChange(null/** 没有gatt
             * */, state == 3 ? 3 : 0 /** 3:connected 0:disconnect*/, errorCode);
        }
    }

    /**
     * Logs each finished characteristic write by parsing the written value with a.a and dumping it
     * indented by the length of the "sent pdu:" prefix.
     */
    static class GattWriteCallback extends NoopBluetoothGattCallback {
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            com.aliyun.iot.breeze.fragment.a pdu = com.aliyun.iot.breeze.fragment.a.a(characteristic.getValue());
            final StringBuilder builder = new StringBuilder();
            Util.dump(builder, "sent pdu:".length(), pdu);
            Log.i(TAG, "sent pdu:" + pdu + "\n" + builder.toString());
        }
    }
}
