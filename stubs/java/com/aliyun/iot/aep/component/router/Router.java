// Stand-in for the IoT SDK's page router: the SDK's add-device pages ("page/ilopadddevice",
// "link://router/connectConfig") open the stand-in add page (AddDevicePage); other addresses open
// nothing.
package com.aliyun.iot.aep.component.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Router {
    private static final Router INSTANCE = new Router();

    public static Router getInstance() {
        return INSTANCE;
    }

    public void toUrl(Context context, String url, Bundle bundle) {
        Intent intent = page(context, url, bundle);
        if (intent != null) {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    public void toUrlForResult(Activity activity, String url, int requestCode, Bundle bundle) {
        Intent intent = page(activity, url, bundle);
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private static Intent page(Context context, String url, Bundle bundle) {
        if (!"page/ilopadddevice".equals(url) && !"link://router/connectConfig".equals(url)) {
            Log.e("Router", "no page for " + url);
            return null;
        }
        Intent intent = new Intent(context, AddDevicePage.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }
}
