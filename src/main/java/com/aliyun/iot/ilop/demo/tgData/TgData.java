/*
 * Root type that gives every subclass one shared Gson instance, with DateDeserializer registered
 * for Date fields, and requires each subclass to supply toJson.
 */
package com.aliyun.iot.ilop.demo.tgData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.Date;

public abstract class TgData implements Serializable {

    /**
     * The field is public, static and not final, so reassigning it changes serialisation for every
     * subclass at once.
     */
    public static Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateDeserializer())
            .create();


    public abstract String toJson();


}
