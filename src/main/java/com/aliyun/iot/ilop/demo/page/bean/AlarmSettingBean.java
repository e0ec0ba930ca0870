/*
 * Plain data holder for one event's id, display name and notice flag, read and written through
 * getters and setters.
 */
package com.aliyun.iot.ilop.demo.page.bean;

/**
 * One event of a device and whether its notice is on, as the notice list returns it.
 */
public class AlarmSettingBean {
    private String eventId;
    private String eventName;
    private boolean noticeEnabled;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    /**
     * Until set, the flag is false.
     */
    public boolean getNoticeEnabled() {
        return noticeEnabled;
    }

    public void setNoticeEnabled(boolean noticeEnabled) {
        this.noticeEnabled = noticeEnabled;
    }
}
