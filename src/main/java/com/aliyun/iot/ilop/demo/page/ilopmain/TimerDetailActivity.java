/*
 * Lets the user create or edit one timer that switches a group of selected lines to the "合" or "分"
 * state, either once at a set date and time or on chosen weekdays at a set time. onCreate reads
 * the edit flag and an optional Scene from the Intent, binds the views, and then fills the form
 * from the Scene or from the current time. Line choice happens in DeviceListActivity and comes
 * back through onActivityResult into selectedDevices, which holds device names. save() checks the
 * input and builds a Quartz cron condition plus one setProperty action per line. It sends them
 * through WebAPI.createScene or updateScene and closes the screen with result 1 on success.
 */
package com.aliyun.iot.ilop.demo.page.ilopmain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aliyun.iot.ilop.demo.tgData.DeviceInfoBean;
import com.aliyun.iot.ilop.demo.tgData.Scene;
import com.aliyun.iot.ilop.demo.tgData.WebAPI;
import com.aliyun.iot.ilop.demo.utils.ActionSheetDialog;
import com.aliyun.iot.ilop.demo.utils.DataString;
import com.aliyun.iot.ilop.demo.utils.FloatWindowHelper;
import com.aliyun.iot.ilop.demo.utils.TengenUtils;
import com.aliyun.iot.ilop.demo.utils.ToastUtils;
import com.aliyun.iot.ilop.demo.utils.settingPopupTimeUtils.DatePicker;
import com.aliyun.iot.ilop.demo.utils.settingPopupTimeUtils.DateUtils;
import com.aliyun.iot.ilop.demo.utils.settingPopupTimeUtils.TimePicker;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tengen.master.R;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the form state in its views plus three fields (selectedDevices, timerType, scene); save()
 * reads all of them back from the views, so any text written into a view must keep the formats
 * save() parses.
 */
