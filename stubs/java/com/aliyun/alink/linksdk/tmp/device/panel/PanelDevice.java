// Stand-in for the device control channel: property sets go to the stand-in cloud's device;
// an offline device (status 3) refuses them, as the real channel does.
package com.aliyun.alink.linksdk.tmp.device.panel;

import android.content.Context;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;

import org.json.JSONObject;

import standin.StandInCloud;

public class PanelDevice {
    private final String iotId;

    public PanelDevice(String iotId) {
        this.iotId = iotId;
    }

    public void init(Context context, final IPanelCallback callback) {
        final boolean known = StandInCloud.get().device(iotId) != null;
        StandInCloud.deliver(() -> callback.onComplete(known, null));
    }

    /** params: {"iotId": .., "items": {name: value, ...}}; answers with the cloud's reply text. */
    public void setProperties(final String params, final IPanelCallback callback) {
        StandInCloud.deliver(() -> {
            JSONObject device = StandInCloud.get().device(iotId);
            String error = device != null && device.optInt("status") == 3 ? "设备不在线" : StandInCloud.get().setProperties(iotId, params);
            callback.onComplete(error == null, error == null ? "{\"code\":200}" : "{\"code\":400,\"message\":\"" + error + "\"}");
        });
    }
}
