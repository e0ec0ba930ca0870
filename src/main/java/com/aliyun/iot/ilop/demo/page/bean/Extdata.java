/*
 * Holds a device's display and product details as six independent String fields, each with a plain
 * setter and getter. It has no logic of its own, and AlarmMessageBean keeps one of these as its
 * extdata. Any field never set reads back as null.
 */
package com.aliyun.iot.ilop.demo.page.bean;

public class Extdata {
    private String iotid;
    private String nickname;
    private String icon;
    private String productkey;
    private String productname;
    private String categoryid;

    /**
     * This iotid is stored separately from the iotid in AlarmMessageBean, and nothing keeps the
     * two in step.
     */
    public void setIotid(String iotid) {
        this.iotid = iotid;
    }

    public String getIotid() {
        return iotid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public void setProductkey(String productkey) {
        this.productkey = productkey;
    }

    public String getProductkey() {
        return productkey;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getProductname() {
        return productname;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public String getCategoryid() {
        return categoryid;
    }

}
