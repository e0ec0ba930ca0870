/*
 * Holds a device iotId and four setting values as text, and toString renders them as a JSON body
 * with the settings nested under items. Either the full constructor or the setters can fill it,
 * while the no-argument constructor leaves every field null.
 */
package com.aliyun.iot.ilop.demo.page.bean;

/**
 * 获取温度阈值，运行容量，运行电流，报警开关
 */

public class RemoteRequestPropertiesBean {
    private String iotId;
    private String MaxTemp;
    private String LimitedCurrent;
    private String LimitedCapacity;
    private String ProtectEnable;

    public RemoteRequestPropertiesBean() {
    }

    public RemoteRequestPropertiesBean(String iotId, String MaxTemp, String LimitedCurrent, String LimitedCapacity, String ProtectEnable) {
        this.iotId = iotId;
        this.MaxTemp = MaxTemp;
        this.LimitedCurrent = LimitedCurrent;
        this.LimitedCapacity = LimitedCapacity;
        this.ProtectEnable = ProtectEnable;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getIotId() {
        return iotId;
    }

    public void setMaxTemp(String MaxTemp) {
        this.MaxTemp = MaxTemp;
    }

    public String getMaxTemp() {
        return MaxTemp;
    }

    public void setLimitedCurrent(String LimitedCurrent) {
        this.LimitedCurrent = LimitedCurrent;
    }

    public String getLimitedCurrent() {
        return LimitedCurrent;
    }

    public void setLimitedCapacity(String LimitedCapacity) {
        this.LimitedCapacity = LimitedCapacity;
    }

    public String getLimitedCapacity() {
        return LimitedCapacity;
    }

    public void setProtectEnable(String ProtectEnable) {
        this.ProtectEnable = ProtectEnable;
    }

    public String getProtectEnable() {
        return ProtectEnable;
    }

    /**
     * The four settings are inserted without quotes or escaping, so each must already be a JSON
     * literal such as a number, and only iotId is quoted. A null setting appears as the bare word
     * null. For example, MaxTemp 80, LimitedCurrent 32, LimitedCapacity 7000, ProtectEnable 1 and
     * iotId abc give
     * {"items":{"fMaxTemprature":80,"iCurrentLimit":32,"iPowerLimit":7000,"iProtectState":1},"iotId":"abc"}.
     */
    @Override
    public String toString() {
        return "{\"items\":{" +
                "\"fMaxTemprature\":" + MaxTemp + "" +
                ",\"iCurrentLimit\":" + LimitedCurrent + "" +
                ",\"iPowerLimit\":" + LimitedCapacity + "" +
                ",\"iProtectState\":" + ProtectEnable +
                "},\"iotId\":\"" + iotId +
                "\"}";
    }
}
