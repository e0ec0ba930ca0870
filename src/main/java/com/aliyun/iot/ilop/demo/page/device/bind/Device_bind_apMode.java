/*
 * Holds three static, mutable strings shared process-wide; each starts null.
 */
package com.aliyun.iot.ilop.demo.page.device.bind;

public class Device_bind_apMode  {
    public static String token;
    public static String pk;
    public static String dn;
}
