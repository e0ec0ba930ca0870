/*
 * Holds one alarm message as plain fields, each with a setter and a getter, and does no checking,
 * parsing or other work of its own. Every field is a String except extdata, which nests an Extdata
 * object with further device details. No field depends on another, so callers may set any subset
 * in any order, and any field never set reads back as null.
 */
package com.aliyun.iot.ilop.demo.page.bean;

/**
 * One entry of the "messages" list in the alarm message response.
 */
public class AlarmMessageBean {
    private String devicetype;
    private String eventid;
    private String gmtmodified;
    /**
     * Flag-like and time-like values such as isread, gmtcreate and gmtmodified are stored as raw
     * text. This class never converts or checks them, so any parsing happens in the code that
     * reads them.
     */
    private String isread;
    private String keyid;
    private String messageid;
    private String gmtcreate;
    private String type;
    private String title;
    private String body;
    private String target;
    private String iotid;
    /**
     * type, messagetype and tag are separate fields. Nothing here chooses between them or derives
     * one from another.
     */
    private String messagetype;
    /**
     * This is the only field that is not a String. setExtdata stores the given reference, and
     * getExtdata returns that same instance, so changes made through it are also seen by this
     * bean.
     */
    private Extdata extdata;
    private String targetvalue;
    private String id;
    private String tag;
    private String gatewayid;

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }
    public String getDevicetype() {
        return devicetype;
    }

    public void setEventid(String eventid) {
        this.eventid = eventid;
    }
    public String getEventid() {
        return eventid;
    }

    public void setGmtmodified(String gmtmodified) {
        this.gmtmodified = gmtmodified;
    }
    public String getGmtmodified() {
        return gmtmodified;
    }

    public void setIsread(String isread) {
        this.isread = isread;
    }
    public String getIsread() {
        return isread;
    }

    public void setKeyid(String keyid) {
        this.keyid = keyid;
    }
    public String getKeyid() {
        return keyid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }
    public String getMessageid() {
        return messageid;
    }

    public void setGmtcreate(String gmtcreate) {
        this.gmtcreate = gmtcreate;
    }
    public String getGmtcreate() {
        return gmtcreate;
    }

    public void setType(String type) {
        this.type = type;
    }
    public String getType() {
        return type;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public String getTitle() {
        return title;
    }

    public void setBody(String body) {
        this.body = body;
    }
    public String getBody() {
        return body;
    }

    public void setTarget(String target) {
        this.target = target;
    }
    public String getTarget() {
        return target;
    }

    public void setIotid(String iotid) {
        this.iotid = iotid;
    }
    public String getIotid() {
        return iotid;
    }

    public void setMessagetype(String messagetype) {
        this.messagetype = messagetype;
    }
    public String getMessagetype() {
        return messagetype;
    }

    /**
     * Passing null clears the nested details, and getExtdata then returns null, so callers that
     * read its fields must check for null first.
     */
    public void setExtdata(Extdata extdata) {
        this.extdata = extdata;
    }
    public Extdata getExtdata() {
        return extdata;
    }

    public void setTargetvalue(String targetvalue) {
        this.targetvalue = targetvalue;
    }
    public String getTargetvalue() {
        return targetvalue;
    }

    public void setId(String id) {
        this.id = id;
    }
    public String getId() {
        return id;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
    public String getTag() {
        return tag;
    }

    public void setGatewayid(String gatewayid) {
        this.gatewayid = gatewayid;
    }
    public String getGatewayid() {
        return gatewayid;
    }

}
