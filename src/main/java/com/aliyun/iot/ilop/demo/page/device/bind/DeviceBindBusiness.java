/*
 * Talks to the cloud for the bind flow. queryProductInfo asks the product endpoint through
 * ServerConnect and writes the name into the Device it was given. bindDevice sends an HTTPS
 * request with iotAuth through the IoT API client. Whatever thread the client calls back on,
 * bindDevice reposts the result through a main-looper Handler before calling the listener, so
 * listeners may touch views directly.
 */
package com.aliyun.iot.ilop.demo.page.device.bind;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.ilop.demo.page.device.bean.Device;
import com.aliyun.iot.ilop.demo.tgData.ServerConnect;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds a provisioned device to the signed-in account by its productKey, deviceName and bind token.
 * The listener is called on the main thread.
 */
public class DeviceBindBusiness {
    /**
     * Bound to the main looper, so posted runnables run on the UI thread regardless of which
     * thread built this object.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /** Fills in the device's product name; a failure leaves it empty. */
    public void queryProductInfo(final Device device) {
        Map<String, Object> maps = new HashMap<>();
        maps.put("productKey", device.pk);
        ServerConnect.makeRequest("/thing/product/info/get", "1.1.2", maps, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                // optString yields an empty string when the response has no productName key.
                device.productName = ((JSONObject) response).optString("productName");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The caller is not told; the failure is only logged.
                Log.e("DeviceBindBusiness", "queryProductInfo: " + error.getMessage());
            }
        });
    }

    /**
     * Sends productKey, deviceName and token as the request parameters; a null field of the device
     * is put into the map as null.
     */
    public void bindDevice(Device device, final OnBindDeviceCompletedListener listener) {
        Map<String, Object> maps = new HashMap<>();
        maps.put("productKey", device.pk);
        maps.put("deviceName", device.dn);
        maps.put("token", device.token);
        IoTRequest request = new IoTRequestBuilder().setPath("/uc/bindAccountAndDev").setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.8").setAuthType("iotAuth").setParams(maps).build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, final Exception e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailed(e);
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, final IoTResponse response) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only code 200 counts as bound. The data goes through String.valueOf, so
                        // a null payload arrives as the text "null".
                        if (response.getCode() == 200) {
                            listener.onSuccess(String.valueOf(response.getData()));
                        } else {
                            // The localized message fills both the message and the localizedMsg
                            // arguments.
                            listener.onFailed(response.getCode(), response.getLocalizedMsg(), response.getLocalizedMsg());
                        }
                    }
                });
            }
        });
    }
}
