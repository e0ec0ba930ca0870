/*
 * Lists alarm messages, lets the user filter them by device and by day, and opens the alarm
 * settings of one device. The filter lives in fields: iotIds is the device list sent with each
 * query, iotId the single chosen device, and selectedDate the chosen day set to its last second,
 * or null for no date filter. The date picker and the device dialog both update these fields and
 * call getUserMessageByTime, which asks WebAPI for messages and, on the UI thread, replaces the
 * ListView adapter with the parsed rows or clears it on failure. The settings link passes iotId to
 * AlarmSetting as the "iotId" extra.
 */
package com.aliyun.iot.ilop.demo.page.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.aliyun.iot.ilop.demo.page.adapter.AlarmListAdapter;
import com.aliyun.iot.ilop.demo.page.bean.AlarmMessageBean;
import com.aliyun.iot.ilop.demo.tgData.Cache;
import com.aliyun.iot.ilop.demo.tgData.WebAPI;
import com.aliyun.iot.ilop.demo.utils.FloatWindowHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tengen.master.R;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 告警界面
 *
 *
 */

public class AlarmFragment extends Activity {
    private  ListView AlarmList;

    private LinearLayout rl_time_selecter;
    private ImageButton top_back;
    private TextView top_right_text;
    private TextView tv_alarm_time;
    private TextView tv_alarm_device;
    /**
     * Device ids sent with each query: every cached id after onCreate, or only the one picked in
     * the device dialog.
     */
    private List<String> iotIds;
    /**
     * Single selected device; null means all devices and blocks opening the settings screen.
     */
    private String iotId;
    private Calendar selectedDate = null;
    private Calendar pickerCalendar = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        if (Build.VERSION.SDK_INT >= 21) {
            FloatWindowHelper.setStatusBarUpper(this, R.color.main_color);
        }
        initView();
        // This first load runs before iotIds is assigned on the next line, so it passes the
        // field's initial null, with no date.
        getUserMessageByTime(null);
        iotIds = Cache.getDeviceIotIdes();
    }

    private void initView() {
        AlarmList = (ListView) findViewById(R.id.AlarmList);
        top_back = (ImageButton) findViewById(R.id.top_back);
        top_right_text = (TextView) findViewById(R.id.top_right_text);
        tv_alarm_time = (TextView) findViewById(R.id.tv_alarm_time);
        tv_alarm_device = (TextView) findViewById(R.id.tv_alarm_device);

        // 选择日期事件
        rl_time_selecter = (LinearLayout) findViewById(R.id.rl_time_selecter);
        rl_time_selecter.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                // A new Calendar set to now on each click, so the picker opens on today rather
                // than on the last picked day.
                pickerCalendar= Calendar.getInstance();
                showDatePickerDialog(AlarmFragment.this, AlertDialog.THEME_HOLO_LIGHT, tv_alarm_time, pickerCalendar);
            }
        });

        // 选择设备事件
        tv_alarm_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    List<String> keys = Cache.getNickName();
                    // The cached nicknames become the dialog items; the tapped index which maps
                    // back into this same array.
                    final String[] items = keys.toArray(new String[0]);


                    new AlertDialog.Builder(AlarmFragment.this).setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The "全部设备" entry resets every filter, date included, reloads, and
                            // returns before the per-device branch below.
                            if (items[which].equals("全部设备")){
                                AlarmFragment.this.tv_alarm_device.setText("全部设备");
                                tv_alarm_time.setText("选择日期");
                                iotIds = Cache.getDeviceIotIdes();
                                iotId = null;
                                selectedDate = null;
                                getUserMessageByTime(selectedDate);
                                return;
                            }
                            try {
                                AlarmFragment.this.tv_alarm_device.setText(items[which]);
                                // The list is emptied and refilled with the one id that
                                // Cache.getDevices maps to the tapped nickname, so the query
                                // covers only that device.
                                iotIds.clear();
                                iotIds.add(Cache.getDevices().get(items[which]));
                                iotId = Cache.getDevices().get(items[which]);
                                    // Passes the current selectedDate, so a chosen day is kept
                                    // when switching devices.
                                    getUserMessageByTime(selectedDate);
                            } catch (Exception e){
                                Log.e("Alarm",e.getLocalizedMessage());
                            }

                        }
                    }).show();
                } catch (Exception e){
                    Log.e("Alarm",e.getLocalizedMessage());
                }
            }
        });

        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // 选择配置事件
        top_right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings need a single device, so with the all-devices filter (iotId null) only
                // a prompt is shown.
                if (iotId == null){
                    new MaterialDialog.Builder(AlarmFragment.this).content("请先选择设备！").positiveText("确认").show();
                            return;
                }
                Intent intent = new Intent();
                // AlarmSetting reads this under the same "iotId" key.
                intent.putExtra("iotId",iotId);
                intent.setClass(AlarmFragment.this,AlarmSetting.class);
                startActivity(intent);


            }
        });

    }
    public void getUserMessageByTime(Calendar calendar) {
        // Both listeners post their view changes through runOnUiThread, so the ListView is only
        // touched on the UI thread.
        WebAPI.getUserMessageByTime(iotIds, calendar, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                Log.e("qqq",response.toString());
                // The response is cast to an org.json JSONObject; the messages come from its
                // "data" array.
                JSONObject object = (JSONObject) response;

                try {
                    JSONArray jsonArray = object.getJSONArray("data");
                    // 转化为类集合
                    List<AlarmMessageBean> alarmMessageBeanList = JSON.parseArray(jsonArray.toString(), AlarmMessageBean.class);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A new adapter per response replaces any earlier rows, so results
                            // from an older filter are not kept.
                            AlarmListAdapter alarmListAdapter = new AlarmListAdapter(alarmMessageBeanList,getApplicationContext());
                            AlarmList.setAdapter(alarmListAdapter);
                        }
                    });

                } catch (JSONException e1) {
                    // A missing or non-array "data" field lands here, and the list is emptied by
                    // removing its adapter.
                    e1.printStackTrace();
                    Log.e("AlarmFragment",e1.getLocalizedMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlarmList.setAdapter(null);
                        }
                    });
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A request error also empties the list instead of leaving the previous
                        // filter's rows.
                        AlarmList.setAdapter(null);
                    }
                });
                Log.e("AlarmFragment", " getUserMessageByTime_error");

            }
        });
    }


    public void showDatePickerDialog(Activity activity, int themeResId, final TextView tvTime,
                                     Calendar calendar) {
        // The dialog opens on the calendar's year, month and day, and its listener writes the
        // chosen date back into that same Calendar.
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, themeResId,

                new DatePickerDialog.OnDateSetListener() {
                    // 绑定监听器(How the parent is notified that the date is set.)
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // 此处得到选择的时间
                        selectedDate = calendar;
                        // 23:59:59 makes the date cover the whole chosen day; set leaves
                        // MILLISECOND untouched, so it keeps the value from when the picker was
                        // opened.
                        selectedDate.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
                        // pickerCalendar and selectedDate now refer to the same Calendar object.
                        pickerCalendar = selectedDate;
                        // monthOfYear is zero-based, so 1 is added for display: the first month's
                        // index 0 is shown as 1.
                        String dateText = year + " - " + (monthOfYear + 1) + " - "
                                + dayOfMonth
                        ;

                        tvTime.setText(
                                dateText);
                         // calendar is the same object as selectedDate here, so the query uses the
                         // end-of-day time.
                         getUserMessageByTime(calendar);
                    }
                }
                // 设置初始日期
                , calendar.get(Calendar.YEAR)
                , calendar.get(Calendar.MONTH)
                , calendar.get(Calendar.DAY_OF_MONTH))
        ;
        datePickerDialog.show();
    }

}
