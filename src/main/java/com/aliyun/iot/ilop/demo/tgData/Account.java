/*
 * Holds a user's profile as plain string fields that each start empty rather than null, and
 * converts it to and from JSON through the inherited gson instance.
 */
package com.aliyun.iot.ilop.demo.tgData;

public class Account extends DBData {
    public String loginName = "";
    public String phone = "";
    public String email = "";
    public String nickName = "";
    public String appKey = "";
    public String avatarUrl = "";

    public String toJson() {
        return gson.toJson(this);
    }

    /**
     * Keys missing from json keep their empty-string defaults, because Gson builds the object
     * through the no-argument constructor.
     */
    public static Account fromJson(String json) {
        return gson.fromJson(json, Account.class);
    }

    @Override
    public void validate() throws TgException {

    }

    @Override
    public String toString() {
        return "Account{" +
                "loginName='" + loginName + '\'' +
                ", phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                ", nickName='" + nickName + '\'' +
                ", appKey='" + appKey + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                '}';
    }
}
