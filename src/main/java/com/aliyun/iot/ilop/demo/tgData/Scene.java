/*
 * Describes a scene, with its flags, group, icon, name, colour, description, id and status. It is
 * turned to and from JSON through the inherited gson, and validate accepts any values.
 */
package com.aliyun.iot.ilop.demo.tgData;

public class Scene extends DBData {

    public boolean valid;
    public boolean enable;
    public String groupId;
    public String icon;
    public String name;
    public String iconColor;
    public String description;
    /**
     * When the JSON has no id key, id stays the empty string while the other strings stay null.
     */
    public String id = "";
    /**
     * A payload without a status key leaves this at 0.
     */
    public int status;

    @Override
    public String toJson() {
        return gson.toJson(this);
    }


    public static Scene fromJson(String json) {
        return gson.fromJson(json, Scene.class);
    }

    @Override
    public void validate() throws TgException {

    }

    @Override
    public String toString() {
        return "Scene{" +
                "valid=" + valid +
                ", enable=" + enable +
                ", groupId='" + groupId + '\'' +
                ", icon='" + icon + '\'' +
                ", name='" + name + '\'' +
                ", iconColor='" + iconColor + '\'' +
                ", description='" + description + '\'' +
                ", id='" + id + '\'' +
                ", status=" + status +
                '}';
    }
}
