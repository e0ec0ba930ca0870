/*
 * Carries the parameters of a one-button switch command: breaker addresses, a control value and a
 * count. These are the same keys as the map VoiceControllerManager builds, and the class is
 * serialised through the inherited gson.
 */
package com.aliyun.iot.ilop.demo.tgData;

import java.util.List;

public class OneClickData extends DBData {

    public List<Integer> address;
    public int ctrlValue;
    public int num;

    @Override
    public String toJson() {
        return gson.toJson(this);
    }


    public static OneClickData fromJson(String json) {
        return gson.fromJson(json, OneClickData.class);
    }

    @Override
    public void validate() throws TgException {

    }

}
