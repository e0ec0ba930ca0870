/*
 * A VolleyError that also carries a severity type, a numeric code and a message, so it can travel
 * through Volley error listeners; description() formats these for display.
 */
package com.aliyun.iot.ilop.demo.tgData;

import com.android.volley.VolleyError;

/**
 * HTTP 请求异常类
 */
public class TgException extends VolleyError {
    enum SpriteErrorType {
        WARNING,
        ERROR,
        UNKNOWN
    }

    /**
     * Defaults to ERROR and code 0 unless a constructor sets them; the no-arg constructor leaves
     * message null, so description() then returns "ERROR: null".
     */
    SpriteErrorType type = SpriteErrorType.ERROR;
    int code = 0;
    String message;

    public TgException() {
        super();
    }

    public TgException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    public TgException(SpriteErrorType type, int code, String message) {
        super(message);
        this.type = type;
        this.code = code;
        this.message = message;
    }

    public TgException(String message) {
        super(message);
        this.message = message;
    }

    /**
     * UNKNOWN shows only the code, so code 500 gives "Network Error with code: 500"; any other
     * type gives its name and message, such as "WARNING: text".
     */
    public String description() {
        if (type == SpriteErrorType.UNKNOWN) {
            return  "Network Error with code: " + code;
        }
        return type.name() + ": " + message;
    }
}
