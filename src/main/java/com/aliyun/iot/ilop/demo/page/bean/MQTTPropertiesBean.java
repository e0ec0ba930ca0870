/*
 * Holds one device property message: identity fields such as productKey, deviceName and iotId,
 * grouping and tenant fields, a creation time, and the nested MQTTItemsBean with the reported
 * values. Every member is a plain setter or getter with no checks, so fields can be filled in any
 * order. Unset fields read back as null, except gmtCreate, which reads as 0.
 */
package com.aliyun.iot.ilop.demo.page.bean;

import java.util.List;

public class MQTTPropertiesBean {
    /**
     * Property post message of a device; items holds the reported values.
     */

    private String categoryKey;
    /**
     * This is a primitive long, unlike the String times in AlarmMessageBean. It stays 0 until
     * setGmtCreate is called.
     */
    private long gmtCreate;
    private String productKey;
    private String deviceName;
    private String iotId;
    private MQTTItemsBean items;
    private String groupId;
    private String namespace;
    private String tenantId;
    private String thingType;
    private String tenantInstanceId;

    /**
     * This list is kept apart from groupId. Nothing here derives one from the other or checks that
     * groupId appears in the list.
     */
    private List<String> groupIdList;
    private String batchId;

    /**
     * Stores the caller's list reference as it is, and getGroupIdList returns that same list, so
     * later changes made through either side show up in both.
     */
    public void setGroupIdList(List<String> groupIdList) {
        this.groupIdList = groupIdList;
    }
    public List<String> getGroupIdList() {
        return groupIdList;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
    public String getGroupId() {
        return groupId;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }
    public String getCategoryKey() {
        return categoryKey;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }
    public String getBatchId() {
        return batchId;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }
    public long getGmtCreate() {
        return gmtCreate;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }
    public String getProductKey() {
        return productKey;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
    public String getDeviceName() {
        return deviceName;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }
    public String getIotId() {
        return iotId;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }
    public String getNamespace() {
        return namespace;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
    public String getTenantId() {
        return tenantId;
    }

    public void setThingType(String thingType) {
        this.thingType = thingType;
    }
    public String getThingType() {
        return thingType;
    }

    /**
     * The accessors are named after the type MQTTItemsBean while the field is named items. Code
     * that looks up this value by name must use the method names shown here.
     */
    public void setMQTTItemsBean(MQTTItemsBean items) {
        this.items = items;
    }
    public MQTTItemsBean getMQTTItemsBean() {
        return items;
    }

    public void setTenantInstanceId(String tenantInstanceId) {
        this.tenantInstanceId = tenantInstanceId;
    }
    public String getTenantInstanceId() {
        return tenantInstanceId;
    }

}
