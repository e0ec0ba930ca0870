// Stand-in for the proxy library's DHProxyRemotePortInfo: the device end of one port mapping, filled
// in by the native stand-in (stubs/native) on DHProxyClient.queryRemoteInfo.
package com.mm.android.dhproxy.client;

public class DHProxyRemotePortInfo {
    public String uuid;
    public String remoteIp;
    public int remotePort;
}
