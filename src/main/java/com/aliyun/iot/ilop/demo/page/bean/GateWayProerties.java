/*
 * Groups gateway properties, each held as a SisterBean that pairs a value with a time.
 */
package com.aliyun.iot.ilop.demo.page.bean;

import java.io.Serializable;

/**
 * Gateway property items; each entry carries a value and its timestamp.
 */

public class GateWayProerties {

    private SisterBean<String> CircuitBreakerState;
    private SisterBean<String> Bknames;
    private SisterBean<String> CountDown;
    private SisterBean<String> LocalTimer;
    private SisterBean<String> bOverTopu;
    private SisterBean<String> CountDownList;

    public SisterBean<String> getCircuitBreakerState() {
        return CircuitBreakerState;
    }


    /**
     * It has public fields and no accessors. Because time is a primitive long, it reads as 0 until
     * it is assigned, while value reads as null.
     */
    public static class SisterBean<T> implements  Serializable{
        public T value;
        public long time;
    }
}
