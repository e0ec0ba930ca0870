/*
 * Last step: binds the device found in Step_2 to the user's account. The bind button reads
 * productKey, deviceName and token from the launching intent and also copies them into static
 * fields of Device_bind_apMode. It then calls DeviceBindBusiness to query product info and bind.
 * On success it posts two MessageEvent notifications on the default EventBus and closes both this
 * screen and Step_1.
 */
package com.aliyun.iot.ilop.demo.page.apAdd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.iot.ilop.demo.page.device.bean.Device;
import com.aliyun.iot.ilop.demo.page.device.bind.DeviceBindBusiness;
import com.aliyun.iot.ilop.demo.page.device.bind.Device_bind_apMode;
import com.aliyun.iot.ilop.demo.page.device.bind.OnBindDeviceCompletedListener;
import com.aliyun.iot.ilop.demo.page.ilopmain.MainActivity;
import com.aliyun.iot.ilop.demo.tgData.MessageEvent;
import com.aliyun.iot.ilop.demo.utils.ToastUtils;
import com.tengen.master.R;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("Registered")
public class Step_3 extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setwifi_ap_3);
        initView();

    }

    private void initView() {
        final TextView back = (TextView) findViewById(R.id.setWifi_ap_3_btn_back);
        Button bind = (Button) findViewById(R.id.setWifi_ap_3_btn_bind);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts MainActivity without calling finish on this screen or on Step_1, so
                // binding is skipped but neither screen is closed.
                startActivity(new Intent(Step_3.this, MainActivity.class));
            }
        });

        bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Device device_bind = new Device();
                final ProgressDialog dialog;
                // The dialog is not cancelable; only the success or failure callbacks below close
                // it.
                dialog = ProgressDialog.show(Step_3.this, "", "正在绑定中…",
                        true, false, null);
                // These extras are put in by Step_2 on a discovery match; a missing extra gives
                // null here.
                Intent intent = getIntent();
                device_bind.pk = intent.getStringExtra("productKey");
                device_bind.dn = intent.getStringExtra("deviceName");
                device_bind.token = intent.getStringExtra("token");

                // The static fields are overwritten on every click with the values of the latest
                // attempt.
                Device_bind_apMode.pk = device_bind.pk;
                Device_bind_apMode.dn = device_bind.dn;
                Device_bind_apMode.token = device_bind.token;

                DeviceBindBusiness deviceBindBusiness = new DeviceBindBusiness();
                // bindDevice is called right after queryProductInfo returns, without waiting for
                // any result from it.
                deviceBindBusiness.queryProductInfo(device_bind);
                deviceBindBusiness.bindDevice(device_bind, new OnBindDeviceCompletedListener() {
                    @Override
                    public void onSuccess(String iotId) {
                        dialog.cancel();
                        Log.e("已绑定", "*************bindDevice---onSuccess*************");
                        // Two events go out: one carrying the intent_load_all_view string resource
                        // and one carrying "bind".
                        EventBus.getDefault().post(new MessageEvent(getString(R.string.intent_load_all_view)));
                        EventBus.getDefault().post(new MessageEvent("bind"));
                        finish();
                        // Step_2 has already finished itself, so closing this screen and Step_1
                        // removes the whole pairing flow.
                        Step_1.instance.finish();
                    }

                    @Override
                    public void onFailed(Exception e) {
                        Log.e("绑定失败", "*************bindDevice---onFailed*************");
                        ToastUtils.Show(Step_3.this, "绑定失败");
                        dialog.cancel();
                    }

                    @Override
                    public void onFailed(int code, String message, String localizedMsg) {
                        Log.e("绑定失败", "*************bindDevice---onFailed*************");
                        Toast.makeText(getBaseContext(), localizedMsg, Toast.LENGTH_SHORT).show();
                        dialog.cancel();
                    }
                });
            }
        });
    }
}
