/*
 * Shows the alarm notice settings of one device, whose iotId arrives as the "iotId" intent extra.
 * It requests the notice list from WebAPI, parses the response text with fastjson into
 * AlarmSettingBean objects, and on the UI thread builds an AlarmSettingAdapter from them together
 * with the iotId.
 */
package com.aliyun.iot.ilop.demo.page.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.ilop.demo.page.adapter.AlarmSettingAdapter;
import com.aliyun.iot.ilop.demo.page.bean.AlarmSettingBean;
import com.aliyun.iot.ilop.demo.tgData.WebAPI;
import com.aliyun.iot.ilop.demo.utils.FloatWindowHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tengen.master.R;

import java.util.List;

/**
 *
 * 告警设置界面
 *
 *
 */
public class AlarmSetting extends Activity {

    private ListView alarmList;
    private ImageButton top_back;
    /**
     * Written in the network callback, then read by the Runnable posted to the UI thread.
     */
    private List<AlarmSettingBean> alarmSettingBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_setting);
        if (Build.VERSION.SDK_INT >= 21) {
            FloatWindowHelper.setStatusBarUpper(this, R.color.main_color);
        }
        initView();

    }

    private void initView() {
        alarmList = (ListView) findViewById(R.id.alarm_setting_list);
        top_back = (ImageButton)findViewById(R.id.top_back);

        // 接收意图获取 iotId
        Intent intent = getIntent();
        // Null if the extra is absent; AlarmFragment starts this screen only after checking that
        // its iotId is not null.
        String iotId = intent.getStringExtra("iotId");

        WebAPI.getNoticeList(iotId, new Response.Listener<Object>() {
            @Override
            public void onResponse(final Object response) {
                 // The response text must be a JSON array whose elements map onto AlarmSettingBean
                 // fields.
                 alarmSettingBeans = JSON.parseArray(response.toString(), AlarmSettingBean.class);
                 Log.e("AlarmSetting",response.toString());
                // The try wraps only the posting call; the Runnable body runs later on the UI
                // thread, outside it.
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter gets the activity itself as context, along with the
                            // iotId and the parsed beans.
                            AlarmSettingAdapter alarmSettingAdapter = new AlarmSettingAdapter(iotId,alarmSettingBeans,AlarmSetting.this);
                            alarmList.setAdapter(alarmSettingAdapter);
                        }
                    });
                } catch (Exception e){
                    Log.e("tag",e.getLocalizedMessage());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
