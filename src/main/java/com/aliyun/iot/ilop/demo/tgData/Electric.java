/*
 * Holds one electrical reading: a device id, a numeric value with the property it belongs to, a
 * batch id and two long timestamps. validate accepts every value.
 */
package com.aliyun.iot.ilop.demo.tgData;

public class Electric extends DBData {

    public String iotid;
    /**
     * Boxed, so a reading absent from the source stays null and toString prints it as "null".
     */
    public Double data;
    public long modifytime;
    public String property;
    public String batchId;
    public long timestamp;

    @Override
    public void validate() throws TgException {

    }

    @Override
    public String toJson() {
        return null;
    }

    @Override
    public String toString() {
        return "Electric{" +
                "iotid='" + iotid + '\'' +
                ", data=" + data +
                ", modifytime=" + modifytime +
                ", property='" + property + '\'' +
                ", batchId='" + batchId + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}
