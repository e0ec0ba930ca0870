/*
 * Shows live readings for one device and refreshes them while the screen is in the foreground.
 * onCreate reads a DeviceInfoBean from the intent, looks up a cached DeviceMessage for its iotId,
 * binds the views, and shows or hides the phase A/B/C blocks from the message's type. A background
 * thread then loops: it posts refresh to the UI thread, sleeps 3 s and fires an asynchronous
 * WebAPI request. The request's listener replaces deviceMessage, so refresh always shows whatever
 * the latest finished response left there. onPause and onResume stop and restart this loop through
 * the shared exit flag.
 */
package com.aliyun.iot.ilop.demo.page.ilopmain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.iot.ilop.demo.tgData.DeviceInfoBean;
import com.aliyun.iot.ilop.demo.tgData.DeviceMessage;
import com.aliyun.iot.ilop.demo.tgData.WebAPI;
import com.aliyun.iot.ilop.demo.utils.FloatWindowHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tengen.master.R;

public class DeviceDataActivity extends Activity{
    private  TextView device_name_text;//设备名称

    //总路的相关设置
    private TextView  all_current_text;//总-漏电电流文本
    private TextView  all_temperature_text;//总-温度
    private TextView  all_electricity_text;//总-电流
    private TextView  all_voltage_text;//总-电压
    private TextView  all_power_text;//总-功率
    private TextView  all_n_temperature_text;//总-N线温度
    private TextView  all_electric_quantity_text;//总-用电量

    //A相的相关设置
    private TextView a_phase_temperature_text;//A相温度
    private TextView a_phase_current_text;//A相电流
    private TextView a_phase_electricity_text;//A相电压
    private TextView a_phase_power_text;//A相功率
    private TextView a_electric_quantity_text;//A相用电量

    //B相的相关设置
    private TextView b_phase_temperature_text;//B相温度
    private TextView b_phase_current_text;//B相电流
    private TextView b_phase_electricity_text;//B相电压
    private TextView b_phase_power_text;//B 相功率
    private TextView b_electric_quantity_text;//B相用电量

    //C相的相关设置
    private TextView c_phase_temperature_text;//C相温度
    private TextView c_phase_current_text;//C相电流
    private TextView c_phase_electricity_text;//C相电压
    private TextView c_phase_power_text;//C相功率
    private TextView c_electric_quantity_text;

    /**
     * Each phase has one header RelativeLayout and two LinearLayout rows, and initDataView
     * switches those three together; initDataView never changes the total_* containers, so they
     * keep the visibility set in the layout.
     */
    private LinearLayout total_linear_1,total_linear_2,total_linear_3;
    private LinearLayout a_linear_1,a_linear_2;
    private LinearLayout b_linear_1,b_linear_2;
    private LinearLayout c_linear_1,c_linear_2;
    private RelativeLayout total_relative,a_relative,b_relative,c_relative;


    /**
     * Comes from the "DeviceInfoBean" intent extra; its iotId keys both the cache lookup in
     * onCreate and every property request in getData.
     */
    private DeviceInfoBean deviceInfoBean;
    /**
     * Starts as the cached snapshot from DeviceMessage.get and is replaced whole by each
     * successful response; refresh reads it on the UI thread, getData's listener writes it.
     */
    private DeviceMessage deviceMessage;

