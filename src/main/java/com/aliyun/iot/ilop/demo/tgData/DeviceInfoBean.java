/*
 * Holds one device's identity, nick name, status and breaker address. Its static lookups all go
 * through Cache: the current gateway's devices, a device by iotId, the gateways, and mapping
 * between name and iotId in both directions. Lookups by name use the display name, so they match
 * the nick name whenever one is set.
 */
package com.aliyun.iot.ilop.demo.tgData;

import android.text.TextUtils;

import java.util.List;

/**
 * A device as the cloud lists it (filled by fastjson through the setters). The address comes from
 * the device's CircuitBreakerAddress property.
 */
public class DeviceInfoBean extends DBData {
    private String iotId;
    private String productKey;
    private String deviceName;
    private String nickName;
    private int status;
    private int circuitBreakerAddress;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    /**
     * The name shown to the user: the nick name, or the cloud's device name when none is set.
     */
    public String getDeviceName() {
        // For example, nickName "Kitchen" with deviceName "dn01" gives "Kitchen"; an empty or null
        // nickName gives "dn01".
        return TextUtils.isEmpty(nickName) ? deviceName : nickName;
    }

    /**
     * The cloud's own name, for callers that need it rather than the name the user sees.
     */
    public String getRealDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCircuitBreakerAddress() {
        return circuitBreakerAddress;
    }

    public void setCircuitBreakerAddress(int circuitBreakerAddress) {
        this.circuitBreakerAddress = circuitBreakerAddress;
    }

    @Override
    public String toJson() {
        return gson.toJson(this);
    }

    @Override
    public void validate() throws TgException {
    }

    /** The cached devices of the current gateway. */
    public static List<DeviceInfoBean> get() {
        return Cache.getDeviceInfoBeans();
    }

    public static DeviceInfoBean get(String iotId) {
        return Cache.getDeviceByIotId(iotId);
    }

    public static List<DeviceInfoBean> getGateway() {
        return Cache.getGateways();
    }

    /** The devices whose energy is metered: the breakers of the current gateway. */
    public static List<DeviceInfoBean> getBatteryDevices() {
        return Cache.getDeviceInfoBeans();
    }

    public static String getDeviceNameByIotid(String iotId) {
        DeviceInfoBean bean = get(iotId);
        // Null when the iotId is not cached.
        return bean == null ? null : bean.getDeviceName();
    }

    public static String getIotidByDeviceName(String deviceName) {
        for (DeviceInfoBean bean : get()) {
            // Matches on the display name, so a device with a nick name is found only by that
            // nick; when names repeat, the first match wins.
            if (TextUtils.equals(bean.getDeviceName(), deviceName)) {
                return bean.getIotId();
            }
        }
        // Also null when the list holds no device with that name.
        return null;
    }
}
