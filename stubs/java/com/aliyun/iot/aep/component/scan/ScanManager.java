// Stand-in for the IoT SDK's code scanner: it keeps the plugins the app registers by name and hands
// each scanned text to them, in the order they were registered, until one takes it.
package com.aliyun.iot.aep.component.scan;

import java.util.LinkedHashMap;
import java.util.Map;

public class ScanManager {
    /** A plugin answers whether it took the scanned text. */
    public interface ScanPlugin {
        boolean onScanResult(String text);
    }

    private static final ScanManager INSTANCE = new ScanManager();
    private final Map<String, ScanPlugin> plugins = new LinkedHashMap<>();

    public static ScanManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerPlugin(String name, ScanPlugin plugin) {
        plugins.put(name, plugin);
    }

    public synchronized void unRegisterPlugin(String name) {
        plugins.remove(name);
    }

    /** A code was scanned; returns whether a plugin took it. */
    public synchronized boolean scanned(String text) {
        for (ScanPlugin plugin : plugins.values()) {
            if (plugin.onScanResult(text)) {
                return true;
            }
        }
        return false;
    }
}
