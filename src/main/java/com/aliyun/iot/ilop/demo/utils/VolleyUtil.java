/*
 * Lazily builds and starts a single Volley RequestQueue that all callers share.
 */
package com.aliyun.iot.ilop.demo.utils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * One Volley queue for the app's direct requests to the gateway; it needs no Context.
 */
public class VolleyUtil {
    private static RequestQueue requestQueue;

    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // With NoCache nothing is stored on disk, so every request goes to the network over
            // HttpURLConnection through HurlStack.
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            // Started once here; callers only add requests.
            requestQueue.start();
        }
        return requestQueue;
    }
}
