// Stand-in for the device-center SDK's kinds of discovery.
package com.aliyun.alink.business.devicecenter.api.discovery;

public enum DiscoveryType {
    /** Devices on the phone's LAN that are on line and wait to be bound. */
    LOCAL_ONLINE_DEVICE
}
