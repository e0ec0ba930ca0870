/*
 * Holds two integer fields, Address and BkState, both 0 until set, with JSON conversion through
 * the inherited gson and a toString that prints both.
 */
package com.aliyun.iot.ilop.demo.tgData;

public class ApData extends DBData{
    public int Address;
    public int BkState;

    public String toJson() {
        return gson.toJson(this);
    }

    public static ApData fromJson(String json) {
        return gson.fromJson(json, ApData.class);
    }

    @Override
    public void validate() throws TgException {

    }

    @Override
    public String toString() {
        return "ApData{" +
                "Address=" + Address +
                ", BkState=" + BkState +
                '}';
    }
}
