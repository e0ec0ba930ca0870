// Stand-in for the speech recognition SDK's entry point: it keeps the app's parameters (its app id);
// recognizers work only once it is created.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        return utility;
    }

    /** Whether the utility was created with an app id. */
    public static synchronized boolean ready() {
        return utility != null && utility.params != null && utility.params.startsWith("appid=");
    }
}
