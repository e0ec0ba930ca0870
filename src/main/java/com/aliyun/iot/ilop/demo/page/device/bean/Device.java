/*
 * Mutable holder passed through the bind flow; callers set the fields directly.
 */
package com.aliyun.iot.ilop.demo.page.device.bean;

/**
 * A provisioned device to bind: productKey, deviceName and the bind token it reported; productName
 * once the product is known.
 */
public class Device {
    public String pk;
    public String dn;
    public String token;
    public String productName;
}
