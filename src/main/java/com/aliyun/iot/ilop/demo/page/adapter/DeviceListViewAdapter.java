/*
 * Fills a list of devices with electricity figures, where each row shows a device name, this
 * month's, last month's and this year's values, and a chart icon. Binding a row resets its three
 * figures to dashes. A throwaway adapter instance then runs four chained readings for that device
 * and writes the differences into the row on the main thread, but only if the row still shows the
 * same device. Tapping the chart icon fills the shared map with one value per day over the last 30
 * days, waits five seconds on a background thread, and opens the chart screen with a copy of
 * whatever days have arrived.
 */
package com.aliyun.iot.ilop.demo.page.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.ble.util.Log;
import com.aliyun.iot.ilop.demo.page.ilopmain.BatteryChartActivity;
import com.aliyun.iot.ilop.demo.tgData.DeviceInfoBean;
import com.aliyun.iot.ilop.demo.tgData.Electric;
import com.aliyun.iot.ilop.demo.tgData.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tengen.master.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances play two roles: the one attached to the list, and short-lived per-row ones created in
 * getView only to hold one row's four readings; the per-row ones get an empty device list.
 */
public class DeviceListViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the caller's list by reference when one is given; rows index into it by position.
     */
    List<DeviceInfoBean> deviceInfoBeanLis;
    /**
     * Each row's readings go through an adapter instance of their own (see getView).
     * invertedThisMonth is the inverted reading from the start of the month to now.
     * positiveThisMonth is the positive reading over the same range. positiveLastMonth is the
     * positive reading from the start of last month to the start of this month. positiveThisYear
     * is the positive reading from the start of the year to now.
     */
    private Double invertedThisMonth;
    private Double positiveThisMonth;
    private Double positiveLastMonth;
    private Double positiveThisYear;
    private Double currentMonthElectro;
    private Double lastMonthElectro;
    private Double currentYearElectro;

    /**
     * Both collections are shared by all rows and cleared on each chart click. The map is keyed by
     * each day's local midnight; it is concurrent, as days may still arrive while the chart's copy
     * is taken.
     */
    private List<Double> monthElectricList = new ArrayList<>();
    private Map<Date, Double> electricMap = new ConcurrentHashMap<>();
    private Handler mHandler = new Handler();

    /**
     * A null list becomes an empty one, so getCount returns 0 instead of failing; the per-row
     * instances made in getView always take this path.
     */
    public DeviceListViewAdapter(Context context, List<DeviceInfoBean> deviceInfoBeanLis) {
        this.context = context;
        this.deviceInfoBeanLis = deviceInfoBeanLis;
        if (this.deviceInfoBeanLis == null) {
            this.deviceInfoBeanLis = new ArrayList<DeviceInfoBean>();
        }
    }

    public int getCount() {
        return deviceInfoBeanLis.size();
    }

    public Object getItem(int position) {
        return deviceInfoBeanLis.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Every row reports itself disabled, so the list ignores taps and selection on whole rows; the
     * chart icon's own listener is the only touch handling in this adapter.
     */
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * A new row is inflated and its views cached in a ViewHolder tag, while a recycled row reuses
     * the tagged holder. Each bind starts a fresh set of requests for the row, so scrolling back
     * to a row asks the server again.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_device_battery, null);
            viewHolder.device_name_button = convertView.findViewById(R.id.device_name_button);
            viewHolder.current_month = convertView.findViewById(R.id.current_month);
            viewHolder.last_month = convertView.findViewById(R.id.last_month);
            viewHolder.current_year = convertView.findViewById(R.id.current_year);
            viewHolder.battery_chart_image = convertView.findViewById(R.id.battery_chart_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final DeviceInfoBean deviceInfoBean = deviceInfoBeanLis.get(position);
        viewHolder.device_name_button.setText(deviceInfoBean.getDeviceName());
        viewHolder.device_name_button.setSelected(true);
        // A recycled row drops the figures of the device it showed before until this one's arrive.
        viewHolder.deviceInfoBean = deviceInfoBean;
        viewHolder.current_month.setText("- -");
        viewHolder.last_month.setText("- -");
        viewHolder.current_year.setText("- -");

        // A fresh instance per row keeps each row's four readings apart while the chains interleave.
        new DeviceListViewAdapter(context, null).initBatteryData(deviceInfoBean, viewHolder);

        final ViewHolder finalViewHolder = viewHolder;
        // The listener captures this row's device and holder and starts the 30 daily requests
        // before the dialog appears, so answers can arrive while the dialog shows.
        viewHolder.battery_chart_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAllBatteryOfMonth(deviceInfoBean, finalViewHolder);
                final ProgressDialog dialog = ProgressDialog.show(context, "", "正在加载 ...");
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // This five-second pause is the only wait for the daily chains; days
                            // answered later are left out of the copy handed to the chart.
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(context, BatteryChartActivity.class);

                        // If no day has answered within the wait, the dialog closes and no screen
                        // opens.
                        if (electricMap.size() > 0) {
                            Log.e("DeviceListAdapter", "electricMap" + String.valueOf(electricMap));
                            // The HashMap copy means later arrivals into electricMap don't change
                            // what the chart receives, and its type lets putExtra take its
                            // Serializable form.
                            intent.putExtra("electricData", new HashMap<>(electricMap));
                            context.startActivity(intent);
                        }
                    }
                });
                t.start();
            }
        });
        return convertView;
    }

    /**
     * Sends one chain per day for today and the 29 days before: first the positive reading for
     * that calendar day, then, only if that has items, the inverted reading for the same day. The
     * difference, inverted minus positive, goes into both shared collections. Example: positive
     * 100.5 and inverted 103.0 store 2.5 for that day. Errors and empty answers leave the day out,
     * so the map ends with between 0 and 30 entries.
     */
    private void getAllBatteryOfMonth( DeviceInfoBean deviceInfoBean, DeviceListViewAdapter.ViewHolder viewHolder) {
        // Clearing first drops the days gathered for the previously clicked device.
        electricMap.clear();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        monthElectricList.clear();
        // 最近30天，按天统计
        for (int i=0; i<30; i++) {
            // A fresh Calendar per pass counts back from now: i = 0 is today, i = 29 is 29 days
            // ago, and adding to DAY_OF_MONTH crosses month and year borders.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, -i);

            Date start = null;
            try {
                // Formatting to yyyy/MM/dd and reparsing with a fixed time of day gives that day's
                // local 00:00:00 here and 23:59:59 below.
                start = dateTimeFormat.parse(dateFormat.format(calendar.getTime()) + " 00:00:00");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Date end = null;
            try {
                end = dateTimeFormat.parse(dateFormat.format(calendar.getTime()) + " 23:59:59");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Effectively final copies, so the nested listener can capture the day's range.
            Date finalStart = start;
            Date finalEnd = end;

            // The loop doesn't wait for answers; each day's chain completes on its own, in any
            // order.
            WebAPI.getDevicePositiveVoltameter(start, end, deviceInfoBean.getIotId(), new Response.Listener<Object>() {
                @Override
                public void onResponse(Object response) {
                    Double startData = 0.0;
                    JSONObject jsonObject = (JSONObject) response;
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = jsonObject.getJSONArray("items");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A day without items (no readings) leaves no entry; only the first item's
                    // data is used.
                    if (jsonArray == null || jsonArray.length() == 0) {
                        return;
                    }
                    List<Electric> electrics = JSON.parseArray(jsonArray.toString(), Electric.class);
                    Electric electric = electrics.get(0);
                    startData = electric.data;

                    Double finalStartData = startData;

                    WebAPI.getDeviceInvertedVoltameter(finalStart, finalEnd, deviceInfoBean.getIotId(), new Response.Listener<Object>() {
                        @Override
                        public void onResponse(Object response) {
                            JSONObject jsonObject = (JSONObject) response;
                            JSONArray jsonArray = null;
                            Double endData = 0.0;
                            try {
                                jsonArray = jsonObject.getJSONArray("items");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // An inverted answer without items drops the day as well, even though
                            // its positive reading arrived.
                            if (jsonArray == null || jsonArray.length() == 0) {
                                return;
                            }
                            List<Electric> electrics = JSON.parseArray(jsonArray.toString(), Electric.class);
                            Electric electric = electrics.get(0);
                            endData = electric.data;
                            Log.e("DeviceListView", "endData: " + endData);
                            Double differ = endData - finalStartData;
                            // The list gets values in arrival order, not day order; only the map
                            // keeps each value tied to its day.
                            monthElectricList.add(differ);
                            electricMap.put(finalStart,differ);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }

    }


    /**
     * The four requests are chained, so each is sent only after the previous one answers, and the
     * UI update runs only after the fourth. Any network error stops the chain and the row keeps
     * the dashes getView set. An unparseable response, or one without items, sets that reading to
     * 0.0 and the chain continues.
     */
    private void initBatteryData(DeviceInfoBean deviceInfoBean, DeviceListViewAdapter.ViewHolder viewHolder) {
        // All four ranges are built from this single now, so the ranges that run to the present
        // share one end point.
        Date now = new Date();
        android.util.Log.e("Now", String.valueOf(now));
        android.util.Log.e("Now", String.valueOf(now.getTime()));

        // The 1st of the current month at 00:00:00 local time; it starts this month's range and
        // ends last month's.
        Date startOfMonth = new Date();
        startOfMonth.setDate(1);
        startOfMonth.setHours(0);
        startOfMonth.setMinutes(0);
        startOfMonth.setSeconds(0);
        android.util.Log.e("startOfMonth=", String.valueOf(startOfMonth));
        android.util.Log.e("startOfMonth=", String.valueOf(startOfMonth.getTime()));

        Date startOfLastMonth = new Date();
        // Date normalises out-of-range months, so month -1 in January becomes December of the
        // previous year. The day goes to the 1st first, so the 31st cannot roll into this month.
        startOfLastMonth.setDate(1);
        startOfLastMonth.setMonth(startOfLastMonth.getMonth() - 1);
        startOfLastMonth.setHours(0);
        startOfLastMonth.setMinutes(0);
        startOfLastMonth.setSeconds(0);
        android.util.Log.e("startOfLastMonth=", String.valueOf(startOfLastMonth));

        Date startOfYear = new Date();
        // The month goes to January before the day goes to 1, and January has 31 days, so any
        // current day fits: March 30 becomes January 30 and then January 1.
        startOfYear.setMonth(0);
        startOfYear.setDate(1);
        startOfYear.setHours(0);
        startOfYear.setMinutes(0);
        startOfYear.setSeconds(0);
        android.util.Log.e("startOfYear=", String.valueOf(startOfYear));

        // Without an IoT id, no request is sent and the row's figures stay unchanged.
        if (deviceInfoBean.getIotId() == null) {
            return;
        }
        // 依次请求四个读数，最后一个返回后在主线程刷新界面
        WebAPI.getDeviceInvertedVoltameter(startOfMonth, now, deviceInfoBean.getIotId(), new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                //当月抄表记录（逆变器）
                try {
                    android.util.Log.e("response=", response.toString());

                    // The response is turned into text and reparsed with fastjson. A missing items
                    // key makes get return null so toString throws, and an empty array makes
                    // get(0) throw; both land in the catch.
                    com.alibaba.fastjson.JSONArray jsonArray = JSON.parseArray(JSON.parseObject(response.toString()).get("items").toString());
                    List<Electric> electrics = JSON.parseArray(jsonArray.toString(), Electric.class);
                    Electric electric = electrics.get(0);
                    invertedThisMonth = electric.data;
                } catch (Exception e) {
                    android.util.Log.e("error", e.getLocalizedMessage());
                    invertedThisMonth = 0.0;
                }

                WebAPI.getDevicePositiveVoltameter(startOfMonth, now, deviceInfoBean.getIotId(), new Response.Listener<Object>() {
                    @Override
                    public void onResponse(Object response) {
                        //本月抄表记录
                        try {
                            android.util.Log.e("response=", response.toString());

                            com.alibaba.fastjson.JSONArray jsonArray = JSON.parseArray(JSON.parseObject(response.toString()).get("items").toString());
                            List<Electric> electrics = JSON.parseArray(jsonArray.toString(), Electric.class);
                            Electric electric = electrics.get(0);
                            positiveThisMonth = electric.data;
                        } catch (Exception e) {
                            android.util.Log.e("error", e.getLocalizedMessage());
                            positiveThisMonth = 0.0;
                        }

                        //上月抄表记录
                        WebAPI.getDevicePositiveVoltameter(startOfLastMonth, startOfMonth, deviceInfoBean.getIotId(), new Response.Listener<Object>() {
                            @Override
                            public void onResponse(Object response) {
                                try {
                                    android.util.Log.e("response=", response.toString());

                                    com.alibaba.fastjson.JSONArray jsonArray = JSON.parseArray(JSON.parseObject(response.toString()).get("items").toString());
                                    List<Electric> electrics = JSON.parseArray(jsonArray.toString(), Electric.class);
                                    Electric electric = electrics.get(0);
                                    positiveLastMonth = electric.data;
                                } catch (Exception e) {
                                    android.util.Log.e("error", e.getLocalizedMessage());
                                    positiveLastMonth = 0.0;
                                }

                                //今年抄表记录
                                WebAPI.getDevicePositiveVoltameter(startOfYear, now, deviceInfoBean.getIotId(), new Response.Listener<Object>() {
                                    @Override
                                    public void onResponse(Object response) {
                                        try {
                                            android.util.Log.e("response=", response.toString());
                                            com.alibaba.fastjson.JSONArray jsonArray = JSON.parseArray(JSON.parseObject(response.toString()).get("items").toString());
                                            List<Electric> electrics = JSON.parseArray(jsonArray.toString(), Electric.class);
                                            Electric electric = electrics.get(0);
                                            positiveThisYear = electric.data;
                                        } catch (Exception e) {
                                            android.util.Log.e("error", e.getLocalizedMessage());
                                            positiveThisYear = 0.0;
                                        }
                                        // By this point all four fields hold a value, because each
                                        // step sets its field in both the try and the catch, so
                                        // the unboxing below never meets null.
                                        ThreadTools.runOnUiThread(new Runnable() {
                                            @SuppressLint("DefaultLocale")
                                            @Override
                                            public void run() {
                                                // Skipped when the row has since been rebound to another device.
                                                if (viewHolder.deviceInfoBean != deviceInfoBean) {
                                                    return;
                                                }
                                                Log.e("power", String.valueOf(invertedThisMonth) + "  " + String.valueOf(positiveThisMonth) + "  " + String.valueOf(positiveLastMonth) + "  " + String.valueOf(positiveThisYear));
                                                // Negative differences show as "0", otherwise two
                                                // decimals. Example: invertedThisMonth 135.25 and
                                                // positiveThisMonth 120.0 give "15.25". The format
                                                // uses the device's default locale, so the decimal
                                                // separator may be a comma.
                                                if (invertedThisMonth - positiveThisMonth < 0) {
                                                    viewHolder.current_month.setText("0");
                                                } else {
                                                    viewHolder.current_month.setText(String.format("%.2f", (invertedThisMonth - positiveThisMonth)));
                                                }
                                                // Example: positiveThisMonth 120.0 and
                                                // positiveLastMonth 95.5 give "24.50".
                                                if (positiveThisMonth - positiveLastMonth < 0) {
                                                    viewHolder.last_month.setText("0");
                                                } else {
                                                    viewHolder.last_month.setText(String.format("%.2f", (positiveThisMonth - positiveLastMonth)));
                                                }
                                                // The year figure subtracts positiveThisYear from
                                                // invertedThisMonth; for example, 135.25 and 100.0
                                                // give "35.25".
                                                if (invertedThisMonth - positiveThisYear < 0) {
                                                    viewHolder.current_year.setText("0");
                                                } else {
                                                    viewHolder.current_year.setText(String.format("%.2f", (invertedThisMonth - positiveThisYear)));
                                                }
                                            }
                                        });
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // String.valueOf turns a null error message into the text
                                        // null rather than failing.
                                        android.util.Log.e("error=", String.valueOf(error.getMessage()));
                                    }
                                });
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                android.util.Log.e("error=", String.valueOf(error.getMessage()));
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        android.util.Log.e("error=", String.valueOf(error.getMessage()));
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                android.util.Log.e("error=", String.valueOf(error.getMessage()));
            }
        });
    }

    /**
     * Only delegates to BaseAdapter; the list then rebinds its visible rows, which reruns getView
     * and its requests.
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * deviceInfoBean records which device the row currently shows; the reading callback compares
     * against it by identity before writing any figure.
     */
    private class ViewHolder {
        DeviceInfoBean deviceInfoBean;
        TextView device_name_button;
        TextView current_month;
        TextView last_month;
        TextView current_year;
        ImageView battery_chart_image;
    }
}
