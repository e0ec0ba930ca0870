// Stand-in for the device-center SDK's add-device flow (Wi-Fi provisioning). startAddDevice checks
// and then asks the listener for the Wi-Fi (onProvisionPrepare); toggleProvision hands the SSID and
// password to the stand-in device: the first pending device of the stand-in cloud that is not yet
// on a network (of the product set by setDevice, when one is set) joins it (StandInCloud.provision)
// and so shows up on LAN discovery; the listener gets that device with its bind token. Callbacks
// come on the main thread.
package com.aliyun.alink.business.devicecenter.api.add;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

import org.json.JSONObject;

import standin.StandInCloud;

public class AddDeviceBiz {
    /** onProvisionPrepare's type: the Wi-Fi name and password are wanted. */
    public static final int PREPARE_WIFI = 1;
    private static final AddDeviceBiz INSTANCE = new AddDeviceBiz();
    private DeviceInfo device;
    private IAddDeviceListener listener;

    public static AddDeviceBiz getInstance() {
        return INSTANCE;
    }

    /** The device to add; its productKey limits which device takes the Wi-Fi. */
    public synchronized void setDevice(DeviceInfo device) {
        this.device = device;
    }

    public synchronized void startAddDevice(Context context, final IAddDeviceListener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onPreCheck(true, null);
            listener.onProvisionPrepare(PREPARE_WIFI);
        });
    }

    /** Sends the Wi-Fi to the device of the running add flow; timeoutSec is how long the device may take. */
    public synchronized void toggleProvision(final String ssid, String password, int timeoutSec) {
        final IAddDeviceListener running = listener;
        final String productKey = device == null ? null : device.productKey;
        listener = null;
        if (running == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            running.onProvisioning();
            if (TextUtils.isEmpty(ssid)) {
                running.onProvisionedResult(false, null, new DCErrorCode("PARAMS_ERROR", "Wi-Fi名称为空"));
                return;
            }
            for (JSONObject pending : StandInCloud.get().pendingDevices()) {
                if (pending.optString("ssid").isEmpty() && (TextUtils.isEmpty(productKey) || productKey.equals(pending.optString("productKey")))
                        && StandInCloud.get().provision(pending.optString("deviceName"), ssid)) {
                    DeviceInfo info = new DeviceInfo();
                    info.productKey = pending.optString("productKey");
                    info.deviceName = pending.optString("deviceName");
                    info.token = pending.optString("token");
                    running.onProvisionedResult(true, info, null);
                    return;
                }
            }
            // Unlike the real SDK, which keeps trying for up to timeoutSec seconds, this stub
            // answers at once and uses timeoutSec only in this message.
            running.onProvisionedResult(false, null, new DCErrorCode("PROVISION_TIMEOUT", "在" + timeoutSec + "秒内没有找到待配网的设备"));
        });
    }
}
