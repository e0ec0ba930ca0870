/*
 * Abstract base that adds a validation hook and a deep clone to TgData.
 */
package com.aliyun.iot.ilop.demo.tgData;

/**
 * Base of the beans kept in Cache. clone() is a deep copy through the shared gson.
 */
public abstract class DBData extends TgData {

    public abstract void validate() throws TgException;

    @Override
    public DBData clone() {
        // getClass makes the copy the runtime subclass, such as a DeviceInfoBean; fields gson
        // skips, such as transient ones, are lost in the copy.
        return gson.fromJson(gson.toJson(this), getClass());
    }
}
