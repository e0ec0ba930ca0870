/*
 * Gson adapter for java.util.Date in both directions. deserialize tries DATE_FORMATS in order and
 * returns the first successful parse, throwing JsonParseException if none matches. serialize
 * always writes with the first pattern.
 */
package com.aliyun.iot.ilop.demo.tgData;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class DateDeserializer implements JsonDeserializer<Date>, JsonSerializer<Date> {
    private static final String[] DATE_FORMATS = new String[]{
            "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", "yyyy-MM-dd", "HH:mm:ss"
    };

    @Override
    public Date deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        for (String format : DATE_FORMATS) {
            try {
                // Every "Z" character is replaced, so a UTC suffix reaches the zone pattern as an
                // explicit +00:00 offset.
                String str = jsonElement.getAsString().replace("Z", "+00:00");
                // A new formatter is made for each attempt because SimpleDateFormat keeps mutable
                // state and is not thread-safe.
                SimpleDateFormat sdf = new SimpleDateFormat(format);
                return sdf.parse(str);
            } catch (ParseException e) {
                // try the next format
            }
        }
        throw new JsonParseException("Unparseable date: \"" + jsonElement.getAsString()
                + "\". Supported formats: " + Arrays.toString(DATE_FORMATS));
    }

    @Override
    public JsonElement serialize(Date o, Type type, JsonSerializationContext context) throws JsonParseException {
        // Uses the default time zone and locale and writes the offset in RFC 822 form, such as
        // +0800, which deserialize's first pattern reads back.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMATS[0]);

        String str = sdf.format(o);

        return new JsonPrimitive(str);
    }
}
