/*
 * Maps one device-sharing record, with its timestamps, receiver flag, target, product and device
 * names, aliases, ids and status, to and from JSON through the inherited gson. validate accepts
 * any values. toString prints every field except deviceName.
 */
package com.aliyun.iot.ilop.demo.tgData;

public class ShareDevice extends DBData {

    /**
     * Read as numbers; a payload without these keys leaves them at 0.
     */
    public long gmtModified;
    public long gmtCreate;
    /**
     * Like status, stays 0 when the key is absent, so 0 also stands for "not sent".
     */
    public int isReceiver;
    public String targetId;
    public String categoryImage;
    public String targetType;
    public String productName;
    public String nickName;
    public String deviceName;
    public String recordId;
    public String batchId;
    public String description;
    public String productImage;
    public String receiverAlias;
    public String initiatorAlias;
    public int status;


    @Override
    public void validate() throws TgException {

    }

    @Override
    public String toJson() {
        return gson.toJson(this);
    }


    public static ShareDevice fromJson(String json) {
        // Gson returns null for a null or empty string, so check the result before use.
        return gson.fromJson(json, ShareDevice.class);
    }

    @Override
    public String toString() {
        return "ShareDevice{" +
                "gmtModified=" + gmtModified +
                ", gmtCreate=" + gmtCreate +
                ", isReceiver=" + isReceiver +
                ", targetId='" + targetId + '\'' +
                ", categoryImage='" + categoryImage + '\'' +
                ", targetType='" + targetType + '\'' +
                ", productName='" + productName + '\'' +
                ", nickName='" + nickName + '\'' +
                ", recordId='" + recordId + '\'' +
                ", batchId='" + batchId + '\'' +
                ", description='" + description + '\'' +
                ", productImage='" + productImage + '\'' +
                ", receiverAlias='" + receiverAlias + '\'' +
                ", initiatorAlias='" + initiatorAlias + '\'' +
                ", status=" + status +
                '}';
    }
}
