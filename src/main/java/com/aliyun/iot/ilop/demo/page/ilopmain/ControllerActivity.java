/*
 * Shows one device's settings screen: rename the device, delete it, reboot it when it is a
 * gateway, and for other devices edit the temperature, current and power limits and the four
 * protection switches. onCreate reads the device from the Intent, then initParam copies the
 * reported values, initView fills the widgets, and initListener wires them, in that order. Saving
 * runs as a chain: the nickname request goes first, and only after it succeeds are the limits and
 * a 4-bit protection mask pushed by setRemoteValue. Server callbacks reach the UI through mHandler
 * or ThreadTools, and EventBus messages tell other screens to reload.
 */
package com.aliyun.iot.ilop.demo.page.ilopmain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.ble.util.Log;
import com.aliyun.iot.ilop.demo.tgData.Cache;
import com.aliyun.iot.ilop.demo.tgData.DeviceInfoBean;
import com.aliyun.iot.ilop.demo.tgData.DeviceMessage;
import com.aliyun.iot.ilop.demo.tgData.MessageEvent;
import com.aliyun.iot.ilop.demo.tgData.Scene;
import com.aliyun.iot.ilop.demo.tgData.WebAPI;
import com.aliyun.iot.ilop.demo.utils.FloatWindowHelper;
import com.aliyun.iot.ilop.demo.utils.ToastUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tengen.master.R;

import org.greenrobot.eventbus.EventBus;

/**
 *
 * 设备详情通用页面
 *
 */

public class ControllerActivity extends Activity implements View.OnClickListener  {

    /**
     * Device passed in the Intent; its iotId and name drive every server call made here.
     */
    private DeviceInfoBean deviceInfoBean;
    private DeviceMessage deviceMessage;
    private Context context;
    /**
     * True when the Intent flags the device as a gateway: the parameter panel is hidden, reboot is
     * shown, no DeviceMessage is read, and the delete check blocks on any scene at all.
     */
    private boolean isGateway = false;
    private TextView controller_delete,controller_reboot,top_right_text;
    private ImageButton top_back;
    private EditText text_device_name,value_MaxTemp,value_LimitedCurrent,value_LimitedCapacity;
    private Switch
                Spark_switch,
                MaxTemp_switch,
                LimitedCurrent_switch,
                LimitedCapacity_switch;
    /**
     * Created during construction on the main thread, so the Runnables posted from network
     * callbacks run on the UI thread.
     */
    private Handler mHandler = new Handler();
    private String
                iotId,
                MaxTemp,
                RatedCurrent,
                LimitedCurrent,
                LimitedCapacity,
                ProtectEnable;
    private RelativeLayout
                rl_MaxTemp,
                rl_LimitedCurrent,
                rl_LimitedCapacity,
                rl_LimitedCapacity_f,
                rl_Spark;



    /**
     * Raw values from DeviceMessage: iProtectState is a 4-bit switch mask, and MicroBreakType
     * picks which panels are hidden. Both stay 0 if initParam fails before setting them.
     */
    private int
                iProtectState,
                MicroBreakType;
    /**
     * Both start true and are cleared by initView when MicroBreakType hides the arc alarm or the
     * power limit; setRemoteValue then forces that bit, and for power the value, to 0.
     */
    private boolean Flag_spark = true;
    private boolean Flag_power = true;

    /**
     * Request code checked in onActivityResult.
     */
    private static final int CONTROLLER_NAME= 1;

