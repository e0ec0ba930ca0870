// Stand-in for the device-center SDK's device record: what a device on the LAN tells about itself.
package com.aliyun.alink.business.devicecenter.api.add;

public class DeviceInfo {
    public String productKey;
    public String deviceName;
    /** The token that binds the device to an account. */
    public String token;
    /** How the add flow reaches the device; the stand-in has one way and does not read it. */
    public String linkType;

    @Override
    public String toString() {
        return "DeviceInfo{productKey=" + productKey + ", deviceName=" + deviceName + "}";
    }
}
