// Stand-in for the device-center SDK's LAN discovery. The stand-in devices are the stand-in cloud's
// pending devices; one shows up on the LAN once it has taken Wi-Fi credentials
// (StandInCloud.provision). A discovery looks every half second until stopped and reports each
// device it finds once, with its bind token, on the main thread; the devices one look finds come
// in one list.
package com.aliyun.alink.business.devicecenter.api.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StandInCloud;

public class LocalDeviceMgr {
    private static final LocalDeviceMgr INSTANCE = new LocalDeviceMgr();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile Thread discovery;

    public static LocalDeviceMgr getInstance() {
        return INSTANCE;
    }

    public synchronized void startDiscovery(Context context, EnumSet<DiscoveryType> types, Map<String, Object> params, final IDeviceDiscoveryListener listener) {
        stopDiscovery();
        if (!types.contains(DiscoveryType.LOCAL_ONLINE_DEVICE)) {
            return;
        }
        discovery = new Thread(() -> {
            Set<String> reported = new HashSet<>();
            Thread self = Thread.currentThread();
            while (discovery == self) {
                final List<DeviceInfo> found = new ArrayList<>();
                for (JSONObject device : StandInCloud.get().pendingDevices()) {
                    if (!device.optString("ssid").isEmpty() && reported.add(device.optString("deviceName"))) {
                        final DeviceInfo info = new DeviceInfo();
                        info.productKey = device.optString("productKey");
                        info.deviceName = device.optString("deviceName");
                        info.token = device.optString("token");
                        found.add(info);
                    }
                }
                if (!found.isEmpty()) {
                    main.post(() -> {
                        if (discovery == self) {
                            listener.onDeviceFound(DiscoveryType.LOCAL_ONLINE_DEVICE, found);
                        }
                    });
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        discovery.start();
    }

    public synchronized void stopDiscovery() {
        Thread running = discovery;
        discovery = null;
        if (running != null) {
            running.interrupt();
        }
    }
}
