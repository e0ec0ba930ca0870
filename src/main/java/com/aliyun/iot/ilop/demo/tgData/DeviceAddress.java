/*
 * Holds a device id together with a from/to order pair, and turns it to and from JSON through the
 * inherited gson instance; validate accepts any values.
 */
package com.aliyun.iot.ilop.demo.tgData;

public class DeviceAddress extends DBData {

    public String iotId;
    public int fromOrder;
    public int toOrder;

    @Override
    public String toJson() {
        return gson.toJson(this);
    }


    public static DeviceAddress fromJson(String json) {
        // Gson returns null here for a null or empty string, so callers must null-check the
        // result.
        return gson.fromJson(json, DeviceAddress.class);
    }

    @Override
    public void validate() throws TgException {

    }

    @Override
    public String toString() {
        return "ApData{" +
                "iotId='" + iotId +
                ", fromOrder=" + fromOrder +
                ", toOrder=" + toOrder +
                '}';
    }
}