public class TimerDetailActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private CheckBox weekly_sun_check, weekly_mon_check, weekly_tue_check, weekly_wed_check, weekly_thu_check, weekly_fri_check, weekly_sat_check;
    private LinearLayout weekly_sun_layout, weekly_mon_layout, weekly_tue_layout, weekly_wed_layout, weekly_thu_layout, weekly_fri_layout, weekly_sat_layout;
    private LinearLayout timer_circle_weekday;

    private EditText  text_time_name;
    private ImageButton top_back;
    private TextView   function_title_text;
    private TextView top_right_text;
    private TextView   timer_single_type;
    private TextView   timer_circle_type;
    private RelativeLayout  timer_programs;
    private RelativeLayout timer_status_relative;
    private RelativeLayout timer_time_relative;
    private RelativeLayout timer_date_relative;
    private TextView timer_device_text;
    private TextView timer_details_status_text;
    private TextView timer_date_text;
    private TextView timer_time_text;
    private Context context;
    /**
     * Request code passed to startActivityForResult for the line picker and matched again in
     * onActivityResult.
     */
    public final int TIMER_DEVICE = 1;
    /**
     * Device names as shown to the user, not iotIds; save() maps each name to its iotId through
     * DeviceInfoBean.
     */
    private List<String> selectedDevices = new ArrayList<>();
    /**
     * SINGLE fires once at the date in timer_date_text; CIRCLE repeats on the checked weekdays and
     * ignores the date row.
     */
    public enum TimerType{
        SINGLE, CIRCLE

    }
    /**
     * Starts as SINGLE; the tab handlers and initEditData change it, and save() branches on it.
     */
    private TimerType timerType = TimerType.SINGLE;
    /**
     * Only set when another screen passes a "Scene" extra; edit mode dereferences it, so isEdit
     * true without a Scene fails in initEditData.
     */
    private Scene scene;
    private boolean isEdit=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_detail);
        context=this;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            FloatWindowHelper.setStatusBarUpper(TimerDetailActivity.this, R.color.main_color);
        }

        // Edit mode is chosen by the caller; without the extra the screen creates a new timer.
        isEdit = getIntent().getBooleanExtra("isEdit",false);
        scene = (Scene) getIntent().getSerializableExtra("Scene");
        // Views must be bound before the listeners and the initial data that use them, so this
        // order is required.
        initView();
        initListener();
        if(isEdit){
            function_title_text.setText("修改定时");
            initEditData();
        } else {
            function_title_text.setText("添加定时");
            initDate();

        }
    }

    /**
     * Rebuilds the form from the fields save() wrote: description is the lines' iotIds, each
     * followed by a space, then one status character; iconColor is either the single-run label or
     * the weekday digits; icon is the time text.
     */
    private void initEditData() {

        text_time_name.setText(scene.name);
        String desc = scene.description;
        // Drops the trailing status character. Example: "idA idB 合" becomes "idA idB ", and
        // split(" ") drops the trailing empty piece, giving ["idA", "idB"].
        String selectDevice = desc.substring(0,desc.length()-1);
        String[] iotIds = selectDevice.split(" ");
        if(iotIds.length>0){
            for(int i = 0; i < iotIds.length;i++){
                // Converts each stored iotId back to a device name, because selectedDevices and
                // the line picker work with names.
                selectedDevices.add(DeviceInfoBean.getDeviceNameByIotid(iotIds[i]));
            }
        } else {
            selectedDevices.addAll(Collections.singleton(selectDevice));
        }

        initSelectedDeviceText();

        // The last character is the "合" or "分" status that save() appended after the ids.
        String switchType = desc.substring(desc.length()-1,desc.length());
        timer_details_status_text.setText(switchType);

        String timer_type = scene.iconColor;
        Date start_on=new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Fills the date row with today first, so a repeating timer still has a parseable date if
        // the user later switches to the single tab.
        timer_date_text.setText(df.format(start_on));
        if(timer_type.equals("单次")){
            initTimerImplementType();
            showStartOnView();
            timerType = TimerType.SINGLE;
            timer_single_type.setBackgroundResource(R.drawable.timer_single_type_tab2);
            timer_single_type.setTextColor(Color.WHITE);
            // For a single timer icon holds "yyyy-MM-dd HH:mm", so the first piece is the date and
            // the second the time.
            String[] split = scene.icon.split(" ");
            timer_time_text.setText(split[1]);
            timer_date_text.setText(split[0]);

        }else{
            initTimerImplementType();
            showWeeklyView();
            timerType = TimerType.CIRCLE;
            timer_circle_type.setBackgroundResource(R.drawable.timer_circle_type_tab2);
            timer_circle_type.setTextColor(Color.WHITE);
            timer_time_text.setText(scene.icon);

            // Indexed 1 to 7 so each index matches the digit stored for that day; index 0 stays
            // unused.
            boolean[] weekly = new boolean[8];
            String weeklyStr = scene.iconColor;
            // Marks day i when its digit appears anywhere in the stored string. Example: "135"
            // checks Monday, Wednesday and Friday. 1 is Monday and 7 is Sunday, as in the
            // weeklyList that save() builds.
            for (int i = 1; i < 8; i++){
                for(int k = 0; k < weeklyStr.length(); k++){
                    String day = String.valueOf(weeklyStr.charAt(k));
                    if(day.equals(String.valueOf(i))){
                        weekly[i] = true;
                    }
                }
            }
            // Overwrites the all-checked defaults set in initView with the stored days.
            weekly_mon_check.setChecked(weekly[1]);
            weekly_tue_check.setChecked(weekly[2]);
            weekly_wed_check.setChecked(weekly[3]);
            weekly_thu_check.setChecked(weekly[4]);
            weekly_fri_check.setChecked(weekly[5]);
            weekly_sat_check.setChecked(weekly[6]);
            weekly_sun_check.setChecked(weekly[7]);
        }

    }

    /**
     * Defaults for a new timer: the current time as zero-padded "HH:mm", today as "yyyy-MM-dd",
     * and the "合" status.
     */
    private void initDate() {
        Date start_time=new Date(System.currentTimeMillis());
        String str_start_time = String.valueOf(start_time.getHours());
        // Pads single digits so the text always has two-digit parts. Example: 9:05 gives "09:05",
        // which the time picker and save() split on ":".
        if(str_start_time.length() == 1) str_start_time = "0"+str_start_time;
        String start_min = String.valueOf(start_time.getMinutes());
        if(start_min.length() == 1) start_min = "0" + start_min;
        timer_time_text.setText(str_start_time+":"+start_min);

        Date start_on=new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        timer_date_text.setText(df.format(start_on));
        timer_details_status_text.setText("合");
    }

    private void initView() {
        top_back = (ImageButton) findViewById(R.id.top_back);
        top_right_text = (TextView) findViewById(R.id.top_right_text);
        text_time_name = (EditText) findViewById(R.id.text_time_name);
        // On the keyboard's Next action the keyboard is hidden; returning false leaves the default
        // handling of the action in place.
        text_time_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId==EditorInfo.IME_ACTION_NEXT){
                    InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });
        function_title_text = (TextView) findViewById(R.id.function_title_text);
        timer_device_text = (TextView) findViewById(R.id.timer_device_text);
        timer_status_relative = (RelativeLayout) findViewById(R.id.timer_status_relative);
        timer_time_relative = (RelativeLayout) findViewById(R.id.timer_time_relative);
        timer_date_relative = (RelativeLayout) findViewById(R.id.timer_date_relative);
        timer_programs = (RelativeLayout) findViewById(R.id.timer_programs);
        timer_circle_weekday = (LinearLayout) findViewById(R.id.timer_circle_weekday);
        weekly_sun_layout = (LinearLayout) findViewById(R.id.weekly_sun_layout);
        weekly_mon_layout = (LinearLayout) findViewById(R.id.weekly_mon_layout);
        weekly_tue_layout = (LinearLayout) findViewById(R.id.weekly_tue_layout);
        weekly_wed_layout = (LinearLayout) findViewById(R.id.weekly_wed_layout);
        weekly_thu_layout = (LinearLayout) findViewById(R.id.weekly_thu_layout);
        weekly_fri_layout = (LinearLayout) findViewById(R.id.weekly_fri_layout);
        weekly_sat_layout = (LinearLayout) findViewById(R.id.weekly_sat_layout);
        timer_single_type = (TextView) findViewById(R.id.timer_single_type);
        timer_circle_type = (TextView) findViewById(R.id.timer_circle_type);
        // All seven weekdays start checked, so a new repeating timer defaults to every day.
        weekly_sun_check = (CheckBox) findViewById(R.id.weekly_sun_check);
        weekly_sun_check.setChecked(true);
        weekly_mon_check = (CheckBox) findViewById(R.id.weekly_mon_check);
        weekly_mon_check.setChecked(true);
        weekly_tue_check = (CheckBox) findViewById(R.id.weekly_tue_check);
        weekly_tue_check.setChecked(true);
        weekly_wed_check = (CheckBox) findViewById(R.id.weekly_wed_check);
        weekly_wed_check.setChecked(true);
        weekly_thu_check = (CheckBox) findViewById(R.id.weekly_thu_check);
        weekly_thu_check.setChecked(true);
        weekly_fri_check = (CheckBox) findViewById(R.id.weekly_fri_check);
        weekly_fri_check.setChecked(true);
        weekly_sat_check = (CheckBox) findViewById(R.id.weekly_sat_check);
        weekly_sat_check.setChecked(true);
        timer_time_text = (TextView) findViewById(R.id.timer_time_text);
        timer_date_text = (TextView) findViewById(R.id.timer_date_text);
        timer_details_status_text = (TextView) findViewById(R.id.timer_details_status_text);
        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * One shared onClick handles every row, tab and weekday cell, told apart by view id.
     */
    private void initListener() {
        top_right_text.setOnClickListener(this);
        timer_programs.setOnClickListener(this);
        timer_status_relative.setOnClickListener(this);
        timer_time_relative.setOnClickListener(this);
        timer_date_relative.setOnClickListener(this);
        weekly_sun_layout.setOnClickListener(this);
        weekly_mon_layout.setOnClickListener(this);
        weekly_tue_layout.setOnClickListener(this);
        weekly_wed_layout.setOnClickListener(this);
        weekly_thu_layout.setOnClickListener(this);
        weekly_fri_layout.setOnClickListener(this);
        weekly_sat_layout.setOnClickListener(this);
        timer_single_type.setOnClickListener(this);
        timer_circle_type.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_right_text:
                // Returns early when TengenUtils.isFastClick() reports true, so a rapid second tap
                // does not call save() again and send a second request.
                if (TengenUtils.isFastClick()){
                    return;
                }
                save();
                break;
            case R.id.timer_programs:
                Intent intent = new Intent();
                // Passes the current names so the picker can show them as already selected; the
                // list goes in as a Serializable extra.
                intent.putExtra("selectDevices", (Serializable) selectedDevices);
                intent.setClass(this, DeviceListActivity.class);
                startActivityForResult(intent, TIMER_DEVICE);
                break;
            case R.id.timer_status_relative:
                ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this)
                        .builder()
                        .setTitle("选择状态")
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(false)
                        .addSheetItem("合", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) throws ParseException {
                                        timer_details_status_text.setText("合");
                                    }
                                })
                        .addSheetItem("分", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) throws ParseException {
                                        timer_details_status_text.setText("分");
                                    }
                                });
                actionSheetDialog.show();
                break;
            case R.id.timer_time_relative:
                // Relies on the time text being "HH:mm", as written by initDate, initEditData and
                // the picker callback.
                String[] split = timer_time_text.getText().toString().trim().split(":");
                TimePicker picker = new TimePicker(this, 0);
                picker.setTopLineVisible(false);
                picker.setSelectedItem(split[0], split[1]);
                picker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
                    @Override
                    public void onTimePicked(String hour, String minute) {
                        timer_time_text.setText(hour+":"+minute);
                    }
                });
                picker.show();
                break;
            case R.id.timer_date_relative:
                // Parses the date text as year-month-day; it always holds the "yyyy-MM-dd" form
                // written by this screen, or whatever the date picker callback writes.
                String[] dateParts = timer_date_text.getText().toString().trim().split("-");
                int aYear = Integer.parseInt(dateParts[0]);
                int aMonth = Integer.parseInt(dateParts[1]);
                int aDay = Integer.parseInt(dateParts[2]);
                DatePicker datePicker = new DatePicker(this);
                // The picker only offers years 2000 to 2050, so a stored date outside that range
                // cannot be shown as selected.
                datePicker.setRange(2000, 2050);
                datePicker.setSelectedItem(aYear, aMonth, aDay);
                datePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        timer_date_text.setText(year+"-"+month+"-"+day);
                    }
                });
                datePicker.show();
                break;
            case R.id.timer_single_type:
                // Resets both tabs and hides both optional rows before showing the row and
                // highlighting the tab for the chosen type; skipping the reset would leave the
                // other type's row visible.
                initTimerImplementType();
                showStartOnView();
                timerType = TimerType.SINGLE;
                timer_single_type.setBackgroundResource(R.drawable.timer_single_type_tab2);
                timer_single_type.setTextColor(Color.WHITE);
                break;
            case R.id.timer_circle_type:
                initTimerImplementType();
                showWeeklyView();
                timerType = TimerType.CIRCLE;
                timer_circle_type.setBackgroundResource(R.drawable.timer_circle_type_tab2);
                timer_circle_type.setTextColor(Color.WHITE);
                break;
            // Tapping anywhere in a weekday cell flips its checkbox, so the cell acts as one large
            // touch target.
            case R.id.weekly_sun_layout:
                weekly_sun_check.setChecked(!weekly_sun_check.isChecked());
                break;
            case R.id.weekly_mon_layout:
                weekly_mon_check.setChecked(!weekly_mon_check.isChecked());
                break;
            case R.id.weekly_tue_layout:
                weekly_tue_check.setChecked(!weekly_tue_check.isChecked());
                break;
            case R.id.weekly_wed_layout:
                weekly_wed_check.setChecked(!weekly_wed_check.isChecked());
                break;
            case R.id.weekly_thu_layout:
                weekly_thu_check.setChecked(!weekly_thu_check.isChecked());
                break;
            case R.id.weekly_fri_layout:
                weekly_fri_check.setChecked(!weekly_fri_check.isChecked());
                break;
            case R.id.weekly_sat_layout:
                weekly_sat_check.setChecked(!weekly_sat_check.isChecked());
                break;

        }
    }

    private void showStartOnView() {
        timer_date_relative.setVisibility(View.VISIBLE);
    }

    private void showWeeklyView() {
        timer_circle_weekday.setVisibility(View.VISIBLE);
    }

    /**
     * Puts both tabs into the unselected style and hides the date row and the weekday row; callers
     * then show and highlight the one for the chosen type.
     */
    private void initTimerImplementType() {
        timer_single_type.setBackgroundResource(R.drawable.timer_single_type_tab);
        timer_circle_type.setBackgroundResource(R.drawable.timer_circle_type_tab);
        timer_circle_type.setTextColor(getResources().getColor(R.color.main_color));
        timer_single_type.setTextColor(getResources().getColor(R.color.main_color));
        timer_circle_weekday.setVisibility(View.GONE);
        timer_date_relative.setVisibility(View.GONE);
    }


    /**
     * Checks run in order: at least one line, at most nine lines, a non-empty name, a weekday for
     * repeating timers, and a future time for single timers. Each failure shows a dialog and
     * returns before any request is sent.
     */
    private void save() {
        if(selectedDevices.size() == 0){
            new MaterialDialog.Builder(this)
                    .content("请选择线路")
                    .positiveText("确定")
                    .show();
            return ;
        }
        // Nine lines is the limit; each line becomes one action in the request.
        if(selectedDevices.size() > 9){
            new MaterialDialog.Builder(this)
                    .content("一个定时任务最多可同时选择九个线路")
                    .positiveText("确定")
                    .show();
            return ;
        }

        String name_text = text_time_name.getText().toString().trim();
        if(TextUtils.isEmpty(name_text)){
            new MaterialDialog.Builder(this)
                    .content("请输入名称")
                    .positiveText("确定")
                    .show();
            return ;
        }
        // 保存定时
        String iconColor = null;
        List<Map> caActions = new ArrayList<>();
        List<Map> caConditions = new ArrayList<>();
        if(timerType==TimerType.SINGLE){
            // 计算corn表达式
            String[] split = timer_time_text.getText().toString().trim().split(":");
            int hour = Integer.parseInt(split[0]);
            int minute = Integer.parseInt(split[1]);
            String itemYearMonth = timer_date_text.getText().toString().trim();
            String[] dateParts = itemYearMonth.split("-");
            int aYear = Integer.parseInt(dateParts[0]);
            int aMonth = Integer.parseInt(dateParts[1]);
            int aDay = Integer.parseInt(dateParts[2]);
            // Fields go seconds, minutes, hours, day of month, month, then "?", "*" and the year.
            // Example: 08:05 on day 3 of month 7 gives "0 5 8 3 7 ? * " followed by the year.
            String cron = "0 "+minute+" "+hour+" "+aDay+" "+aMonth+" ? * "+aYear;
            Map<String,Object> timerCondition = new HashMap<>();
            Map<String,Object> timerParams = new HashMap<>();
            timerParams.put("cron",cron);
            timerParams.put("cronType", "quartz_cron");
            timerCondition.put("uri", "condition/timer");
            timerCondition.put("params", timerParams);
            caConditions.add(timerCondition);
            // The single-run label is what initEditData later tests iconColor against to restore
            // the single tab.
            iconColor = "单次";
            Log.e("TimeDetail", "==============corn1===============" + cron);

        }else{
            // Ordered Monday first and Sunday last, so index i stands for day i+1 of Monday-based
            // numbering.
            boolean[] weekly = {weekly_mon_check.isChecked(), weekly_tue_check.isChecked(), weekly_wed_check.isChecked(), weekly_thu_check.isChecked(), weekly_fri_check.isChecked(), weekly_sat_check.isChecked(), weekly_sun_check.isChecked()};
            List<Integer> weeklyList = new ArrayList<>();
            // Quartz numbers the days from 1 for Sunday, so Monday is 2 and Sunday 1 in the cron.
            List<Integer> cronDays = new ArrayList<>();
            for (int i = 0; i < weekly.length; i++){
                if(weekly[i]) weeklyList.add(i+1);
                // Example: Monday (i=0) gives (1%7)+1 = 2 and Sunday (i=6) gives (7%7)+1 = 1, so
                // checking both gives weeklyList [1, 7] and cronDays [2, 1].
                if(weekly[i]) cronDays.add((i+1)%7+1);
            }
            String[] split = timer_time_text.getText().toString().trim().split(":");
            int hour = Integer.parseInt(split[0]);
            int minute = Integer.parseInt(split[1]);
            // The empty check runs after the lists are built, so no condition is added when no
            // weekday is checked.
            if(weeklyList.size()==0){
                new MaterialDialog.Builder(this)
                        .content("请选择周期!")
                        .positiveText("确定")
                        .show();
                return ;
            }
            // weeklyList numbers the days 1 for Monday through 7 for Sunday, in the order of the
            // weekly array above; the cron takes the Quartz numbers.
            String cron = "0 "+minute+" "+hour+" ? * "+ DataString.ListToString(cronDays);
            Map<String,Object> timerCondition = new HashMap<>();
            Map<String,Object> timerParams = new HashMap<>();
            timerParams.put("cron",cron);
            timerParams.put("cronType", "quartz_cron");
            timerCondition.put("uri", "condition/timer");
            timerCondition.put("params", timerParams);
            caConditions.add(timerCondition);
            // Stores the Monday-based digits in one string, which initEditData reads back one
            // character per day.
            iconColor = DataString.ListToStringWithoutDivision(weeklyList);
            Log.e("TimeDetail", "==============corn2===============" + cron);
        }

        int switchValue = 0;
        // "合" sends property value 1 and any other status, here "分", sends 0.
        if(timer_details_status_text.getText().toString().equals("合")){
            switchValue = 1;
        } else {
            switchValue = 0;
        }
        String description = "";
        // Each selected line becomes one setProperty action on CircuitBreakerReclosingState with
        // the same value. The same loop builds description as the iotIds, each followed by a
        // space.
        for(int i = 0; i < selectedDevices.size(); i++){
            Map<String,Object> action = new HashMap<>();
            Map<String,Object> actionParams = new HashMap<>();
            actionParams.put("iotId", DeviceInfoBean.getIotidByDeviceName(selectedDevices.get(i)));
            actionParams.put("propertyName", "CircuitBreakerReclosingState");
            actionParams.put("propertyValue", switchValue);
            action.put("uri", "action/device/setProperty");
            action.put("params", actionParams);
            caActions.add(action);
            description += DeviceInfoBean.getIotidByDeviceName(selectedDevices.get(i)) + " ";
        }
        // The status character goes last, which is the layout initEditData takes apart.
        description += timer_details_status_text.getText().toString();
        String date = timer_date_text.getText().toString();
        String time = null;
        if(timerType==TimerType.SINGLE){
            // For a single timer time combines date and time, "yyyy-MM-dd HH:mm"; for a repeating
            // timer it is only "HH:mm". These are the two shapes initEditData expects in
            // scene.icon.
            time = date + " " + timer_time_text.getText().toString();
            Date date1 = DateUtils.parseDate(time, "yyyy-MM-dd HH:mm");
            // Rejects a single timer set before the current moment. Example: choosing 08:00 today
            // at 09:00 shows the dialog and sends nothing.
            if (date1.before(new Date())) {
                new MaterialDialog.Builder(this)
                        .content("请您选择正确的定时时间！")
                        .positiveText("确定")
                        .show();
                return;
            }
        }else {
            time = timer_time_text.getText().toString();
        }

        if(isEdit){
            // Updates the existing scene by its id. On success, result 1 with an empty Intent
            // tells the caller to refresh, and the screen closes.
            WebAPI.updateScene(scene.id, name_text, description, time, iconColor, caActions, caConditions, new Response.Listener<Object>() {
                @Override
                public void onResponse(Object response) {
                    Intent intent = new Intent();
                    TimerDetailActivity.this.setResult(1,intent);
                    TimerDetailActivity.this.finish();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure, only a toast is shown and the screen stays open, so the user can
                    // retry with the same input. The cloud answers on a thread without a Looper.
                    runOnUiThread(() -> ToastUtils.Show(TimerDetailActivity.this.context, error.getLocalizedMessage()));
                }
            });
        } else {
            // Same request shape as the update, but creates a new scene, with the same success and
            // failure handling.
            WebAPI.createScene(name_text, description, time, iconColor, caActions, caConditions, new Response.Listener<Object>() {
                @Override
                public void onResponse(Object response) {
                    Intent intent = new Intent();
                    TimerDetailActivity.this.setResult(1,intent);
                    TimerDetailActivity.this.finish();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    runOnUiThread(() -> ToastUtils.Show(TimerDetailActivity.this.context, error.getLocalizedMessage()));
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent, as when the picker is left without returning data, keeps the current
        // selection unchanged.
        if (data == null) {
            return;
        }
        if (requestCode == TIMER_DEVICE) {
            selectedDevices.clear();
            // Replaces the list with the picker's "requestData" list, so the result is the full
            // new selection, not an addition to the old one.
            selectedDevices = (List<String>) data.getSerializableExtra("requestData");
            initSelectedDeviceText();
        }
    }

    /**
     * Shows the selection compactly: the count for three or more lines, both names joined by ", "
     * for two, the name for one, and empty text for none.
     */
    private void initSelectedDeviceText() {

        if(selectedDevices.size()>=3){
            timer_device_text.setText(selectedDevices.size()+" 个");
        }
        if(selectedDevices.size()==2){
            String firstDevice = selectedDevices.get(0);
            String secondDevice = selectedDevices.get(1);
            timer_device_text.setText(firstDevice + ", " + secondDevice);
        }
        if(selectedDevices.size()==1){
            String firstDevice = selectedDevices.get(0);
            timer_device_text.setText(firstDevice);
        }
        if(selectedDevices.size() == 0){
            timer_device_text.setText("");
        }
    }
}
