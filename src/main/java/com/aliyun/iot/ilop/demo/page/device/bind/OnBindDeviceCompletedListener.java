/*
 * Callback contract with one success method and two failure methods: one for a coded answer from
 * the cloud, one for an exception.
 */
package com.aliyun.iot.ilop.demo.page.device.bind;

/**
 * Answer of DeviceBindBusiness.bindDevice: the bound device's iotId, the cloud's refusal, or a
 * failure to reach the cloud.
 */
public interface OnBindDeviceCompletedListener {
    void onSuccess(String iotId);

    void onFailed(int code, String message, String localizedMsg);

    void onFailed(Exception e);
}
