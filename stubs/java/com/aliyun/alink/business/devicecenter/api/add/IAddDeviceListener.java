// Stand-in for the device-center SDK's add-device callbacks, in the order they come.
package com.aliyun.alink.business.devicecenter.api.add;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

public interface IAddDeviceListener {
    void onPreCheck(boolean result, DCErrorCode error);

    /** The flow waits for the Wi-Fi: answer with AddDeviceBiz.toggleProvision. */
    void onProvisionPrepare(int type);

    void onProvisioning();

    void onProvisionStatus(ProvisionStatus status);

    /** The device that took the Wi-Fi (with its bind token), or why none did. */
    void onProvisionedResult(boolean isSuccess, DeviceInfo deviceInfo, DCErrorCode error);
}
