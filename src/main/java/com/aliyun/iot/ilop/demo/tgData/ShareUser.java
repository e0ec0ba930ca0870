/*
 * Groups share records under a receiver alias and an initiator alias. Gson fills shareDevices from
 * a nested JSON array, building each ShareDevice from the list's element type.
 */
package com.aliyun.iot.ilop.demo.tgData;

import java.util.List;

public class ShareUser extends DBData {

    public String receiverAlias;
    public String initiatorAlias;


    /**
     * Stays null rather than an empty list when the JSON has no shareDevices key.
     */
    public List<ShareDevice> shareDevices;


    @Override
    public void validate() throws TgException {

    }

    public static ShareUser fromJson(String json) {
        return gson.fromJson(json, ShareUser.class);
    }

    @Override
    public String toJson() {
        return gson.toJson(this);
    }

}
