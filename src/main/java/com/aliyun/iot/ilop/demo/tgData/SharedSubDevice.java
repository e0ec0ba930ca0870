/*
 * A plain getter/setter bean for a shared sub-device holding its id, alias, bound value, product
 * key, name and status. It does not extend DBData, so it has no JSON or validation helpers of its
 * own.
 */
package com.aliyun.iot.ilop.demo.tgData;

public class SharedSubDevice {

    /**
     * 分享设备的 ID。
     */
    private String iotId;
    /**
     * 自定义的设备别名。
     */
    private String nickName;
    /**
     * 绑定时间。
     */
    private String bound;
    /**
     * 设备产品标识。
     */
    private String productKey;
    /**
     * 设备名称。
     */
    private String deviceName;

    /*
    "1" = "在线"; "3" = "离线"; "8" = "禁用"
     */
    private String status;

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getIotId() {
        return iotId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setBound(String bound) {
        this.bound = bound;
    }

    public String getBound() {
        return bound;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * The status is a string here while DeviceDataUtils takes int codes, so it must be parsed
     * first; for example "3" becomes 3, which getStatusStr labels offline.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
