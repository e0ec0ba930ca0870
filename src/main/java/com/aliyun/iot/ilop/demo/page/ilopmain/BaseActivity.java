/*
 * Base screen that registers each instance with AppManager, pins font scale to 1.0, and offers
 * helpers for a shared top bar with cancel, back, title and right-text controls. The static
 * needReload and memoryAlert are shared by every subclass instance. onStop sets needReload once
 * the app has left the foreground, and onStart resets memoryAlert. onTrimMemory counts critical
 * trims while the app is in the background and exits the process past a threshold or at a high
 * trim level. The top-bar helpers assume the layout contains their view ids.
 */
package com.aliyun.iot.ilop.demo.page.ilopmain;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aliyun.iot.ilop.demo.utils.FloatWindowHelper;
import com.tengen.master.R;

import java.util.List;

public class BaseActivity extends AppCompatActivity {
private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Static, so one flag serves all screens. It starts true, onStop sets it true when the app
     * goes to the background, and only setNeedReload clears it. getNeedReload is an instance
     * method but reads this same static value.
     */
    static boolean needReload=true;
    /**
     * Counts level-15 trims received while the app is in the background. onStart, clearMemoryAlert
     * and any trim level below 40 other than 15 reset it.
     */
    static int memoryAlert=0;
    /**
     * Dismissed in onStop if it is still showing, so the dialog does not stay up after the screen
     * stops.
     */
    MaterialDialog pro;
    public boolean getNeedReload(){return needReload;}
    public static void setNeedReload(boolean value){needReload=value;}
    public static void clearMemoryAlert(){memoryAlert=0;}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            FloatWindowHelper.setStatusBarUpper(BaseActivity.this, R.color.main_color);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    public Resources getResources() {
        // Forces fontScale back to 1.0 so the system font-size setting does not resize text.
        // updateConfiguration runs only when the scale differs, so later calls skip it. The
        // Configuration object is changed in place.
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null && config.fontScale != 1.0f) {
                config.fontScale = 1.0f;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }

    protected void bindCancel() {
        // Throws NullPointerException if the layout has no top_cancel_text. bindCancel and
        // bindExit both finish with the same exit animation pair.
        TextView view = (TextView) findViewById(R.id.top_cancel_text);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.out_to_left, R.anim.slide_out_right);
            }
        });
    }

    protected void bindExit() {
        ImageButton imageButton = (ImageButton) findViewById(R.id.top_back);
        imageButton.setVisibility(View.VISIBLE);
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.out_to_left, R.anim.slide_out_right);
            }
        });
    }

    protected void setTitle(String title) {
        // Takes a String, so calls with a String argument resolve here rather than to Activity's
        // CharSequence overload, and write into the top_title view instead of the window title.
        TextView top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText(title);
    }
    protected void setRightText(String title, View.OnClickListener lis) {
        TextView top_right_text=(TextView)findViewById(R.id.top_right_text);
        top_right_text.setText(title);
        top_right_text.setOnClickListener(lis);
    }
    @Override
    protected void onStop() {
        super.onStop();
        if(pro!=null && pro.isShowing())
        {
            pro.dismiss();

        }
        // Checked after this activity stops. If another screen of the same app is in the
        // foreground, the flag is left unchanged.
        if (!isAppOnForeground()) {
            //      app 进入后台
            needReload = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        clearMemoryAlert();
        Log.i(TAG, "onStart begin");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i(TAG, "onRestoreInstanceState");
    }

    // 判断应用是否处于前台
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        // A null list counts as background. Only a process whose name equals the package name
        // exactly is matched, so processes with a suffixed name never count as foreground here.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        /**
         * level 15 为 TRIM_MEMORY_RUNNING_CRITICAL，应用在后台时每次计数一次；
         * 当 level >= 40 或计数超过3次且应用在后台时，结束所有界面并退出进程。
         */
        Log.e(TAG, "onTrimMemory at level " + String.valueOf(level));
        // Trace: four background level-15 trims take memoryAlert from 0 to 4, so the next trim at
        // any level exits if the app is still in the background. In the foreground, level 40 or
        // more and a count above 3 only log, and the count is not reset.
        if (level >= 40 || memoryAlert>3) {
            if (!isAppOnForeground()) {
                Log.e(TAG, "Kill the process on very low memory");
                // All screens tracked by AppManager are finished before System.exit ends the
                // process. The return is reached only if exit does not terminate.
                AppManager.getAppManager().finishAllActivity();
                System.exit(1);
                return;
            }
            else
                Log.e(TAG, "System on very low memory");
        }
        else if(level==15)
        {
            // A level-15 trim in the foreground neither raises nor resets the count.
            if (!isAppOnForeground()) {
                memoryAlert++;
                Log.e(TAG, "System on very low memory");
            }
        }
        else {
            // Any other level below 40 clears the count, so only level-15 trims with no other trim
            // level between them build toward the exit threshold.
            clearMemoryAlert();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.i(TAG, "onLowMemory");
    }
}
