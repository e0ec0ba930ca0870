/*
 * Pairs an ActionsParams with a uri string; toJson nests the params object in the same JSON, and
 * fromJson rebuilds both levels.
 */
package com.aliyun.iot.ilop.demo.tgData;

import java.io.Serializable;

public class ActionsValue extends TgData implements Serializable {

    public ActionsParams params;
    public String uri;

    @Override
    public String toJson() {
        return gson.toJson(this);
    }

    public static ActionsValue fromJson(String json) {
        return gson.fromJson(json, ActionsValue.class);
    }
}
