/*
 * Maps numeric device status codes to Chinese display labels and decides which codes count as a
 * usable device.
 */
package com.aliyun.iot.ilop.demo.tgData;

public class DeviceDataUtils {


    /**
     * Codes 0, 1, 3 and 8 read as not activated, online, offline and disabled; any other code,
     * such as 5, falls to the default and reads the same as 3 (offline).
     */
    public static String getStatusStr(int statusId) {
        String status;
        switch (statusId) {
            case 0:
                status = "未激活";
                break;
            case 1:
                status = "在线";
                break;
            case 3:
                status = "离线";
                break;
            case 8:
                status = "禁用";
                break;
            default:
                status = "离线";
                break;
        }
        return status;
    }

    /**
     * 验证设备有效性
     * @param statusId  设备状态Id
     * @return  true 设备有效  false 设备异常
     */
    public static boolean checkStatusSuccess(int statusId ){

        // Only online (1) and offline (3) pass, so an offline device still counts as valid while
        // 0, 8 and unknown codes return false.
        return  statusId == 1 || statusId == 3 ;
    }

}
