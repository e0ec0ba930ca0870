/*
 * Carries an action's parameters: a device iotId plus one property name with its integer value,
 * converted to and from JSON through the inherited gson.
 */
package com.aliyun.iot.ilop.demo.tgData;

import java.io.Serializable;

public class ActionsParams extends TgData implements Serializable {
    public String iotId;
    public String propertyName;
    public int propertyValue;

    @Override
    public String toJson() {
        return gson.toJson(this);
    }

    public static ActionsParams fromJson(String json) {
        return gson.fromJson(json, ActionsParams.class);
    }
}
