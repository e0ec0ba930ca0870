/*
 * Guides the user onto the gateway's WiFi and then hands off to TestControllerStartActivity.
 * onCreate switches WiFi on if it is off and wires a button that opens the system WiFi settings,
 * plus a setup button. Setup checks through WifiUtil that the phone is on a network matching
 * "tengen", then sends GET /bkinfo to the gateway and parses its "data" array into ApData. If that
 * list is not empty, it sends PUT /dispatch with {"dispatch":1}. Success finishes this screen and
 * starts TestControllerStartActivity with the list; every failure path shows a dialog instead.
 */
package com.aliyun.iot.ilop.demo.page.ilopmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.aliyun.iot.ilop.demo.TenGenConfig;
import com.aliyun.iot.ilop.demo.Exception.SysException;
import com.aliyun.iot.ilop.demo.tgData.ApData;
import com.aliyun.iot.ilop.demo.tgData.ServerConnect;
import com.aliyun.iot.ilop.demo.utils.FloatWindowHelper;
import com.aliyun.iot.ilop.demo.utils.WifiUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.GoogleApiClient;
import com.tengen.master.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestControllerConnectActivity extends Activity {
    private Context mContext;
    private TextView textView;
    private ProgressDialog pd;
    /**
     * The same object as this, used to finish the activity from inside the nested request
     * callback.
     */
    private TestControllerConnectActivity testControllerConnectActivity;
    private Button setupButton, test_controller_settingWifi;
    private WifiManager wifiManager;
    /**
     * Filled by getNowWifi with the active network's name, with its surrounding quotes removed.
     */
    private String homeWifiSsid = "";
    WifiUtil mWifiUtil;
    private Map<String,String> listDeviceInfo = new HashMap<>();
    public static TestControllerConnectActivity instance = null;
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_controller_connect);
        // The status bar colour is applied only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // API 21
            FloatWindowHelper.setStatusBarUpper(this, R.color.main_color);
        }
        testControllerConnectActivity = this;
        instance = this;
        mContext = this;
        wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // initView must run before the listeners below are attached, because it assigns the two
        // buttons and mWifiUtil that those listeners use.
        initView();

        initWifiManager();

        test_controller_settingWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        setupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isConnectControllerWifi();
            }
        });
    }

    private void initWifiManager() {
        // WiFi is switched on only when it is currently off; an enabled radio is left alone.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    private void getNowWifi() {
        ConnectivityManager ctm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = ctm.getActiveNetworkInfo();

        Log.e("Testcontrol", String.valueOf(networkInfo));

        // A missing network or an empty extra-info string shows the error dialog and leaves
        // homeWifiSsid unchanged.
        if (networkInfo == null || TextUtils.isEmpty(networkInfo.getExtraInfo())) {
            String content = String.format("未知错误，请联系我们", SysException.SysError.UnexpectedNetworkError.getCode());
            new MaterialDialog.Builder(TestControllerConnectActivity.this)
                    .content(content)
                    .positiveText("确定")
                    .show();
        } else {
            homeWifiSsid = networkInfo.getExtraInfo();
            // Drops the first and last characters, so "\"HomeNet\"" becomes "HomeNet"; a name
            // shorter than two characters would throw here.
            homeWifiSsid = homeWifiSsid.substring(1, homeWifiSsid.length() - 1);
        }
    }

    private void isConnectControllerWifi(){
        // The gateway is queried only when WifiUtil reports a network matching "tengen". The false
        // argument selects the shorter message if the request fails.
        if (mWifiUtil.isConnectedWifi(this,"tengen")){
            getZoneNumOfDevice(false);
        } else {
            String content = "请连接到网络\"tengen_gw_XXX\"";
            new MaterialDialog.Builder(TestControllerConnectActivity.this)
                    .content(content)
                    .positiveText("确定")
                    .show();
        }
    }

    private void getZoneNumOfDevice(final boolean isUnknownWifi) {
                // The gateway base URL comes from TenGenConfig; this GET reads the list the
                // gateway reports.
                String url2 = TenGenConfig.gatewayUrl + "/bkinfo";
                ServerConnect.makeDeviceRequest(Request.Method.GET,url2,null,  new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        List<ApData> apDataList = new ArrayList<>();
                        JSONArray jsonArray;
                        Log.e("TestControllerConnect","arg0: "+response);

                        // If "data" is missing, the JSONException is caught and apDataList stays
                        // the empty list created above, which leads to the generic error dialog.
                        try {
                            jsonArray = response.getJSONArray("data");
                            apDataList = JSON.parseArray(jsonArray.toString(), ApData.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (apDataList.size() > 0){
                            String url = TenGenConfig.gatewayUrl + "/dispatch";
                            JSONObject json = new JSONObject();
                            try {
                                // The PUT body is {"dispatch":1}.
                                json.put("dispatch",1);
                            } catch (JSONException e) {
                                Log.wtf("TestController", "This should never happen." + e.getMessage());
                                return;
                            }
                            // A final copy lets the inner listener capture the list.
                            final List<ApData> finalApDataList = apDataList;
                            ServerConnect.makeDeviceRequest(Request.Method.PUT,url,json.toString(),new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(final JSONObject response) {
                                        // The activity finishes before the next screen starts. The
                                        // list travels as a Serializable extra under "apData", so
                                        // its runtime class must be Serializable.
                                        testControllerConnectActivity.finish();
                                        Intent intent = new Intent();
                                        intent.putExtra("apData", (Serializable) finalApDataList);        //传递内容
                                        intent.setClass(TestControllerConnectActivity.this, TestControllerStartActivity.class);
                                        startActivity(intent);
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Shown when the dispatch PUT fails after /bkinfo has already
                                    // returned a non-empty list.
                                    String content = "硬件地址故障，请您联系我们。";
                                    new AlertDialog.Builder(TestControllerConnectActivity.this).setMessage(content).setPositiveButton("OK", null).show();
                                }
                            });
                        } else {
                            new MaterialDialog.Builder(TestControllerConnectActivity.this)
                                    .content("发生错误，请联系我们。")
                                    .positiveText("确定")
                                    .show();
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String content;
                        // isUnknownWifi chooses the longer message, which adds a request to
                        // contact support.
                        if (isUnknownWifi) {
                            content = "您的手机在连接网关WiFi网络的同时，正在使用蜂窝数据，请在手机设置中禁用蜂窝数据，然后再试一次。如果还有问题，请联系我们。";
                        } else {
                            content = "您的手机在连接网关WiFi网络的同时，正在使用蜂窝数据，请在手机设置中禁用蜂窝数据，然后再试一次。";
                        }
                        new MaterialDialog.Builder(TestControllerConnectActivity.this)
                                .content(content)
                                .positiveText("确定")
                                .show();

                    }
                });
    }

    private void initView(){
        mWifiUtil = new WifiUtil(this);
        textView = (TextView)findViewById(R.id.install_text);
        setupButton = (Button)findViewById(R.id.button4);
        test_controller_settingWifi = (Button)findViewById(R.id.test_controller_settingWifi);
        // The WiFi-settings button is made visible here.
        test_controller_settingWifi.setVisibility(View.VISIBLE);

        ImageView image = (ImageView)findViewById(R.id.install_image);
        image.setImageResource(R.drawable.select_wifi);
        // 关闭
        ImageButton top_finish_all = (ImageButton) findViewById(R.id.top_finish_all);
        top_finish_all.setVisibility(View.VISIBLE);
        top_finish_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final String format = "将您的手机连接到WiFi网络\"tengen_gw_XXX\"";

        // With no arguments, String.format returns the format string unchanged.
        String text = String.format(format);

        textView.setText(text);
    }
}
