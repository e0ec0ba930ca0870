/*
 * Process-wide registry of activities. Screens add themselves, and finishAllActivity finishes
 * those still running, then empties the list.
 */
package com.aliyun.iot.ilop.demo.page.ilopmain;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's screens so that they can all be closed at once.
 */
public class AppManager {
    /**
     * Created eagerly, so getAppManager never returns null and needs no locking.
     */
    private static final AppManager instance = new AppManager();
    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void finishAllActivity() {
        for (Activity activity : activities) {
            // Skips screens already closing, so finish is not called on them a second time.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
