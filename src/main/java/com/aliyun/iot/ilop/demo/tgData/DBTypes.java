/*
 * Names four stored record kinds and gives each a JSON key: singular_key returns the string given
 * to the constructor, and plural_key appends "s" to it, except that "user" maps to an empty
 * string.
 */
package com.aliyun.iot.ilop.demo.tgData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public enum DBTypes
{
    USER("user"),
    DEVICE_USER("device_user"),
    DEVICE("device"),
    DeviceMessage("deviceMessage");

    public String singular_key()
    {
        return name;
    }
    public String plural_key()
    {
        // For example, DEVICE gives "devices" and DeviceMessage gives "deviceMessages", while USER
        // gives "" rather than "users".
        if (name.equals("user") || name.equals("zipcode_info"))
        {
            return "";
        }
        return name + "s";
    }

    private String name;

    DBTypes(String s)
    {
        name = s;
    }

    public DBData fromJson(JSONObject jsonObject)
    {
        DBData data = null;
        jsonObject.toString();
        switch (this)
        {
            case USER:
                break;
            case DEVICE_USER:
                break;
            case DEVICE:
                break;
            case DeviceMessage:

                break;
        }
        return data;
    }
    public List<DBData> fromJsonArray(JSONArray jsonArray)
    {
        List<DBData> result = new ArrayList<>();
        // Null or empty input yields a fresh empty list, never null, so callers can iterate the
        // result directly.
        if (jsonArray == null || jsonArray.length() < 1)
        {
            return result;
        }

        switch (this)
        {
            case USER:
                break;
            case DEVICE_USER:
                break;
            case DEVICE:
                break;
            case DeviceMessage:
                break;
        }
        return result;
    }
}
