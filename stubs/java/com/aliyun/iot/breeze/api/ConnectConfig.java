// Stand-in for the BLE SDK's ConnectConfig: connection options, handed on as they are; the stand-in
// connector has none to read.
package com.aliyun.iot.breeze.api;

public class ConnectConfig {
}
