// Stand-in for the proxy library's DHProxyRateParam: the traffic of one port mapping, filled in by
// the native stand-in (stubs/native) on DHProxyClient.queryRate.
package com.mm.android.dhproxy.client;

public class DHProxyRateParam {
    /** bytes sent from the local port to the device, and received back */
    public long sendBytes;
    public long recvBytes;
    /** bytes a second, averaged since the mapping was made */
    public int sendRate;
    public int recvRate;
}