    /**
     * Last focused EditText seen by isShouldHideInput; dispatchTouchEvent clears its focus when
     * the keyboard is hidden.
     */
    EditText editText =null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_controller);
        context = this;
        // android L以上支持，采用修改状态栏颜色的方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            FloatWindowHelper.setStatusBarUpper(this, R.color.main_color);
        }

        //传入参数接收
        deviceInfoBean = (DeviceInfoBean) getIntent().getSerializableExtra("DeviceInfoBean");
        // A missing extra defaults to false, which treats the device as an ordinary one and
        // requires a DeviceMessage JSON extra.
        isGateway = getIntent().getBooleanExtra(getString(R.string.intent_key_isGateway), false);
        if (!isGateway) {
            deviceMessage = DeviceMessage.fromJson((String) getIntent().getSerializableExtra("DeviceMessage"));
        }
        // Order matters: initParam needs the Intent data, initView shows the values initParam
        // read, and initListener needs the views initView found.
        initParam();
        initView();
        initListener();
    }

    /**
     * 初始化视图监听
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        controller_delete.setOnClickListener(this);
        top_back.setOnClickListener(this);
        top_right_text.setOnClickListener(this);
        controller_reboot.setOnClickListener(this);

        // Each switch toggles only the visibility of its value row; nothing is sent until the save
        // button is pressed.
        MaxTemp_switch.setOnCheckedChangeListener((buttonView, isChecked) -> setRl_MaxTemp());
        LimitedCurrent_switch.setOnCheckedChangeListener((buttonView, isChecked) -> setRl_LimitedCurrent());
        LimitedCapacity_switch.setOnCheckedChangeListener((buttonView, isChecked) -> setRl_LimitedCapacity());
        // hasFocus is ignored, so the check runs both when the field gains focus and when it loses
        // it. Clearing focus in dispatchTouchEvent is one way this fires.
        value_MaxTemp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            // 输入框焦点变化时，超出范围则设为边界值，无法解析则清空
            @SuppressLint("SetTextI18n")
            public void onFocusChange(View v, boolean hasFocus) {
                // Out-of-range input is clamped to the bound, for example 130 becomes "125.0".
                // These are the same limits setRemoteValue checks before sending.
                try {
                    float inputValue = Float.parseFloat(((EditText)v).getText().toString());
                    if (inputValue<-40f) {
                        Toast.makeText(ControllerActivity.this,"温度范围不能低于-40",Toast.LENGTH_SHORT).show();
                        ((EditText)v).setText("-40.0");
                    }
                    else if (inputValue>125f){
                        Toast.makeText(ControllerActivity.this,"温度范围不能大于125",Toast.LENGTH_SHORT).show();
                        ((EditText)v).setText("125.0");
                    }
                } catch (Exception inputError) {
                      // Empty or non-numeric text makes parseFloat throw, so the field is cleared;
                      // setRemoteValue later rejects the empty field.
                      Log.e("ControllerActivity=====inputError", String.valueOf(inputError));
                    ((EditText)v).setText("");
                    Toast.makeText(ControllerActivity.this,"请输入正确的温度限定值",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Same pattern as the temperature field, but with integer parsing and the range 0..125. A
        // decimal such as "10.5" fails parseInt and is cleared.
        value_LimitedCurrent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            // 输入框焦点变化时，超出范围则设为边界值，无法解析则清空
            @SuppressLint("SetTextI18n")
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    int inputValue = Integer.parseInt(((EditText)v).getText().toString());
                    if (inputValue<0) {
                        Toast.makeText(ControllerActivity.this,"电流限定不能低于0",Toast.LENGTH_SHORT).show();
                        ((EditText)v).setText("0");
                    }
                    else if (inputValue>125){
                        Toast.makeText(ControllerActivity.this,"电流限定不能大于125",Toast.LENGTH_SHORT).show();
                        ((EditText)v).setText("125");
                    }
                } catch (Exception inputError) {
                    Log.e("ControllerActivity=====inputError", String.valueOf(inputError));
                    ((EditText)v).setText("");
                    Toast.makeText(ControllerActivity.this,"请输入正确的电流限定值",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Power limit uses integer parsing with the range 0..65535 and the same clamp-or-clear
        // behaviour.
        value_LimitedCapacity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            // 输入框焦点变化时，超出范围则设为边界值，无法解析则清空
            @SuppressLint("SetTextI18n")
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    int inputValue = Integer.parseInt(((EditText)v).getText().toString());
                    if (inputValue<0) {
                        Toast.makeText(ControllerActivity.this,"功率限定不能低于0",Toast.LENGTH_SHORT).show();
                        ((EditText)v).setText("0");
                    }
                    else if (inputValue>65535){
                        Toast.makeText(ControllerActivity.this,"功率限定不能大于65535",Toast.LENGTH_SHORT).show();
                        ((EditText)v).setText("65535");
                    }
                } catch (Exception inputError) {
                    Log.e("ControllerActivity=====inputError", String.valueOf(inputError));
                    ((EditText)v).setText("");
                    Toast.makeText(ControllerActivity.this,"请输入正确的功率限定值",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * 初始化传入参数
     */
    private void initParam() {
        // Only devices that are not gateways carry properties. If any property is missing or null,
        // the exception skips the remaining assignments, so later fields keep their defaults of
        // null or 0.
        iotId = deviceInfoBean.getIotId();
        if (!isGateway) {
            try {
                MaxTemp = deviceMessage.fMaxTemprature.value.toString();
                LimitedCurrent = deviceMessage.iCurrentLimit.value.toString();
                LimitedCapacity = deviceMessage.iPowerLimit.value.toString();
                iProtectState = deviceMessage.iProtectState.value;
                MicroBreakType = deviceMessage.MicroBreakType.value;
            } catch (Exception e) {
                // The screen still opens; with MicroBreakType left at 0, initView then hides the
                // power limit rows.
                Toast.makeText(context, "请核实设备版本", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Looks up every widget and sets its first visibility and values from the fields filled by
     * initParam.
     */
    private void initView() {
        //删除设备按钮
        controller_delete = findViewById(R.id.controller_delete);
        //重启设备按钮
        controller_reboot = findViewById(R.id.controller_reboot);
        //顶部 - 返回键
        top_back = findViewById(R.id.top_back);
        text_device_name = findViewById(R.id.text_device_name);
        text_device_name.setText(deviceInfoBean.getDeviceName());
        //顶部 - 保存键
        top_right_text = findViewById(R.id.top_right_text);

        value_MaxTemp = findViewById(R.id.value_MaxTemp);
        value_LimitedCurrent = findViewById(R.id.value_LimitedCurrent);
        value_LimitedCapacity = findViewById(R.id.value_LimitedCapacity);

        Spark_switch = findViewById(R.id.alarm_all_switch);
        MaxTemp_switch = findViewById(R.id.MaxTemp_switch);
        LimitedCurrent_switch = findViewById(R.id.LimitedCurrent_switch);
        LimitedCapacity_switch = findViewById(R.id.LimitedCapacity_switch);

        LinearLayout remote_liner = findViewById(R.id.Remote_liner);

        rl_MaxTemp = findViewById(R.id.rl_MaxTemp);
        rl_LimitedCurrent = findViewById(R.id.rl_LimitedCurrent);
        rl_LimitedCapacity = findViewById(R.id.rl_LimitedCapacity);
        rl_LimitedCapacity_f = findViewById(R.id.rl_LimitedCapacity_f);
        rl_Spark = findViewById(R.id.rl_Spark);


        // Gateways get no parameter panel, and other devices get no reboot button, so the reboot
        // case in onClick is reachable only for gateways.
        if (isGateway) {
            remote_liner.setVisibility(View.GONE);
        }
        else {
            controller_reboot.setVisibility(View.GONE);
            value_MaxTemp.setText(MaxTemp);
            value_LimitedCurrent.setText(LimitedCurrent);
            value_LimitedCapacity.setText(LimitedCapacity);

            // Only masks from 0 to 15 update the switches; any other value leaves them in their
            // layout defaults and leaves the rows unsynced.
            if (-1<iProtectState&&iProtectState<16) {
                StringBuilder bits = new StringBuilder();
                // Builds the mask most-significant bit first, so charAt(0) is bit 3. For example,
                // 11 gives "1011": power limit on, current limit off, temperature on, arc alarm
                // on.
                for (int i = 3;i>=0;i--){
                    int b = 1&(iProtectState >>i);        //取第i位
                    bits.append(b);
                }
                Log.e("ControllerActivity", "二进制数为 = " + bits);
                // The string order here (power, current, temperature, arc) is the same order
                // setRemoteValue uses to rebuild the mask, so a saved mask reads back unchanged.
                LimitedCapacity_switch.setChecked(Integer.parseInt(String.valueOf(bits.charAt(0))) == 1);
                LimitedCurrent_switch.setChecked(Integer.parseInt(String.valueOf(bits.charAt(1))) == 1);
                MaxTemp_switch.setChecked(Integer.parseInt(String.valueOf(bits.charAt(2))) == 1);
                Spark_switch.setChecked(Integer.parseInt(String.valueOf(bits.charAt(3))) == 1);
                // Setting checked fires no listeners yet, because initListener runs later, so the
                // rows are synced by hand here.
                setRl_MaxTemp();
                setRl_LimitedCurrent();
                setRl_LimitedCapacity();
            }
            // Any value other than 0, 2 or 3 leaves every row visible and both flags true.
            switch (MicroBreakType){
                case (0):
                    // 不显示功率限定
                    rl_LimitedCapacity_f.setVisibility(View.GONE);
                    rl_LimitedCapacity.setVisibility(View.GONE);
                    Flag_power = false;
                    break;
                case (1):
                    //无需调整
                    break;
                // Types 2 and 3 share the same handling by falling through.
                case (2):
                case (3):
                    //不显示电弧报警
                    rl_Spark.setVisibility(View.GONE);
                    Flag_spark = false;
                    break;
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onClick(View v) {
        // Dispatches on the view id for the four views that initListener registered with this
        // activity.
        switch (v.getId()) {
            case R.id.top_right_text:
                save();
                break;
            case R.id.controller_delete:
                // The delete flow asks for confirmation first; the unbind request is sent only
                // from the positive button.
                new MaterialDialog.Builder(context).
                        content("确定要删除设备吗？").
                        negativeText("取消").
                        positiveText("确定").
                        onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                /*
                                 * 设备下存在定时任务（或为网关）时，提示先删除定时任务。
                                 */
                                for (Scene scene : Cache.getScenes()) {
                                    // For a gateway the first scene blocks deletion, whatever it
                                    // describes; for another device only a scene whose description
                                    // contains its iotId blocks it. With no scenes cached, nothing
                                    // blocks.
                                    if (scene.description.contains(iotId) || isGateway) {

                                        // 提示设备下存在定时
                                        new MaterialDialog.Builder(context)
                                                .content("请您先删除设备的定时任务。")
                                                .positiveText("确定")
                                                .show();
                                        return;
                                    }
                                }

                                // Unbinds the device from the account; the UI work in both
                                // callbacks is posted to mHandler.
                                WebAPI.unbindAccountAndDevice(iotId, new Response.Listener<Void>() {
                                    @Override
                                    public void onResponse(Void response) {

                                        // Order of steps: stop binding, drop all cached data if it
                                        // was a gateway, ask listeners to reload all views, then
                                        // close this screen.
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.Show(context, "删除成功");
                                                EventBus.getDefault().post(new MessageEvent("stopBind"));
                                                if (isGateway)
                                                    Cache.clearAllData();
                                                EventBus.getDefault().post(new MessageEvent(getString(R.string.intent_load_all_view)));
                                                finish();
                                            }
                                        });
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Shows the Volley error message as a toast on the main
                                        // thread.
                                        mHandler.post(() -> ToastUtils.Show(context, error.getLocalizedMessage()));
                                    }
                                });
                            }
                        }).show();
                break;
            case R.id.controller_reboot:
                // Sends a reboot for this iotId; both outcomes only log and show a toast, and the
                // screen stays open.
                WebAPI.Reboot(deviceInfoBean.getIotId(),
                        new Response.Listener<Object>(){
                            @Override
                            public void onResponse(Object response) {
                                Log.e("ControllerActivity", "重启成功！");
                                // The toast is posted to the main thread, whatever thread the
                                // answer arrives on.
                                mHandler.post(() -> Toast.makeText(ControllerActivity.this, "重启成功", Toast.LENGTH_SHORT).show());
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("ControllerActivity", "重启失败！");
                        mHandler.post(() -> Toast.makeText(ControllerActivity.this, "重启失败", Toast.LENGTH_SHORT).show());
                    }
                });
                break;
            case R.id.top_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the temperature value row when its switch is on and hides it otherwise; it is called
     * from initView and on every toggle. The next two methods do the same for the current and
     * power rows.
     */
    private void setRl_MaxTemp(){
        if (MaxTemp_switch.isChecked()) {
            Log.e("rl_MaxTemp.setVisibility======", "View.VISIBLE");
            rl_MaxTemp.setVisibility(View.VISIBLE);
        }else {
            Log.e("rl_MaxTemp.setVisibility======", "View.GONE");
            rl_MaxTemp.setVisibility(View.GONE);
        }
    }

    private void setRl_LimitedCurrent(){
        if (LimitedCurrent_switch.isChecked()) {
            Log.e("rl_LimitedCurrent.setVisibility======", "View.VISIBLE");
            rl_LimitedCurrent.setVisibility(View.VISIBLE);
        }else {
            Log.e("rl_LimitedCurrent.setVisibility======", "View.GONE");
            rl_LimitedCurrent.setVisibility(View.GONE);
        }
    }

    private void setRl_LimitedCapacity(){
        if (LimitedCapacity_switch.isChecked()) {
            Log.e("rl_LimitedCapacity.setVisibility======", "View.VISIBLE");
            rl_LimitedCapacity.setVisibility(View.VISIBLE);
        }else {
            Log.e("rl_LimitedCapacity.setVisibility======", "View.GONE");
            rl_LimitedCapacity.setVisibility(View.GONE);
        }
    }

    /**
     * 设备名称修改保存
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void save() {
        // Trimmed, so a name of only spaces counts as empty.
        String deviceName = text_device_name.getText().toString().trim();
        if (deviceName.isEmpty()) {
            new MaterialDialog.Builder(this).content("请输入名称").positiveText("确定").show();
            return;
        }
        // Another cached device with the same name blocks the save; the device's own current name
        // is allowed because its iotId is skipped.
        for (DeviceInfoBean tempDeviceInfoBean:  Cache.getDeviceInfoBeans()) {
            if (!tempDeviceInfoBean.getIotId().equals(iotId) && deviceName.equals(tempDeviceInfoBean.getDeviceName())){
                new MaterialDialog.Builder(this)
                        .content("该名称已被占用，请另取名称。")
                        .positiveText("确定")
                        .show();
                return;
            }
        }
        // Parameters are sent only after the rename succeeds; if the rename fails, only a toast is
        // shown and nothing else is saved.
        WebAPI.setDeviceNickName(deviceName, iotId, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                // A gateway has no parameters, so it reloads the views and closes here. Other
                // devices close only after setRemoteValue succeeds.
                if (!isGateway) {
                    setRemoteValue();
                } else {
                    EventBus.getDefault().post(new MessageEvent(getString(R.string.intent_load_all_view)));
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mHandler.post(() -> ToastUtils.Show(context, error.getLocalizedMessage()));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen when the screen started with CONTROLLER_NAME returns a productKey.
        if (requestCode == CONTROLLER_NAME) {
            if (data.getStringExtra("productKey") != null)
                finish();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void setRemoteValue() {
        if (!isGateway) {
            // Reads the text as shown. The focus listeners may already have clamped it or cleared
            // it to empty.
            MaxTemp = value_MaxTemp.getText().toString();
            LimitedCurrent = value_LimitedCurrent.getText().toString();
            // When the power row is hidden, "0" is sent so that the empty and range checks still
            // pass.
            if (Flag_power){
                LimitedCapacity = value_LimitedCapacity.getText().toString();
            }else {
                LimitedCapacity = "0";
            }
            // Any empty field stops the save, and the dialog in the else branch is shown instead.
            if (!MaxTemp.isEmpty()&&!LimitedCurrent.isEmpty()&&!LimitedCapacity.isEmpty()){
                // Same bounds as the focus listeners: temperature -40..125, current 0..125, power
                // 0..65535. The dialog is posted with ThreadTools because this runs inside a
                // network callback.
                if (Float.parseFloat(MaxTemp)<-40 || Float.parseFloat(MaxTemp)>125 || Integer.parseInt(LimitedCurrent) <0 ||Integer.parseInt(LimitedCurrent) >125 || Integer.parseInt(LimitedCapacity)>65535 || Integer.parseInt(LimitedCapacity)<0){
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new MaterialDialog.Builder(context)
                                    .content("参数限定值超限！")
                                    .positiveText("确定")
                                    .show();
                        }
                    });

                }else{
                    // Collects the switch states as "0"/"1" characters in the order power,
                    // current, temperature, arc, with a hidden row always contributing "0".
                    String bits = "";
                    int protectEnable_b_1;
                    if (!Flag_power){
                        bits += "0";
                    }else{
                        if (LimitedCapacity_switch.isChecked()) {
                            bits += "1";
                        }else {
                            bits += "0";
                        }
                    }
                    if (LimitedCurrent_switch.isChecked()) {
                        bits += "1";
                    }else {
                        bits += "0";
                    }
                    if (MaxTemp_switch.isChecked()) {
                        bits += "1";
                    }else {
                        bits += "0";
                    }
                    if (!Flag_spark){
                        bits += "0";
                    }else{
                        if (Spark_switch.isChecked()) {
                               bits += "1";
                        }else {
                            bits += "0";
                        }
                    }
                    Log.e("mid===========================",bits);
                    // The bit string is parsed as a decimal number, and the lines below take each
                    // decimal digit as a binary place. For example, "1011" gives 1011; 1011/1000*8
                    // = 8; (1011-1000)/100*4 = 0; 11/10*2 = 2; the remaining 1 is the last term;
                    // so the mask is 11.
                    int protectEnable_b = Integer.parseInt(bits);

                    Log.e("protectEnable_b===========================", String.valueOf(protectEnable_b));

                    // 将四位二进制字符串（按十进制解析）换算为十进制值
                    int protectEnable_b_1000 = protectEnable_b/1000*8;
                    int protectEnable_b_100 = (protectEnable_b-protectEnable_b_1000/8*1000)/100*4 ;
                    int protectEnable_b_10 = (protectEnable_b-protectEnable_b_1000/8*1000 - protectEnable_b_100/4*100)/10*2 ;
                    protectEnable_b_1 = (protectEnable_b-protectEnable_b_1000/8*1000 - protectEnable_b_100/4*100 - protectEnable_b_10/2*10) ;
                    // Sum of the four place values, 0..15, sent as the protection-enable property.
                    ProtectEnable = String.valueOf(protectEnable_b_1000 + protectEnable_b_100+protectEnable_b_10+protectEnable_b_1);
                    Log.e("ProtectEnable===========================", ProtectEnable);

                    // The listener only receives a boolean; no error listener is passed here.
                    WebAPI.setRemoteProperties(context, iotId, MaxTemp, LimitedCurrent, LimitedCapacity, ProtectEnable, new Response.Listener<Boolean>() {

                        @Override
                        public void onResponse(Boolean success) {
                            // On success other screens are told to reload and this one closes; on
                            // failure the screen stays open for another try.
                            if (success) {
                                EventBus.getDefault().post(new MessageEvent(getString(R.string.intent_need_load_all_view)));
                                finish();
                            } else {
                                // Posted to the main thread, as the reboot callbacks do.
                                mHandler.post(() -> Toast.makeText(ControllerActivity.this, "保存失败，请检查设备状态。", Toast.LENGTH_SHORT).show());
                            }
                        }
                    });
                 }
            }else{
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new MaterialDialog.Builder(context)
                                .content("参数不能为空")
                                .positiveText("确定")
                                .show();
                    }
                });
                Log.e("=========", "有参数为空！！！");
            }
        }
    }
    // 点击EditText之外的其他区域，软键盘消失
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press, the keyboard is hidden if the touch falls outside the focused text field,
        // and the event is still dispatched normally.
        int action=ev.getAction();
        if(action == MotionEvent.ACTION_DOWN){
            // This is read before the touch is delivered, so it is the field that had focus before
            // the tap.
            View v = getCurrentFocus();
            if (isShouldHideInput(v,ev)){
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(INPUT_METHOD_SERVICE);
                if (imm!=null){
                    imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                    if (editText!=null){
                        editText.clearFocus();
                    }
                }
            }
            // Events other than ACTION_DOWN take the path below, which goes to the window first
            // and then to onTouchEvent.
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)){
            return true;
        }
        return onTouchEvent(ev);
    }
    // 判断触摸点是否位于当前获得焦点的输入框之外
    public boolean isShouldHideInput(View v,MotionEvent event){
        // Returns true only when the focused view is an EditText and the touch lies outside it. As
        // a side effect it records that EditText in editText for dispatchTouchEvent.
        if (v!=null) {
            if ((v instanceof EditText)) {
                editText = (EditText)v;
                // Window-relative position plus the view's size gives the field's box; the strict
                // comparisons count a touch exactly on an edge as outside.
                int[] location = {0,0};
                v.getLocationInWindow(location);
                int left =location[0];
                int top = location[1];
                int bottom = top + v.getHeight();
                int right = left + v.getWidth();
                if (event.getX()>left&&event.getX()<right&&event.getY()>top&&event.getY()<bottom){
                    return false;
                } else{
                    return true;
                }
            }
        }
        return false;
    }

}
