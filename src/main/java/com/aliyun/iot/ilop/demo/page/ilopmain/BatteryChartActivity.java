/*
 * Plots one value per day for the 31 days ending today, from a Date-to-Double map passed in the
 * intent under "electricData". initData must run before initView: it fills the entry list and the
 * x-axis labels that initView wraps into LineData. Days missing from the map are plotted as 0. The
 * chart is read-only, with touch turned off.
 */
package com.aliyun.iot.ilop.demo.page.ilopmain;

import android.app.Activity;
import android.os.Bundle;

import com.aliyun.iot.ble.util.Log;
import com.aliyun.iot.ilop.demo.utils.DateSting;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.tengen.master.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BatteryChartActivity extends Activity {
    private LineChart battery_month_lineChart;
    private ArrayList<Entry> batteryMonthDatas = new ArrayList<>();
    private ArrayList<String> weekList = new ArrayList<>();
    /**
     * The initial empty map is replaced in initData by the intent extra, which is null if the
     * extra is absent.
     */
    private Map<Date, Double> electricMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_chart);
        initData();
        initView();
    }

    private void initData() {
        // The cast needs the extra to be a HashMap. Keys are matched with Date.equals, so a stored
        // date must be exactly local midnight, to the millisecond, to be found.
        electricMap = (HashMap<Date, Double>) getIntent().getSerializableExtra("electricData");
        batteryMonthDatas.clear();
        weekList.clear();
        Log.e("BatteryChartActivity", "===============initData=============");
        SimpleDateFormat formater = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        int p = 0;
        // i counts down from 30 to 0, so days run from 30 days ago to today, while p runs 0 to 30
        // as the x index. For example, i=30 gives p=0, the leftmost point, and i=0 gives p=30,
        // today.
        for (int i = 30; i >= 0; i--) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -i);
            Date start = null;
            try {
                // Formatting to a date and parsing it back with " 00:00:00" drops the time of day,
                // giving local midnight. If parsing fails, start stays null, the HashMap lookup
                // returns null, and that day plots as 0.
                start = dateTimeFormat.parse(formater.format(calendar.getTime()) + " 00:00:00");//把String转化为date类型
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Entries and labels are added in the same branch, so their indexes stay aligned. With
            // a null map both lists stay empty and the chart has no data, though p still advances.
            if (electricMap != null) {
                Double value = electricMap.get(start);
                if (value == null) {
                    value = (double) 0;
                }
                // This LineChart API takes the y value first and the x index second.
                batteryMonthDatas.add(new Entry(value.floatValue(), p));
                weekList.add(DateSting.getDayString(start));
            }
            p++;
        }
    }

    private void initView() {
        Log.e("BatteryChartActivity", "===============initView=============");
        battery_month_lineChart = (LineChart) findViewById(R.id.battery_month_lineChart);
        initChart(battery_month_lineChart, true);
        LineDataSet dataSet = new LineDataSet(batteryMonthDatas, "");
        dataSet.setLineWidth(2.5f);
        dataSet.setCircleRadius(3.5f);
        dataSet.setCircleColor(0xff47C1DF);
        dataSet.setCircleColorHole(0xff47C1DF);
        dataSet.setDrawValues(false);
        ArrayList<ILineDataSet> sets = new ArrayList<>();
        sets.add(dataSet);

        // The label list supplies the x-axis text by index, so weekList.get(p) labels entry p.
        LineData lineData = new LineData(weekList, sets);
        battery_month_lineChart.setData(lineData);
        battery_month_lineChart.animateY(500);
        Log.e("BatteryChartActivity", "===============initView=============end=============");
    }

    /**
     * The only caller passes true, which shows the left axis with 10 labels starting at 0. The
     * false branch configures the axis but then hides it. The right axis and the legend are always
     * hidden.
     */
    private void initChart(LineChart my_chart_lin, boolean leftOff) {
        my_chart_lin.setDescription("");
        my_chart_lin.setDrawGridBackground(false);
        my_chart_lin.setTouchEnabled(false);

        XAxis xAxis = my_chart_lin.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Skips two labels between each one drawn, so only labels 0, 3, 6 and so on appear among
        // the 31 days.
        xAxis.setLabelsToSkip(2);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(0xffaaaaaa);

        YAxis leftAxis = my_chart_lin.getAxisLeft();
        if (!leftOff) {
            leftAxis.setSpaceTop(10f);
            leftAxis.setLabelCount(6, true);
            leftAxis.setAxisMinValue(0);
            leftAxis.setEnabled(false);
        } else {
            leftAxis.setEnabled(true);
            leftAxis.setLabelCount(10, true);
            leftAxis.setAxisMinValue(0f);
            leftAxis.setDrawGridLines(false);
            leftAxis.setSpaceTop(10f);
            leftAxis.setTextColor(0xffaaaaaa);

        }
        YAxis rightAxis = my_chart_lin.getAxisRight();
        rightAxis.setEnabled(false);
        my_chart_lin.getLegend().setEnabled(false);
    }
}
