/*
 * Same shape as CaConditions, a uri plus a nested cron Param, except that Param also carries a
 * timezoneID string; JSON conversion goes through the inherited gson.
 */
package com.aliyun.iot.ilop.demo.tgData;

import java.io.Serializable;

public class ConditionItems extends TgData implements Serializable {

    public Param params;
    public String uri;

    public String toJson() {
        return gson.toJson(this);
    }

    public static ConditionItems fromJson(String json) {
        return gson.fromJson(json, ConditionItems.class);
    }

    public static class Param extends TgData{

        public String cron = "";
        public String cronType = "linux";
        /**
         * Defaults to "Asia/Shanghai"; Gson keeps this and the other defaults when a key is
         * missing, because Param has a no-argument constructor.
         */
        public String timezoneID = "Asia/Shanghai";

        public String toJson() {
            return gson.toJson(this);
        }

        public static Param fromJson(String json) {
            return gson.fromJson(json, Param.class);
        }
    }


}
