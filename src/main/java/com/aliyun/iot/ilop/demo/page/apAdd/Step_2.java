/*
 * Second step: sends the home Wi-Fi credentials to the gateway, then waits for the gateway to show
 * up on the local network. A Next click runs setPassword, which validates the fields, shows a
 * blocking progress dialog and POSTs the credentials to the gateway. A response carrying devname
 * starts a 30-second timeout, puts the phone on the same Wi-Fi, and starts onListSearch.
 * onListSearch runs local discovery until a device with that name appears, then hands its
 * productKey, deviceName and token to Step_3. The dialog and timer are shared by the HTTP
 * callbacks, the discovery callback and the timeout task, and onDestroy cancels the timer and
 * stops discovery.
 */
package com.aliyun.iot.ilop.demo.page.apAdd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.iot.ilop.demo.TenGenConfig;
import com.aliyun.iot.ilop.demo.tgData.ServerConnect;
import com.aliyun.iot.ilop.demo.utils.WifiUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tengen.master.R;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Step_2 extends Activity {
    private ProgressDialog dialog;
    private List<Map<String, Object>> BindList = new ArrayList<>();
    WifiUtil mWifiUtil;
    /**
     * One Timer per activity; each pairing attempt schedules a fresh task from timeoutTask on it,
     * and success or onDestroy cancels it.
     */
    Timer timer = new Timer();
    // each attempt schedules a task of its own; a TimerTask can be scheduled only once
    private TimerTask timeoutTask() {
        return new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread when no matching device was found in time:
                // discovery is stopped there, and the dialog and toast are moved to the UI thread.
                LocalDeviceMgr.getInstance().stopDiscovery();
                runOnUiThread(() -> {
                    dialog.dismiss();
                    Toast.makeText(Step_2.this, "配网失败，请将网关重置为AP模式并通过Wifi连接，确认配网Wifi账号和密码无误后重新点击\"下一步\"！", Toast.LENGTH_SHORT).show();
                });
            }
        };
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setwifi_ap_2);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer keeps a pending timeout from touching this activity's dialog;
        // stopping discovery ends the callback that would otherwise start Step_3.
        timer.cancel();
        LocalDeviceMgr.getInstance().stopDiscovery();
        super.onDestroy();
    }


    private void initView() {
        final EditText ssid = (EditText) findViewById(R.id.setWifi_ap_2_wifiName);
        final EditText pwd = (EditText) findViewById(R.id.setWifi_ap_2_wifiPwd);
        Button next = (Button) findViewById(R.id.setWifi_ap_2_btn_next);
        mWifiUtil = new WifiUtil(this);
        ImageView top_finish_all = (ImageView) findViewById(R.id.top_finish_all);
        ImageView top_back = (ImageView) findViewById(R.id.top_back);

        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        top_finish_all.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Fields are prefilled from preferences so a retry does not need the credentials typed
        // again.
        ssid.setText(TenGenConfig.getPreference("user_SSid",this));
        pwd.setText(TenGenConfig.getPreference("user_pwd",this));
        next.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
            @Override
            public void onClick(View v) {
                // The typed values are stored after setPassword returns, whether or not a request
                // was sent, including empty values that setPassword rejects.
                setPassword(ssid.getText().toString(), pwd.getText().toString());
                TenGenConfig.setPreference("user_SSid",ssid.getText().toString(),Step_2.this);
                TenGenConfig.setPreference("user_pwd",pwd.getText().toString(),Step_2.this);
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    private void setPassword(final String ssid, final String password) {
        // An empty SSID or an empty password shows a dialog and sends nothing, so a network with
        // no password cannot be submitted here.
        if (ssid.isEmpty() || password.isEmpty()) {
            new AlertDialog.Builder(this).setMessage("请输入账号或密码")
                    .setPositiveButton("OK", null).show();
            return;
        }
        // The dialog is indeterminate and not cancelable; only the callbacks below or the timeout
        // task close it.
        dialog = ProgressDialog.show(Step_2.this, "", "正在配网…",
                true, false, null);

        // The body has the form {"ssid":"Home","wifikey":"secret"}, posted to the savewifi path on
        // the gateway's base URL.
        String url = TenGenConfig.gatewayUrl + "/savewifi";
        JSONObject json = new JSONObject();
        try {
            json.put("ssid", ssid);
            json.put("wifikey", password);
        } catch (JSONException e) {
            Log.wtf("TestController", "This should never happen." + e.getMessage());
            return;
        }
        ServerConnect.makeDeviceRequest(Request.Method.POST, url, json.toString(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("SetWifi2:::::", response.toString());

                try {
                    // A devname in the reply means the gateway took the credentials; that name is
                    // the one onListSearch later matches against discovered devices.
                    if (response.opt("devname") != null) {
                        // 1000 * 30 ms gives 30 s for the phone to change networks and for
                        // discovery to find the gateway.
                        timer.schedule(timeoutTask(), 1000 * 30);
                        // Local discovery only sees the phone's current network, so unless it is
                        // already on the home SSID it is added as a WPA network first; both
                        // branches then start the search.
                        if (!mWifiUtil.isConnectedWifi(getBaseContext(), ssid)) {
                            mWifiUtil.addNetWork(ssid, password, WifiUtil.TYPE_WPA);
                            onListSearch(response.getString("devname"));
                        } else {
                            onListSearch(response.getString("devname"));
                        }
                    } else {
                        // With no devname, a long toast is shown and the dialog is closed, and no
                        // timeout is scheduled.
                        Toast.makeText(Step_2.this, "配网失败，请将网关重置为AP模式，确认配网Wifi账号和密码无误后重新点击\"下一步\"！", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached when the gateway cannot be reached or answers with an error; the
                // progress dialog is closed and a dialog lists what to check.
                dialog.cancel();
                String message = "与网关通讯失败：\n1.请检查是否正确连接到tengen-XXX。\n2.请重启网关后再次尝试。\n3.请联系客服。";
                new AlertDialog.Builder(Step_2.this).setMessage(message)
                        .setPositiveButton("OK", null).show();
            }
        });
    }

    public void onListSearch(String devName) {
        // Only online devices on the local network are searched; the callback can fire several
        // times, and each batch is scanned for devName.
        EnumSet<DiscoveryType> discoveryTypeEnumSet = EnumSet.of(DiscoveryType.LOCAL_ONLINE_DEVICE);
        LocalDeviceMgr.getInstance().startDiscovery(getBaseContext(), discoveryTypeEnumSet, null,(discoveryType, list) -> {

            Log.e("onDeviceFound", list.toString());
            for (DeviceInfo found : list) {
                // A device matches on deviceName alone, and the first match ends the search.
                if (devName.equals(found.deviceName)) {
                    dialog.dismiss();
                    Log.e("onListSearch", "配网成功");
                    // Discovery is stopped and the timer cancelled, so neither the timeout toast
                    // nor a second match fires after moving on.
                    LocalDeviceMgr.getInstance().stopDiscovery();
                    Intent intent = new Intent(this, Step_3.class);
                    intent.putExtra("deviceName", devName);
                    intent.putExtra("productKey", found.productKey);
                    intent.putExtra("token", found.token);
                    startActivity(intent);
                    timer.cancel();
                    // This form finishes, so pressing back in Step_3 returns to Step_1.
                    finish();
                    return;
                }
            }
        });
    }
}
