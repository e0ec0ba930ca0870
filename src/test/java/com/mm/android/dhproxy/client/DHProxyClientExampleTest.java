/*
 * Drives DHProxyClient through its whole life. Calls made before init fail, and init succeeds only
 * for a reachable relay. A port mapping then carries bytes between a local socket and a device
 * socket, and the bytes show up in the rate and remote-info queries. After delPort and exit, every
 * call returns -1.
 */
package com.mm.android.dhproxy.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Example of the proxy client on the native stand-in: the relay and the device are on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DHProxyClientExampleTest {

    @Test
    public void mapsDevicePortQueriesAndExits() throws Exception {
        DHProxyClient client = new DHProxyClient();
        // Before init, addPort returns -1 and getDeviceInfo returns "failed".
        assertEquals(-1, client.addPort("dev1", 80, 8080));
        assertEquals("failed", client.getDeviceInfo("dev1"));
        // A .invalid host never resolves, so init fails.
        assertFalse(client.init("relay.invalid", 8800, "key"));
        assertTrue(client.init("127.0.0.1", 8800, "key"));

        InetAddress lo = InetAddress.getByName("127.0.0.1");
        int local;
        // Binding port 0 and closing again yields a free port, which then serves as the mapping's
        // local listening port.
        try (ServerSocket free = new ServerSocket(0, 1, lo)) {
            local = free.getLocalPort();
        }
        try (ServerSocket device = new ServerSocket(0, 1, lo)) {
            assertEquals(0, client.addPort("dev1", device.getLocalPort(), local));
            // The status is 0 right after mapping and 1 once traffic has passed.
            assertEquals(0, client.portStatus(local));
            try (Socket app = new Socket(lo, local); Socket dev = device.accept()) {
                // 4 bytes go from the app to the device and 5 come back, which queryRate reports
                // as sendBytes 4 and recvBytes 5.
                app.getOutputStream().write("ping".getBytes());
                new DataInputStream(dev.getInputStream()).readFully(new byte[4]);
                dev.getOutputStream().write("pong!".getBytes());
                new DataInputStream(app.getInputStream()).readFully(new byte[5]);
            }
            assertEquals(1, client.status());
            assertEquals(1, client.portStatus(local));
            DHProxyRateParam rate = new DHProxyRateParam();
            assertEquals(0, client.queryRate(local, rate));
            assertEquals(4, rate.sendBytes);
            assertEquals(5, rate.recvBytes);
            DHProxyRemotePortInfo info = new DHProxyRemotePortInfo();
            assertEquals(0, client.queryRemoteInfo(local, info));
            assertEquals("127.0.0.1", info.remoteIp);
            assertEquals(device.getLocalPort(), info.remotePort);
            assertEquals(0, client.delPort(local));
            // After delPort the port reports -1.
            assertEquals(-1, client.portStatus(local));
        }
        assertEquals(0, client.exit());
        // The log is cleared just before the calls after exit, so the empty proxy_log check covers
        // only those calls.
        ShadowLog.clear();
        assertEquals(-1, client.status());
        assertEquals(-1, client.exit());
        // the freed handle reaches native code no more
        assertTrue(ShadowLog.getLogsForTag("proxy_log").isEmpty());
    }
}
