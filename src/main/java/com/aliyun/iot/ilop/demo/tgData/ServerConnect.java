/*
 * Offers two ways to send HTTP requests, both returning at once with results delivered through
 * Volley-style listeners. makeRequest sends a signed HTTPS call through the IoT API client and
 * turns its failure or non-200 result into a VolleyError. makeDeviceRequest builds a JSON request,
 * logs each response or error against its URL, sets a 20-second timeout with one retry and queues
 * it on the shared Volley queue.
 */
package com.aliyun.iot.ilop.demo.tgData;

import android.text.TextUtils;
import android.util.Log;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.ilop.demo.utils.SpriteJsonObjectRequest;
import com.aliyun.iot.ilop.demo.utils.VolleyUtil;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerConnect {

    /**
     * Both listeners must be non-null, since the callbacks below call them without a check;
     * version is passed through as the API version of the path.
     */
    public static void makeRequest(String api, String version, Map<String, Object> params, final Response.Listener<Object> listener, final Response.ErrorListener errorListener) {
        Log.e("webAPI", "path: " + api);
        Log.e("webAPI", "params: " + params);

        // The iotAuth auth type has the client sign the call with the logged-in account's
        // credentials.
        IoTRequestBuilder builder = new IoTRequestBuilder().setPath(api).setScheme(Scheme.HTTPS).setApiVersion(version).setAuthType("iotAuth").setParams(params);

        IoTRequest request = builder.build();

        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();

        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                ALog.d("WebAPI", "onFailure");
                // Wrapping the exception message in a VolleyError lets callers handle transport
                // failures and server errors through a single error type.
                errorListener.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                int code = response.getCode();
                String localizeMsg = response.getLocalizedMsg();
                // Any code other than 200 goes to the error listener with the server's localized
                // message, and data is ignored even when present.
                if (code != 200) {
                    errorListener.onErrorResponse(new VolleyError(localizeMsg));
                } else {
                    Object data = response.getData();
                    // Both branches pass the same value, data when present and null otherwise, so
                    // the success listener must accept null.
                    if (data != null) {
                        listener.onResponse(data);
                    } else {
                        listener.onResponse(null);
                    }

                }
            }
        });
    }

    /**
     * Queues a Volley JSON request. An empty body, or one that is not valid JSON, is sent with a
     * null body, and the parse error is only printed. Either listener may be null.
     */
    public static void makeDeviceRequest(int method, final String url, String body, final com.android.volley.Response.Listener<JSONObject> listener, final com.android.volley.Response.ErrorListener errorListener) {
        JSONObject jsonObj = null;
        if (!TextUtils.isEmpty(body)) {
            try {
                jsonObj = new JSONObject(body);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The wrapping listeners log each outcome with the URL before forwarding it, and they skip
        // forwarding when the caller passed no listener.
        JsonObjectRequest jsonObjectRequest = new SpriteJsonObjectRequest(
                method, url, jsonObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("ServerConnect", "Get response for " + url + " : " + response);
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ServerConnect", "Get error for " + url + " : " + error.getMessage());
                error.printStackTrace();
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
            }
        });

        //declare 20 seconds of timeout
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1f));

        // Volley adds 20 s times the multiplier of 1 to the timeout on the one retry, so the
        // second attempt waits 40 s and the error listener can fire about 60 s after queueing.
        VolleyUtil.getRequestQueue().add(jsonObjectRequest);
    }
}
