// Stand-in for the cloud push channel: the stand-in cloud pushes each property change here, and
// it reaches every listener that subscribed to the topic.
package com.aliyun.alink.linksdk.channel.mobile.api;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class MobileChannel {
    private static final MobileChannel INSTANCE = new MobileChannel();
    private final Set<String> topics = new CopyOnWriteArraySet<>();
    private final List<IMobileDownstreamListener> listeners = new CopyOnWriteArrayList<>();

    public static MobileChannel getInstance() {
        return INSTANCE;
    }

    public void subscrbie(String topic, IMobileSubscrbieListener listener) {
        topics.add(topic);
        // This stub reports success at once, on the caller's thread, with no connection; the real
        // channel subscribes over its network link and answers later.
        listener.onSuccess(topic);
    }

    public void registerDownstreamListener(boolean needUISafety, IMobileDownstreamListener listener) {
        listeners.add(listener);
    }

    public void unRegisterDownstreamListener(IMobileDownstreamListener listener) {
        listeners.remove(listener);
    }

    /** Called by the stand-in cloud when it loads a new state: forgets earlier subscribers. */
    public void reset() {
        topics.clear();
        listeners.clear();
    }

    /** Called by the stand-in cloud: delivers data to the listeners of a subscribed topic. */
    public void push(String topic, String data) {
        if (!topics.contains(topic)) {
            return;
        }
        for (IMobileDownstreamListener listener : listeners) {
            if (listener.shouldHandle(topic)) {
                listener.onCommand(topic, data);
            }
        }
    }
}
