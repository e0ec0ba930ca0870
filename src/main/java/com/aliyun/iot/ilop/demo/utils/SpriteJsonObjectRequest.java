/*
 * A Volley JSON request that overrides only response parsing: an absent or zero-length body yields
 * a successful empty JSONObject, and anything else goes through JsonObjectRequest's normal
 * parsing.
 */
package com.aliyun.iot.ilop.demo.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * JSON request to the gateway; a reply with an empty body counts as the empty object.
 */
public class SpriteJsonObjectRequest extends JsonObjectRequest {

    public SpriteJsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // The normal parser cannot read an empty string as JSON and would report a parse error;
        // the cache headers are still taken from the response.
        if (response.data == null || response.data.length == 0) {
            return Response.success(new JSONObject(), HttpHeaderParser.parseCacheHeaders(response));
        }
        return super.parseNetworkResponse(response);
    }
}
