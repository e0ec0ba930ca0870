/*
 * Keeps one process-wide instance holding a show-floating-window flag, which
 * setNeedShowFloatWindowFlag sets. It also offers a static status bar painter that works on any
 * activity without that instance.
 */
package com.aliyun.iot.ilop.demo.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colouring for the screens, and the app-wide flag that says whether the floating
 * window may be shown (set once the user allows drawing over other apps).
 */
public class FloatWindowHelper {
    /**
     * Created lazily by getInstance; the flag lives on this one object, so every caller sees the
     * same value.
     */
    private static FloatWindowHelper instance;
    private boolean needShowFloatWindow;

    /**
     * Synchronized so that two threads making the first call at once still get a single instance.
     */
    public static synchronized FloatWindowHelper getInstance(Application application) {
        if (instance == null) {
            instance = new FloatWindowHelper();
        }
        return instance;
    }

    public void setNeedShowFloatWindowFlag(boolean need) {
        needShowFloatWindow = need;
    }

    /**
     * Paints the status bar of the activity's window with the given colour resource (API 21+).
     */
    public static void setStatusBarUpper(Activity activity, int colorResId) {
        // Below API 21 the window has no status bar colour setter, so the call does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // A translucent status flag would keep the bar see-through over the colour, and the window
        // paints the bar's background only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, so both flags
        // are set before the colour.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorResId));
    }
}
