/*
 * Immutable wrapper around one string that EventBus delivers to subscribers, which compare it by
 * content.
 */
package com.aliyun.iot.ilop.demo.tgData;

/**
 * EventBus message; the text is one of the reload strings in R.string.
 */
public class MessageEvent {
    private final String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
