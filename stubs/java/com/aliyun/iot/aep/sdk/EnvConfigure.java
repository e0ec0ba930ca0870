// Stand-in for the IoT SDK's environment settings: the app key of the stand-in cloud.
package com.aliyun.iot.aep.sdk;

import standin.StandInCloud;

public class EnvConfigure {
    public static String getEnvArg(String key) {
        return "KEY_APPKEY".equals(key) ? StandInCloud.APP_KEY : null;
    }
}
