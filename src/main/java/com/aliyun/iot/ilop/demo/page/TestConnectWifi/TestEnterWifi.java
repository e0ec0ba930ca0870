/*
 * Screen that collects a Wi-Fi SSID and password and, on the next button, starts the device-add
 * flow of the device-center SDK. The SDK then calls back into the listener given at start. When
 * the SDK signals that provisioning can be prepared, the listener reads both fields and asks the
 * SDK to provision the device onto that network with a 60-second limit.
 */
package com.aliyun.iot.ilop.demo.page.TestConnectWifi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener;
import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.tengen.master.R;

public class TestEnterWifi extends Activity {
    private String TAG = TestEnterWifi.class.getSimpleName();
    private Context context;

    private EditText ssid_text;
    private EditText password_text;
    private Button step_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.tengen.master.R.layout.activity_test_enter_wifi);
        // Kept so that the anonymous listeners, where this refers to the listener itself, can pass
        // the activity to the SDK.
        this.context = this;
        initView();
    }

    /**
     * Must run after setContentView, since it looks up views in that layout.
     */
    private void initView() {
        ssid_text = (EditText) findViewById(com.tengen.master.R.id.ssid);
        password_text = (EditText) findViewById(com.tengen.master.R.id.password);
        step_next = (Button) findViewById(com.tengen.master.R.id.step_next);
        step_next.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap starts a new add session with a fresh listener; the fields are
                        // not read at this point.
                        AddDeviceBiz.getInstance().startAddDevice(context, new IAddDeviceListener() {

                            @Override
                            public void onPreCheck(boolean result, DCErrorCode error) {

                            }

                            @Override
                            public void onProvisionPrepare(int type) {
                                // The text is read when the SDK calls back, not at the tap, so
                                // edits made in between are used; empty fields are passed as empty
                                // strings.
                                String ssid = ssid_text.getText().toString();
                                String password = password_text.getText().toString();
                                int timeoutSec = 60;
                                AddDeviceBiz.getInstance().toggleProvision(ssid, password, timeoutSec);

                            }

                            @Override
                            public void onProvisioning() {

                            }

                            @Override
                            public void onProvisionStatus(ProvisionStatus status) {

                            }

                            @Override
                            public void onProvisionedResult(boolean isSuccess, DeviceInfo deviceInfo, DCErrorCode error) {

                            }
                        });
                    }
                }
        );
    }
}
