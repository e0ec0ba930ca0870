/*
 * Carries an app error as a Volley error with a severity, a numeric code and a message, and
 * description() turns these into display text.
 */
package com.aliyun.iot.ilop.demo.Exception;

import com.android.volley.VolleyError;

public class TengenException extends VolleyError {
    enum SpriteErrorType {WARNING, ERROR, UNKNOWN}

    SpriteErrorType type = SpriteErrorType.ERROR;
    int code = 0;
    String message;

    public TengenException() {
    }

    public TengenException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    public TengenException(SpriteErrorType type, int code, String message) {
        super(message);
        this.type = type;
        this.code = code;
        this.message = message;
    }

    public TengenException(String message) {
        super(message);
        this.message = message;
    }

    /**
     * UNKNOWN severity shows only the code, e.g. "Network Error with code: 1205"; any other
     * severity shows its name and the message, e.g. "ERROR: timeout", so a null message prints as
     * null.
     */
    public String description() {
        return type == SpriteErrorType.UNKNOWN ?
                "Network Error with code: " + this.code : type.name() + ": " + this.message;
    }
}
