// Stand-in for the BLE SDK's IAuthCallback: the device-authentication listener a connection manager
// takes (the stand-in devices need no authentication).
package com.aliyun.iot.breeze.api;

public interface IAuthCallback {
}
