/*
 * Shows short toasts; the string variant keeps the last toast so that each new message cancels it
 * rather than queueing behind it.
 */
package com.aliyun.iot.ilop.demo.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static Toast mToast;

    public static void Show(Context context, final String msg) {
        if (null != mToast) {
            mToast.cancel();
            mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    /**
     * This variant does not cancel the previous toast and does not record the new one.
     */
    public static void Show(Context context, final int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
