/*
 * Static store for devices, gateways, scenes, shares and device messages, shared across the
 * process. Its setters clear and refill the existing list instead of swapping in a new list
 * object. Scenes, share lists and deviceInfoBeans are returned as the live lists, while gateways
 * and device messages are returned as new lists of clone() results. getDeviceByIotId, getDevices,
 * getDeviceName and getNickName all read deviceInfoBeans.
 */
package com.aliyun.iot.ilop.demo.tgData;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cache {

    public static boolean reloadGateways;
    // Both are refilled on the cloud's thread while screens and voice commands iterate them on the
    // main thread.
    public static List<DeviceInfoBean> deviceInfoBeans = new CopyOnWriteArrayList<>();
    public static List<DeviceMessage> deviceMessages = new CopyOnWriteArrayList<>();
    /**
     * A single scene kept apart from scenes; only its own three methods and clearAllData change
     * it.
     */
    private static Scene checkSelfScene;
    private static List<Scene> scenes = new ArrayList<>();
    /**
     * Typed as DBData but filled only with DeviceInfoBean by setGatewayInfoBeans, which is what
     * lets getGateways cast each clone back.
     */
    private static List<DBData> gatewayInfoBeans = new ArrayList<>();
    private static List<ShareDevice> shareDevices = new ArrayList<>();
    private static List<ShareDevice> shareOwners = new ArrayList<>();
    /**
     * Null until setCurrentGateway or clearAllData runs; after clearAllData it holds an empty
     * DeviceInfoBean, not null.
     */
    public static DeviceInfoBean currentGateway ;




    public static void setDeviceInfoBeans(List<DeviceInfoBean> beans){
        deviceInfoBeans.clear();
        deviceInfoBeans.addAll(beans);
    }
    public static void setGatewayInfoBeans(List<DeviceInfoBean> beans){
        gatewayInfoBeans.clear();
        gatewayInfoBeans.addAll(beans);
    }
    public static void setScenes(List<Scene> arr) {
        scenes.clear();
        scenes.addAll(arr);
    }
    public static void setShareDevices(List<ShareDevice> arr) {
        shareDevices.clear();
        shareDevices.addAll(arr);
    }
    /**
     * Linear scan that returns the first match, or null if none matches; TextUtils.equals treats
     * two nulls as equal, so a null iotId matches a device whose id is null.
     */
    public static DeviceInfoBean getDeviceByIotId(String iotId) {
        List<DeviceInfoBean> beans = getDeviceInfoBeans();
        for (DeviceInfoBean bean : beans) {
            if (TextUtils.equals(bean.getIotId(), iotId)) {
                return bean;
            }
        }
        return null;
    }
    public static List<ShareDevice> getShareDevices() {
        return shareDevices;
    }
    public static void setShareOwners(List<ShareDevice> arr) {
        shareOwners.clear();
        shareOwners.addAll(arr);
    }
    public static List<ShareDevice> getShareOwners() {
        return shareOwners;
    }

    public static List<Scene> getScenes() {
        return scenes;
    }
    /**
     * Removes the first element equal to scene, which means the same object unless Scene overrides
     * equals; nothing happens if the scene is absent.
     */
    public static void deleteOneScences(Scene scene) {
        scenes.remove(scene);

    }
    public static void setCheckSelfScene(Scene scene) {
        checkSelfScene = scene;
    }

    public static Scene getCheckSelfScene() {
        return checkSelfScene;
    }

    public static void clearCheckSelfScene() {
        checkSelfScene = null;
    }

    public static List<DeviceInfoBean> getDeviceInfoBeans() {
        return deviceInfoBeans;
    }

    public static List<String> getDeviceIotIdes() {
        List<String> result = new ArrayList<>();
        List<DeviceInfoBean> beans = getDeviceInfoBeans();
        for (DeviceInfoBean bean : beans) {
            result.add(bean.getIotId());
        }
        return result;
    }

    /**
     * Maps display name to iotId; devices whose nick name contains the fixed marker text are keyed
     * by deviceName instead. When two devices share a key, only the later one is kept.
     */
    public static Map<String, String> getDevices() {
        Map<String, String> result = new HashMap<>();
        List<DeviceInfoBean> beans = getDeviceInfoBeans();
        for (DeviceInfoBean bean : beans) {
            if (bean.getNickName().contains("天正电器智慧微断tengenbkV10")) {
                result.put(bean.getDeviceName(), bean.getIotId());
            }else {
                result.put(bean.getNickName(), bean.getIotId());
            }
        }
        return result;
    }
    /**
     * Reverse lookup from iotId to deviceName over the same list; if an iotId repeats, the later
     * name wins.
     */
    public static Map<String, String> getDeviceName() {
        Map<String, String> result = new HashMap<>();
        List<DeviceInfoBean> beans = getDeviceInfoBeans();
        for (DeviceInfoBean bean : beans) {
            result.put(bean.getIotId(), bean.getDeviceName());
        }
        return result;
    }


    /**
     * Builds a picker list with a fixed first entry, then one name per device in deviceInfoBeans
     * order, using the same naming rule as getDevices, so position i+1 matches device i.
     */
    public static List<String> getNickName() {
        List<String> nick = new ArrayList<>();
        nick.add("全部设备");
        List<DeviceInfoBean> beans = getDeviceInfoBeans();
        for (DeviceInfoBean bean : beans) {
            if (bean.getNickName().contains("天正电器智慧微断tengenbkV10")) {
                nick.add(bean.getDeviceName());
            }else {
                nick.add(bean.getNickName());
            }
        }
        return nick;
    }

    /**
     * The result is a new list, so adding to it or removing from it leaves the cache unchanged.
     */
    public static List<DeviceInfoBean> getGateways() {
        List<DeviceInfoBean> result = new ArrayList<>(gatewayInfoBeans.size());
        for (DBData dbData : gatewayInfoBeans) {
            result.add((DeviceInfoBean) dbData.clone());
        }
        return result;
    }

    /**
     * A null argument throws NullPointerException at the log call, after the field has already
     * been set.
     */
    public static void setCurrentGateway(DeviceInfoBean deviceInfoBean) {
        currentGateway = deviceInfoBean;
        Log.e("Cache", "currentGateway=======: " + currentGateway.toJson());
    }

    /**
     * Gateways, share lists and reloadGateways are left as they are.
     */
    public static void clearAllData() {
        deviceInfoBeans.clear();
        scenes.clear();
        deviceMessages.clear();
        currentGateway = new DeviceInfoBean();
        checkSelfScene = null;
    }

    public static void clearDeviceInfoBeans() {
        deviceInfoBeans.clear();
    }

    public static DeviceInfoBean getCurrentGateway() {
        return currentGateway;
    }


    public static void setDeviceMessages(List<DeviceMessage> arr) {
        deviceMessages.clear();
        deviceMessages.addAll(arr);
    }

    public static List<DeviceMessage> getDeviceMessages() {
        // Null entries are skipped, so the result can be shorter than deviceMessages.
        List<DeviceMessage> result = new ArrayList<>(deviceMessages.size());
        for (DBData dbData : deviceMessages) {
            if (dbData != null) {
                result.add((DeviceMessage) dbData.clone());
            }
        }
        return result;
    }
    /**
     * Updates every message for this device, not just the first. iotId must not be null.
     */
    public static void setDeviceMessageReclosingState(String iotId,int state) {
        for (int i = 0; i < deviceMessages.size(); i++) {
            if(iotId.equals(deviceMessages.get(i).deviceIotId)){
                // Changes the cached message object in place, and needs
                // CircuitBreakerReclosingState to be non-null.
                deviceMessages.get(i).CircuitBreakerReclosingState.value = state;
            }
        }
    }

    /**
     * Only DEVICE has an effect, acting like setDeviceInfoBeans; every other type is ignored.
     */
    public static void setDBData(DBTypes type, List<DeviceInfoBean> arr) {

        switch (type) {
            case DEVICE:
                deviceInfoBeans.clear();
                deviceInfoBeans.addAll(arr);
                break;
            default:
                break;
        }

    }


}
