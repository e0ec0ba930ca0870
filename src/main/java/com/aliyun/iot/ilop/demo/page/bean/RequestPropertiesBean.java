/*
 * Request body for setting a breaker's properties: the device's iotId plus a nested Items object
 * whose field names become the property keys.
 */
package com.aliyun.iot.ilop.demo.page.bean;

/**
 * The property set that switches one breaker, sent as {"iotId": .., "items": {..}}.
 */
public class RequestPropertiesBean {
    private String iotId;
    private Items items;

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public Items getItems() {
        return items;
    }

    public void setItems(Items items) {
        this.items = items;
    }

    /**
     * Field names are the property names: the switch is CircuitBreakerReclosingState (1 closed,
     * 0 open), sent with latestOffFlag.
     */
    public static class Items {
        /**
         * Renaming this field would change the key that is sent.
         */
        private int CircuitBreakerReclosingState;
        private int latestOffFlag;

        public Items(int circuitBreakerReclosingState, int latestOffFlag) {
            this.CircuitBreakerReclosingState = circuitBreakerReclosingState;
            this.latestOffFlag = latestOffFlag;
        }

        /**
         * Changes only the switch state; latestOffFlag keeps the value given to the constructor.
         */
        public void setCircuitBreakerReclosingState(int open) {
            this.CircuitBreakerReclosingState = open;
        }
    }
}
