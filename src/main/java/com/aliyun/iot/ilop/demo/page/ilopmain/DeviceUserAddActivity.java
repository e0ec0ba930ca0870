/*
 * Shares the current gateway and all of its sub-devices with a user entered as a phone number or
 * email address. save checks that the name is not empty and takes the name as a mobile number when
 * it has no '@'. It then asks WebAPI.getSubDevice for the gateway's sub-devices and collects their
 * iotIds after the gateway's own. Only inside that reply does it call createShareDevices, which
 * closes the screen on success. onActivityResult stores a device-name list returned for request
 * code TIMER_DEVICE.
 */
package com.aliyun.iot.ilop.demo.page.ilopmain;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.aliyun.iot.ilop.demo.tgData.Cache;
import com.aliyun.iot.ilop.demo.tgData.SharedSubDevice;
import com.aliyun.iot.ilop.demo.tgData.WebAPI;
import com.aliyun.iot.ilop.demo.utils.FloatWindowHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tengen.master.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUserAddActivity extends Activity{

    private RelativeLayout device_list_relative; //设备列表

    /**
     * Replaced by the list in the "requestData" extra when a TIMER_DEVICE result arrives.
     */
    private List<String> selectedDevices = new ArrayList<>(); //所选择的设备列表

    private EditText device_user_name;      //用户名填写


    private TextView top_right_text;//保存

    private ImageButton top_back; //返回按钮

    /**
     * Request code that onActivityResult matches to accept a returned device list.
     */
    private  final  int  TIMER_DEVICE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_user_add);
        if(Build.VERSION.SDK_INT >=  21){
            FloatWindowHelper.setStatusBarUpper(DeviceUserAddActivity.this, R.color.main_color);
        }
        setTitle("添加用户");
        initView();
    }

    private void initView(){
        top_back = (ImageButton)findViewById(R.id.top_back);
        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUserAddActivity.this.finish();
            }
        });

        top_right_text = (TextView)findViewById(R.id.top_right_text);
        top_right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        device_user_name = (EditText)findViewById(R.id.device_user_name);
    }

    private void save(){

        final String userName = device_user_name.getText().toString();

        // The text is not trimmed, so a name made only of spaces passes this check.
        if(userName.isEmpty()){

            new MaterialDialog.Builder(this)
                    .content("请输入用户名")
                    .positiveText("确定")
                    .show();
            return;
        }

        //判断当前是邮箱还亦或是电话号码
        final Boolean isMobile = !userName.contains("@");

        //获取我要设备的iotID
        final List<String> selectedIotid = new ArrayList<>();
        // The gateway's iotId goes first; sub-device ids are appended after it in the reply
        // listener.
        selectedIotid.add(Cache.getCurrentGateway().getIotId());
        Log.e("selectedIotid",selectedIotid.toString());

        /**
         * 首先获取当前网关分享的所有设备，然后添加到分享设备列表中并且生成子用户
         */
        WebAPI.getSubDevice(Cache.getCurrentGateway().getIotId(), Cache.getCurrentGateway().getProductKey(), Cache.getCurrentGateway().getRealDeviceName(), new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {

                JSONArray subDevices = new JSONArray();
                Log.e("SharedDevice",response.toString());
                // Assumes the response object is an org.json JSONObject.
                JSONObject object = (JSONObject)response;
                try {
                    // If "data" is missing, subDevices stays an empty array. Then the sub-device list is
                    // empty and only the gateway is shared.
                    subDevices = object.getJSONArray("data");
                    Log.e("SharedDevice","解析成功！");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("SharedDevice",e.getMessage());
                    Log.e("SharedDevice","分享设备子设备解析错误！");
                }

                // Uses fastjson to map each array element to a SharedSubDevice; only the iotIds
                // are used.
                List<SharedSubDevice> sharedSubDevices = JSON.parseArray(subDevices.toString(),SharedSubDevice.class);
                //添加分享设备iot
                for (SharedSubDevice s:sharedSubDevices){
                    selectedIotid.add(s.getIotId());
                }

                Log.e("selectedIotid",selectedIotid.toString());
                // Sent only after the sub-device reply, so the share list includes both the
                // gateway and its sub-devices.
                WebAPI.createShareDevices(isMobile, userName,selectedIotid, new Response.Listener<Object>() {
                    @Override
                    public void onResponse(Object response) {
                        // Success closes the screen with no message and no result set.
                        DeviceUserAddActivity.this.finish();
                        return;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("~~~~~~~~~~~~~~~~", String.valueOf(error));
                        // the cloud answers on a thread without a Looper
                        runOnUiThread(() -> Toast.makeText(getBaseContext(),error.getLocalizedMessage(),Toast.LENGTH_SHORT).show());
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed sub-device lookup sends no share request; the screen stays open and
                // shows the error text.
                Log.e("DeviceUserAddActivity",String.valueOf(error.getMessage()));
                runOnUiThread(() -> Toast.makeText(getBaseContext(),error.getLocalizedMessage(),Toast.LENGTH_SHORT).show());
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the started screen closed without a result intent; the stored list is
        // then kept.
        if(data == null){
            return;
        }
        if(requestCode == TIMER_DEVICE){
            // clear empties the old list object before the field is pointed at the returned one.
            selectedDevices.clear();
            selectedDevices = (List<String>) data.getSerializableExtra("requestData");
        }
    }
}
