/*
 * Offers gateway maintenance actions: opening manual line control, address assignment, a
 * leakage-protection self-check and saving the gateway's Wi-Fi credentials. The line list arrives
 * as the "apData" intent extra and is passed unchanged to TestControllerSwitchActivity. Address
 * assignment and the self-check each ask for confirmation, then send a one-field JSON body with
 * PUT to a path under TenGenConfig.gatewayUrl through ServerConnect.makeDeviceRequest. The Wi-Fi
 * form collects two fields and hands them to setPassword. Every request shows a toast on success
 * and the same error dialog on failure, unless the activity is finishing.
 */
package com.aliyun.iot.ilop.demo.page.ilopmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.aliyun.iot.ilop.demo.TenGenConfig;
import com.aliyun.iot.ilop.demo.tgData.ApData;
import com.aliyun.iot.ilop.demo.tgData.ServerConnect;
import com.aliyun.iot.ilop.demo.utils.CustomAlertDialog;
import com.aliyun.iot.ilop.demo.utils.FloatWindowHelper;
import com.aliyun.iot.ilop.demo.utils.ToastUtils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tengen.master.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TestControllerStartActivity extends Activity {

    private Button btnControllerHand;
    private Button btnAddress;
    private Button btnSelfChecking;
    private Button btnSetWifi;
    /**
     * Starts as an empty list, but onCreate replaces it with whatever the "apData" extra holds.
     */
    private List<ApData> apDataList = new ArrayList<>();
    private Context context;
    /**
     * The form and its two fields are replaced each time the Wi-Fi button is tapped, so the dialog
     * buttons always read the form of the latest dialog.
     */
    private TableLayout loginForm;
    private EditText password;
    private EditText ssid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_controller_start);

        FloatWindowHelper.setStatusBarUpper(this, R.color.main_color);
        context = this;
        // The unchecked cast expects the sender to have put a serializable List of ApData under
        // "apData".
        apDataList = (List<ApData>) getIntent().getSerializableExtra("apData");
        initView();
        initData();
    }

    /**
     * Reassigns the three button fields from the layout after initView has already attached their
     * listeners, so the fields point at the same views.
     */
    private void initData() {
        btnControllerHand = (Button) findViewById(R.id.btnControllerHand);
        btnAddress = (Button) findViewById(R.id.btnAddress);
        btnSelfChecking = (Button) findViewById(R.id.btnSelfChecking);
    }

    private void initView() {
        //手动控制
        btnControllerHand = (Button) findViewById(R.id.btnControllerHand);
        btnControllerHand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The list came from getSerializableExtra, so the cast holds, and using the same
                // key lets the switch screen read it the same way.
                intent.putExtra("apData", (Serializable) apDataList);
                intent.setClass(TestControllerStartActivity.this, TestControllerSwitchActivity.class);
                startActivity(intent);
            }
        });

        //地址设定
        btnAddress = (Button) findViewById(R.id.btnAddress);
        btnAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAlertDialog customAlertDialog = new CustomAlertDialog(TestControllerStartActivity.this);
                // Nothing is sent until the positive button is tapped, and the negative button's
                // listener does nothing more.
                customAlertDialog.builder()
                        .setTitle("地址分配")
                        .setMsg("您确定要进行地址分配吗？")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The path is appended straight to the configured gateway base
                                // URL.
                                String url = TenGenConfig.gatewayUrl + "/dispatch";
                                //{"dispatch" : 1}
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("dispatch", 1);
                                } catch (JSONException e) {
                                    // JSONObject.put with a non-null String key and an int does
                                    // not throw, so this branch is not expected to run; if it
                                    // does, it logs at wtf level and sends nothing.
                                    Log.wtf("TestController", "This should never happen." + e.getMessage());
                                    return;
                                }

                                ServerConnect.makeDeviceRequest(
                                        Request.Method.PUT,
                                        url,
                                        json.toString(),
                                        new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                // The response body is not examined, so any
                                                // successful reply counts as success.
                                                ToastUtils.Show(TestControllerStartActivity.this,"成功");
                                            }
                                        },
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                // Every Volley failure, such as a timeout, no route
                                                // or an HTTP error, shows this same hardware-fault
                                                // message. A screen closed meanwhile shows nothing.
                                                if (isFinishing()) {
                                                    return;
                                                }
                                                String errorMsg = "硬件地址故障，请您联系我们。";
                                                new AlertDialog.Builder(TestControllerStartActivity.this)
                                                        .setMessage(errorMsg).setPositiveButton("OK", null).show();
                                            }
                                        });
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
            }
        });

        //漏保自检
        btnSelfChecking = (Button) findViewById(R.id.btnSelfChecking);
        btnSelfChecking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAlertDialog customAlertDialog = new CustomAlertDialog(TestControllerStartActivity.this);
                customAlertDialog.builder()
                        .setTitle("漏保自检")
                        .setMsg("您确定要进行漏保自检吗？")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The self-check request works the same way as the address
                                // request, but uses the /leakcheck path and a different key.
                                String url = TenGenConfig.gatewayUrl + "/leakcheck";
                                //{"leakCurrentCheck" : 1}
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("leakCurrentCheck", 1);
                                } catch (JSONException e) {
                                    Log.wtf("TestController", "This should never happen." + e.getMessage());
                                    return;
                                }

                                ServerConnect.makeDeviceRequest(
                                        Request.Method.PUT,
                                        url,
                                        json.toString(),
                                        new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                ToastUtils.Show(TestControllerStartActivity.this,"成功");
                                            }
                                        },
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                // Handles errors as the address request does: it
                                                // shows nothing once the screen is finishing.
                                                if (isFinishing()) {
                                                    return;
                                                }
                                                String errorMsg = "硬件地址故障，请您联系我们。";
                                                new AlertDialog.Builder(TestControllerStartActivity.this)
                                                        .setMessage(errorMsg).setPositiveButton("OK", null).show();
                                            }
                                        });
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
            }
        });

        //关闭
        ImageButton finish = (ImageButton) findViewById(R.id.top_finish_all);
        // The top close button is made visible here, and tapping it finishes only this activity.
        finish.setVisibility(View.VISIBLE);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //设置wifi
        btnSetWifi = (Button) findViewById(R.id.btnSetWifi);
        btnSetWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passing a new LinearLayout as parent lets the form's layout params resolve, and
                // attachToRoot false keeps the form out of that parent so the dialog can host it.
                loginForm = (TableLayout) getLayoutInflater().inflate(R.layout.password_dialog, new LinearLayout(context), false);
                password = (EditText) loginForm.findViewById(R.id.password);
                password.setFocusable(true);
                ssid = (EditText) loginForm.findViewById(R.id.ssid);

                new AlertDialog.Builder(TestControllerStartActivity.this)
                        .setTitle("输入WIFI账号密码")
                        .setView(loginForm)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The keyboard is hidden using the form's window token before the
                                // fields are read.
                                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(loginForm.getWindowToken(), 0);
                                // The texts are not trimmed, so a field holding only spaces is not
                                // empty and passes the check in setPassword.
                                String strSsid = ssid.getText().toString();
                                String strPassword = password.getText().toString();

                                setPassword(strSsid, strPassword);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling only hides the keyboard, and nothing is sent.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(loginForm.getWindowToken(), 0);
                    }
                }).create().show();
            }
        });
    }

    /*
    设置网关的wifi
    ssid wifi名字
    password wifi密码
    */
    private void setPassword(String ssid, String password) {

        // Both values must be non-empty. For example, ssid "home" with an empty password shows the
        // prompt and sends nothing.
        if (ssid.isEmpty() || password.isEmpty()) {
            new AlertDialog.Builder(this)
                    .setMessage("请输入账号或密码")
                    .setPositiveButton("OK", null)
                    .show();
            return;
        }

        // Credentials are saved through the gateway's /savewifi path.
        final String url = TenGenConfig.gatewayUrl + "/savewifi";

        JSONObject json = new JSONObject();

        try {
            // The body is {"ssid": ..., "wifikey": ...}, with the password sent under the key
            // "wifikey".
            json.put("ssid", ssid);
            json.put("wifikey", password);
        } catch (JSONException e) {
            Log.wtf("TestController", "This should never happen." + e.getMessage());
            return;
        }

        // This call passes POST as its first argument, where the dispatch and leakcheck requests
        // pass PUT.
        ServerConnect.makeDeviceRequest(Request.Method.POST, url, json.toString(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ToastUtils.Show(TestControllerStartActivity.this,"成功");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Once the activity is finishing, no dialog is shown for a failed request.
                        if (isFinishing()) {
                            return;
                        }
                        String errorMsg = "硬件地址故障，请您联系我们。";
                        new AlertDialog.Builder(TestControllerStartActivity.this)
                                .setMessage(errorMsg).setPositiveButton("OK", null).show();
                    }
                });
    }
}
