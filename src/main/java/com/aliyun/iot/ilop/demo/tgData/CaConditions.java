/*
 * Models a condition as a uri plus a nested Param holding a cron expression, converted to and from
 * JSON through the inherited gson.
 */
package com.aliyun.iot.ilop.demo.tgData;

import java.io.Serializable;

public class CaConditions extends TgData implements Serializable {

    public Param params;
    public String uri;

    public String toJson() {
        return gson.toJson(this);
    }

    public static CaConditions fromJson(String json) {
        return gson.fromJson(json, CaConditions.class);
    }

    public static class Param extends TgData{

        public String cron = "";
        /**
         * Starts as "linux", and Gson keeps that default when the key is absent, since Param has a
         * no-argument constructor.
         */
        public String cronType = "linux";

        public String toJson() {
            return gson.toJson(this);
        }

        public static Param fromJson(String json) {
            return gson.fromJson(json, Param.class);
        }
    }

    public class ValueCommon {
    }
}
