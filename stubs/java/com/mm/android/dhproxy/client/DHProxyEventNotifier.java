// Stand-in for the proxy library's DHProxyEventNotifier: the native stand-in (stubs/native) calls it
// when a port mapping is made, telling whether the port goes P2P (1) or through the TCP relay (0).
package com.mm.android.dhproxy.client;

public interface DHProxyEventNotifier {
    void onP2PTraversalInfo(String uuid, int localPort, int p2p);
}