    /**
     * The loop checks this once per pass. After onPause sets it, the current sleep and request
     * still finish before the thread ends; onResume clears it and starts the loop again if that
     * thread has ended.
     */
    private volatile boolean exit = false;//刷新线程退出标志
    /**
     * Kept as a field so onResume can wrap the same loop in a new Thread once the old one has
     * ended.
     */
    private Runnable poll;
    /**
     * The thread now running poll; onResume checks isAlive on it to avoid starting a second loop.
     */
    private Thread pollThread;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_data);
        // The status bar colour call is made only on API level 21 and above.
        if(android.os.Build.VERSION.SDK_INT >= 21) {
            FloatWindowHelper.setStatusBarUpper(this, R.color.main_color);
        }
       // The extra must be present: deviceInfoBean is dereferenced on the next line with no null
       // check.
       deviceInfoBean = (DeviceInfoBean) getIntent().getSerializableExtra("DeviceInfoBean");
       deviceMessage = DeviceMessage.get(deviceInfoBean.getIotId());
       Log.e("DeviceDataActivity","deviceMessage: "+deviceMessage.toJson());


        // Must run after deviceMessage is set, because initView ends by passing it to
        // initDataView.
        initView();

        poll = new Runnable(){
            @Override
            public void run() {

                // Order per pass is refresh, sleep, fetch, so the first pass shows the cached
                // snapshot at once. A fetch's answer is shown by a later pass's refresh, since
                // getData returns before the answer arrives.
                while (!exit) {

                    // Views may only be touched on the UI thread, so refresh is posted there
                    // rather than called from this loop thread.
                    DeviceDataActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    });
                    try {
                        // An interrupt is only logged and the loop goes on; the exit flag is the
                        // sole way out.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    getData(deviceInfoBean);
                }
            }
        };
        // Started here and not in onResume alone: onResume, which runs right after onCreate, finds
        // this thread alive and starts no second one.
        pollThread = new Thread(poll);
        pollThread.start();
    }

    @Override
    public void onPause(){
        super.onPause();
        exit = true;
    }

    @Override
    protected void onResume(){
        super.onResume();
        exit = false;
        // If pause and resume both happen within one pass, the old thread is still alive and sees
        // exit cleared again, so that same thread keeps looping.
        if (!pollThread.isAlive()) {
            pollThread = new Thread(poll);
            pollThread.start();
        }
    }

    /***
     * 初始化并绑定UI
     */
    private void initView(){
        ImageButton top_back = (ImageButton) findViewById(R.id.top_back);
        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceDataActivity.this.finish();
            }
        });

        device_name_text = (TextView)findViewById(R.id.device_name_text);
        // The name is set once from the intent bean; refresh never updates it.
        device_name_text.setText(deviceInfoBean.getDeviceName());

        all_current_text = (TextView)findViewById(R.id.all_current_text);
        total_relative=(RelativeLayout)findViewById(R.id.total_relative);
        a_relative=(RelativeLayout)findViewById(R.id.a_relative);
        b_relative=(RelativeLayout)findViewById(R.id.b_relative);
        c_relative=(RelativeLayout)findViewById(R.id.c_relative);
        total_linear_1=(LinearLayout)findViewById(R.id.total_linear_1);
        total_linear_2=(LinearLayout)findViewById(R.id.total_linear_2);
        total_linear_3=(LinearLayout)findViewById(R.id.total_linear_3);

        a_linear_1=(LinearLayout)findViewById(R.id.a_linear_1);
        a_linear_2=(LinearLayout)findViewById(R.id.a_linear_2);

        b_linear_1=(LinearLayout)findViewById(R.id.b_linear_1);
        b_linear_2=(LinearLayout)findViewById(R.id.b_linear_2);

        c_linear_1=(LinearLayout)findViewById(R.id.c_linear_1);
        c_linear_2=(LinearLayout)findViewById(R.id.c_linear_2);
        // initDataView runs only here; refresh does not call it, so a type change in later
        // responses does not change which phase blocks are visible.
        initDataView(deviceMessage);
    }
    void initDataView(DeviceMessage message){
        // With no type in the message, every block keeps its visibility from the inflated layout.
        if (message.MicroBreakType ==null) return;
        // Type values 0, 2 and 3 hide all three phase blocks; any other value, for example 1,
        // shows them all.
        if (message.MicroBreakType.value==0 || message.MicroBreakType.value==2 || message.MicroBreakType.value==3){
            a_relative.setVisibility(View.GONE);
            a_linear_1.setVisibility(View.GONE);
            a_linear_2.setVisibility(View.GONE);
            b_relative.setVisibility(View.GONE);
            b_linear_1.setVisibility(View.GONE);
            b_linear_2.setVisibility(View.GONE);
            c_relative.setVisibility(View.GONE);
            c_linear_1.setVisibility(View.GONE);
            c_linear_2.setVisibility(View.GONE);
        }else{
            a_relative.setVisibility(View.VISIBLE);
            a_linear_1.setVisibility(View.VISIBLE);
            a_linear_2.setVisibility(View.VISIBLE);
            b_relative.setVisibility(View.VISIBLE);
            b_linear_1.setVisibility(View.VISIBLE);
            b_linear_2.setVisibility(View.VISIBLE);
            c_relative.setVisibility(View.VISIBLE);
            c_linear_1.setVisibility(View.VISIBLE);
            c_linear_2.setVisibility(View.VISIBLE);
        }
    }

    /***
     * 刷新数据
     */
    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    private void refresh(){
        // Leak current shows "- -" for type values 0, 2, 4 and 6, a different set from the one
        // initDataView uses to hide phases. With no type, the value is shown.
        if (deviceMessage.fLeakCurrent!=null) {
            if (deviceMessage.MicroBreakType!=null && (deviceMessage.MicroBreakType.value==0 || deviceMessage.MicroBreakType.value==2 || deviceMessage.MicroBreakType.value==4 || deviceMessage.MicroBreakType.value==6)){
                all_current_text.setText("- -");
            }else{
                // "%.2f" with no Locale uses the device default locale, which is why DefaultLocale
                // is suppressed; for example 1.5 becomes "1.50" in an English locale.
                all_current_text.setText(String.format("%.2f",deviceMessage.fLeakCurrent.value));
            }
        }

        //总数据显示
        all_temperature_text = (TextView)findViewById(R.id.all_temperature_text);
        if (deviceMessage.fTempPha!=null) {
            // The total temperature shows fTempPha, the same value as the A-phase temperature
            // below.
            all_temperature_text.setText(String.format("%.2f",deviceMessage.fTempPha.value));
        }
        all_electricity_text = (TextView)findViewById(R.id.all_electricity_text);
        if (deviceMessage.fIa!=null) {
            // The total current shows fIa, the same value as the A-phase current below.
            all_electricity_text.setText(""+String.format("%.2f",deviceMessage.fIa.value));
        }
        all_voltage_text = (TextView)findViewById(R.id.all_voltage_text);
        if (deviceMessage.iOrgUa!=null) {
            // Voltages use Float.toString instead of "%.2f", so 220 shows as "220.0" and not
            // "220.00".
            all_voltage_text.setText(Float.toString(deviceMessage.iOrgUa.value));
        }
        all_power_text = (TextView)findViewById(R.id.all_power_text);
        if (deviceMessage.fPsum!=null) {
            all_power_text.setText(String.format("%.2f",deviceMessage.fPsum.value));
        }
        all_n_temperature_text = (TextView)findViewById(R.id.all_n_temperature_text);
        if (deviceMessage.fTempPhn!=null) {
            all_n_temperature_text.setText(String.format("%.2f",deviceMessage.fTempPhn.value));
        }
        all_electric_quantity_text = (TextView)findViewById(R.id.all_electric_quantity_text);
        if (deviceMessage.fKWHsum!=null) {
            all_electric_quantity_text.setText(String.format("%.2f",deviceMessage.fKWHsum.value));
        }

        //A相数据显示
        a_phase_temperature_text = (TextView)findViewById(R.id.a_phase_temperature_text);
        if (deviceMessage.fTempPha!=null) {
            a_phase_temperature_text.setText(String.format("%.2f",deviceMessage.fTempPha.value));
        }
        a_phase_current_text = (TextView)findViewById(R.id.a_phase_current_text);
        if (deviceMessage.fIa!=null) {
            a_phase_current_text.setText(String.format("%.2f",deviceMessage.fIa.value));
        }
        a_phase_electricity_text = (TextView)findViewById(R.id.a_phase_electricity_text);
        if (deviceMessage.iOrgUa!=null) {
            a_phase_electricity_text.setText(Float.toString(deviceMessage.iOrgUa.value));
        }
        a_phase_power_text = (TextView)findViewById(R.id.a_phase_power_text);
        if (deviceMessage.fPhaP!=null) {
            a_phase_power_text.setText(String.format("%.2f",deviceMessage.fPhaP.value));
        }
        a_electric_quantity_text = (TextView)findViewById(R.id.a_electric_quantity_text);
        if (deviceMessage.fKwhPha!=null) {
            a_electric_quantity_text.setText(String.format("%.2f",deviceMessage.fKwhPha.value));
        }

        //B相数据显示
        b_phase_temperature_text = (TextView)findViewById(R.id.b_phase_temperature_text);
        if (deviceMessage.fTempPhb!=null) {
            b_phase_temperature_text.setText(String.format("%.2f",deviceMessage.fTempPhb.value));
        }
        b_phase_current_text = (TextView)findViewById(R.id.b_phase_current_text);
        if (deviceMessage.fIb!=null) {
            b_phase_current_text.setText(String.format("%.2f",deviceMessage.fIb.value));
        }
        b_phase_electricity_text = (TextView)findViewById(R.id.b_phase_electricity_text);
        if (deviceMessage.iOrgUb!=null) {
            b_phase_electricity_text.setText(Float.toString(deviceMessage.iOrgUb.value));
        }
        b_phase_power_text = (TextView)findViewById(R.id.b_phase_power_text);
        if (deviceMessage.fPhbP!=null) {
            b_phase_power_text.setText(String.format("%.2f",deviceMessage.fPhbP.value));
        }
        b_electric_quantity_text = (TextView)findViewById(R.id.b_electric_quantity_text);
        if (deviceMessage.fKwhPhb!=null) {
            b_electric_quantity_text.setText(String.format("%.2f",deviceMessage.fKwhPhb.value));
        }

        //C相数据显示
        c_phase_temperature_text = (TextView)findViewById(R.id.c_phase_temperature_text);
        if (deviceMessage.fTempPhc!=null) {
            c_phase_temperature_text.setText(String.format("%.2f",deviceMessage.fTempPhc.value));
        }
        c_phase_current_text = (TextView)findViewById(R.id.c_phase_current_text);
        if (deviceMessage.fIc!=null) {
            c_phase_current_text.setText(String.format("%.2f",deviceMessage.fIc.value));
        }
        c_phase_electricity_text = (TextView)findViewById(R.id.c_phase_electricity_text);
        if (deviceMessage.iOrgUc!=null) {
            c_phase_electricity_text.setText(Float.toString(deviceMessage.iOrgUc.value));
        }
        c_phase_power_text = (TextView)findViewById(R.id.c_phase_power_text);
        if (deviceMessage.fPhcP!=null) {
            c_phase_power_text.setText(String.format("%.2f",deviceMessage.fPhcP.value));
        }
        c_electric_quantity_text = (TextView)findViewById(R.id.c_electric_quantity_text);
        if (deviceMessage.fKwhPhc!=null) {
            c_electric_quantity_text.setText(String.format("%.2f",deviceMessage.fKwhPhc.value));
        }

    }

    private void getData(final DeviceInfoBean device) {
        WebAPI.getDeviceProperties(device.getIotId(), new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {

                // Parses the response's string form as a whole new message, dropping all values
                // from the previous one.
                deviceMessage = DeviceMessage.fromJson(response.toString());
                // fromJson does not carry the device id, so it is set from the bean that was
                // requested.
                deviceMessage.setDeviceIotId(device.getIotId());
                Log.e("TAG", "check");

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // the cloud answers on a thread without a Looper
                runOnUiThread(() -> Toast.makeText(DeviceDataActivity.this,"获取信息失败！",Toast.LENGTH_SHORT).show());
            }
        });
    }

}
