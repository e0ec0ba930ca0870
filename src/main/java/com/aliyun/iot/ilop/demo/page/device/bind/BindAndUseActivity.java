/*
 * A screen with no layout of its own. It shows a blocking progress dialog and starts the product
 * lookup and the bind request through DeviceBindBusiness. Each of the listener's three outcomes
 * shows a toast, dismisses the dialog and finishes the screen; only success also posts the reload
 * event on EventBus.
 */
package com.aliyun.iot.ilop.demo.page.device.bind;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.aliyun.iot.ilop.demo.page.device.bean.Device;
import com.aliyun.iot.ilop.demo.tgData.MessageEvent;
import com.aliyun.iot.ilop.demo.utils.ToastUtils;
import com.tengen.master.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Binds the device that the add page or a scanned code handed over (productKey, deviceName and
 * token extras), then goes back to the home tab, which reloads on success.
 */
public class BindAndUseActivity extends Activity {
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Indeterminate and not cancelable, so the user cannot close it before one of the
        // callbacks reaches done.
        dialog = ProgressDialog.show(this, "", "正在绑定中…", true, false, null);
        Device device = new Device();
        device.pk = getIntent().getStringExtra("productKey");
        device.dn = getIntent().getStringExtra("deviceName");
        device.token = getIntent().getStringExtra("token");
        DeviceBindBusiness deviceBindBusiness = new DeviceBindBusiness();
        // Both requests go out together; bindDevice is sent without waiting for this lookup's
        // answer.
        deviceBindBusiness.queryProductInfo(device);
        deviceBindBusiness.bindDevice(device, new OnBindDeviceCompletedListener() {
            @Override
            public void onSuccess(String iotId) {
                ToastUtils.Show(BindAndUseActivity.this, "绑定成功");
                // Subscribers compare the message text with this string resource to decide whether
                // to reload.
                EventBus.getDefault().post(new MessageEvent(getString(R.string.intent_load_all_view)));
                done();
            }

            @Override
            public void onFailed(int code, String message, String localizedMsg) {
                ToastUtils.Show(BindAndUseActivity.this, localizedMsg);
                done();
            }

            @Override
            public void onFailed(Exception e) {
                ToastUtils.Show(BindAndUseActivity.this, e.getLocalizedMessage());
                done();
            }
        });
    }

    /**
     * Every outcome ends here, so the dialog is always dismissed before the screen finishes.
     */
    private void done() {
        dialog.dismiss();
        finish();
    }
}
