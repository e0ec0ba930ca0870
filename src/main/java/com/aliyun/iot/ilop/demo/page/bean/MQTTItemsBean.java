/*
 * Holds the reported items of a property message as twenty-one SonBean fields, each pairing a
 * String value with a long time. MQTTPropertiesBean carries one of these as its items.
 */
package com.aliyun.iot.ilop.demo.page.bean;

import java.io.Serializable;

public class MQTTItemsBean {

    private SonBean<String> CircuitBreakerReclosingState;
    private SonBean<String> fIa;
    private SonBean<String> fIb;
    private SonBean<String> fIc;
    private SonBean<String> fIn;
    private SonBean<String> fKWHsum;
    private SonBean<String> fKwhPha;
    private SonBean<String> fKwhPhb;
    private SonBean<String> fKwhPhc;
    private SonBean<String> fLeakCurrent;
    private SonBean<String> fPhaP;
    private SonBean<String> fPhbP;
    private SonBean<String> fPhcP;
    private SonBean<String> fPsum;
    private SonBean<String> fTempPha;
    private SonBean<String> fTempPhb;
    private SonBean<String> fTempPhc;
    private SonBean<String> fTempPhn;
    private SonBean<String> iOrgUa;
    private SonBean<String> iOrgUb;
    private SonBean<String> iOrgUc;

    public SonBean<String> getCircuitBreakerReclosingState() {
        return CircuitBreakerReclosingState;
    }

    /**
     * It has the same shape as GateWayProerties.SisterBean but is a separate type, so the two
     * cannot be used in place of each other. An unset time reads as 0.
     */
    public static class SonBean<T> implements Serializable {
        public T value;
        public long time;
    }
}
