/*
 * Parses the scanned text as a URI and claims it only when it carries a non-empty productKey query
 * parameter. It then routes to the add page on the given activity, expecting a result.
 */
package com.aliyun.iot.ilop.demo.page.device.scan;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.component.scan.ScanManager;

/**
 * Takes a scanned device code (a link with a productKey parameter) and starts the same add flow as
 * the home pop-up's first item: the add page for result 1, which the activity hands on to
 * BindAndUseActivity. Other codes are left to other plugins.
 */
public class AddDeviceScanPlugin implements ScanManager.ScanPlugin {
    private Activity activity;

    public AddDeviceScanPlugin(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onScanResult(String text) {
        Uri uri = Uri.parse(text);
        String productKey = uri.isHierarchical() ? uri.getQueryParameter("productKey") : null;
        if (TextUtils.isEmpty(productKey)) {
            // Returning false marks the text as not handled.
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString("productKey", productKey);
        Router.getInstance().toUrlForResult(activity, "link://router/connectConfig", 1, bundle);
        return true;
    }
}
