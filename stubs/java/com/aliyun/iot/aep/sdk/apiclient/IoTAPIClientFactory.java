// Stand-in for the IoT cloud SDK's client factory: every client talks to the stand-in cloud.
package com.aliyun.iot.aep.sdk.apiclient;

import standin.StandInCloud;

public class IoTAPIClientFactory {
    public IoTAPIClient getClient() {
        return StandInCloud.get()::send;
    }
}
