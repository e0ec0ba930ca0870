/*
 * Drives a device-control screen with four function tabs: one-key switching of chosen circuits,
 * timer scenes, scheduled or manual leakage self-check, and a battery list. onCreateView binds the
 * views, registers click handlers, restores the self-check schedule from Cache and opens the
 * one-key tab. Each tab click hides every indicator and panel, records the tab in
 * selectedFunctionType and shows one panel; save() branches on that value when the top-right text
 * is tapped. The static lists clickDeviceIds and selectedScene hold grid selections and are handed
 * to the adapters. WebAPI requests report through Volley listeners that post their UI work to
 * mHandler.
 */
package com.aliyun.iot.ilop.demo.page.ilopmain;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aliyun.iot.ilop.demo.page.adapter.DeviceGridViewAdapter;
import com.aliyun.iot.ilop.demo.page.adapter.DeviceListViewAdapter;
import com.aliyun.iot.ilop.demo.page.adapter.SceneGridViewAdapter;
import com.aliyun.iot.ilop.demo.page.fragment.MonitorFragment;
import com.aliyun.iot.ilop.demo.tgData.Cache;
import com.aliyun.iot.ilop.demo.tgData.DeviceInfoBean;
import com.aliyun.iot.ilop.demo.tgData.DeviceMessage;
import com.aliyun.iot.ilop.demo.tgData.Scene;
import com.aliyun.iot.ilop.demo.tgData.WebAPI;
import com.aliyun.iot.ilop.demo.utils.ActionSheetDialog;
import com.aliyun.iot.ilop.demo.utils.CustomAlertDialog;
import com.aliyun.iot.ilop.demo.utils.FloatWindowHelper;
import com.aliyun.iot.ilop.demo.utils.ToastUtils;
import com.aliyun.iot.ilop.demo.utils.settingPopupTimeUtils.TimePicker;
import com.aliyun.iot.ilop.demo.utils.settingPopupTimeUtils.WheelView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tengen.master.R;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every control registered in initListener routes to onClick by view id. The two grids get their
 * own item listeners each time their tab is shown.
 */
public class FunctionTabFragment extends Fragment implements View.OnClickListener {

    /**
     * Used as the log tag only in clickOpenSwitch; the other log calls use the literal
     * "FunctionTab".
     */
    private String tag = "FunctionTabFragment2";
    /**
     * Taken from the container in onCreateView, so it is null before that runs; adapters, dialogs,
     * intents and toasts all use it.
     */
    private Context context;
    /**
     * Built when the fragment object is constructed; every network callback posts its view changes
     * through this handler.
     */
    private Handler mHandler = new Handler();
    private TextView function_title_text;

    // 顶部控件
    private TextView top_right_text;
    /**
     * Its visibility is the timer grid's mode flag: GONE means a tap opens the timer editor,
     * VISIBLE means taps toggle delete selection. Its text then picks the delete action, "全部删除"
     * for all scenes and "删除(n)" for the selected ones.
     */
    private TextView top_delete_text;
    /**
     * Shown only in the timer tab outside delete mode; tapping it enters delete mode.
     */
    private ImageButton top_right_image;

    // 选择图片
    private ImageView one_key_selected_img;
    private ImageView click_selected_img;
    private ImageView timer_selected_img;
    private ImageView check_selected_img;
    private ImageView battery_selected_img;
    private ImageView monitoring_selected_img;
    /**
     * Tapping it starts a manual leakage check; the image switches to the closed drawable while
     * the request runs and back to the open one on success or error.
     */
    private ImageView manual_switch;

    // 图片
    private ImageView one_key_image;
    private ImageView click_image;
    @Nullable
    private ImageView timer_image;
    private ImageView check_image;
    private ImageView battery_image;

    // 中间内容控件
    private GridView click_device_items;
    private GridView timer_items;
    private ListView battery_device_items;
    private LinearLayout linear_check_time;
    private LinearLayout timer_linear;
    private LinearLayout click_timer_battery_linear;
    private LinearLayout battery_linear;

    /**
     * 定时器
     */
    private DeviceGridViewAdapter deviceGridViewAdapter;
    private DeviceListViewAdapter deviceListViewAdapter;
    private SceneGridViewAdapter sceneGridViewAdapter;
    private List<DeviceMessage> deviceMessages;
    /**
     * Reloaded from DeviceInfoBean.get() whenever the one-key or battery tab is shown; the one-key
     * item listener indexes it by grid position, so it must be the same list the grid adapter
     * received.
     */
    private List<DeviceInfoBean> deviceInfoBeanList;
    /**
     * Read from Cache.getScenes() in showTimerFunctionView; the timer item listener indexes it by
     * grid position.
     */
    private List<Scene> sceneList;
    /**
     * iotIds of devices picked in the one-key grid. Being static, the list is shared by every
     * instance of this fragment and keeps its entries across tab switches and view rebuilds;
     * clickOpenSwitch turns it into breaker addresses.
     */
    public static List<String> clickDeviceIds = new ArrayList<>();
    /**
     * Ids of timer scenes picked in delete mode; its size is shown in the delete label as "删除(n)".
     * Cleared on entering and leaving delete mode and after a successful delete refresh.
     */
    public static List<String> selectedScene = new ArrayList<>();

    /**
     * Which tab is showing, read by save() to choose its action; starts at CLICK to match the tab
     * opened in onCreateView.
     */
    private int selectedFunctionType = 1;
    private final int CLICK = 1;
    private final int CHECK = 2;
    /**
     * Also the request code for TimerDetailActivity, which onActivityResult checks to refresh the
     * timer grid.
     */
    private final int TIMER = 3;
    private final int BATTERY = 4;
    private final int ONEKEY = 5;

    /**
     * 漏保自检
     */
    private RelativeLayout check_self_date_relative;
    private RelativeLayout check_self_time_relative;
    /**
     * Holds the self-check time as "HH:MM"; onClick and save() split it on the colon, so every
     * writer keeps that form.
     */
    private TextView check_self_time_text;
    /**
     * Holds the self-check day as "N 号"; save() takes the number before the space for the cron day
     * field.
     */
    private TextView check_self_date_text;
    /**
     * Its checked state is mirrored into isSelfCheck; in the CHECK branch of save(), on means
     * create or update the schedule and off means delete the cached one.
     */
    private Switch check_self_switch;
    private ScrollView scroll_check_time;
    private TextView check_self_button;
    private TextView check_manual_button;
    private RelativeLayout check_enable_relative;
    private LinearLayout check_date_linear;
    private RelativeLayout monitoring_relative;

    // 手动/自动进行漏保自检
    private boolean isManualCheck = false;
    /**
     * Copied from check_self_switch by its change listener, which initView registers before
     * initData calls setChecked, so the restored state reaches this flag.
     */
    private boolean isSelfCheck = false;

    // 删除
    private TextView delete_text;

    /**
     * The scheduled self-check scene. Its iconColor carries the date label and its icon the time
     * label, matching how save() builds the scene; its id is the target of updateScene and
     * deleteScene.
     */
    private Scene checkSelfScene;


    /**
     * 主功能页
     *
     * @param inflater           布局加载器
     * @param container          容器
     * @param savedInstanceState 保存的状态
     * @return 功能页视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null root means the layout's root layout_ attributes are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.debug_fragment_layout, null);

        // The status bar colour call is limited to Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            FloatWindowHelper.setStatusBarUpper(getActivity(), R.color.main_color);
        }
        // Relies on a non-null container; the later init steps and the grid adapters use this
        // context.
        context = container.getContext();
        // The order matters: initView binds the views and the switch listener, initListener needs
        // those views, initData writes the texts and switch state, and initSelectedView then
        // resets the top bar for the one-key tab.
        initView(view);
        initListener();
        initData();
        initSelectedView();
        return view;
    }

    /**
     * Fragment显示状态改变时调用
     *
     * @param hidden 是否隐藏
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The status bar colour is reapplied only when the fragment becomes visible again.
        if (!hidden) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                FloatWindowHelper.setStatusBarUpper(getActivity(), R.color.main_color);
            }
        }
    }

    /**
     * 初始化需要使用数据
     */
    private void initData() {
        // 初始化时间数据
        Date start_time = new Date(System.currentTimeMillis());

        String str_start_time = String.valueOf(start_time.getHours());
        if (str_start_time.length() == 1) {
            str_start_time = "0" + str_start_time;
        }
        String start_min = String.valueOf(start_time.getMinutes());
        if (start_min.length() == 1) {
            start_min = "0" + start_min;
        }

        check_self_time_text.setText(str_start_time + ":" + start_min);
        // The default "1 号" is the first entry of the 1 to 31 list built in onClick, so the date
        // wheel opens on index 0.
        check_self_date_text.setText("1 号");
        // A cached scene puts the panel in self-check mode with the switch on and restores its
        // saved labels; without one the panel starts in manual mode with the switch off.
        if (Cache.getCheckSelfScene() != null) {
            showCheckSelfTypeView();
            checkSelfScene = Cache.getCheckSelfScene();
            Log.e("FunctionTab", "checkSelfScene； " + checkSelfScene);
            check_self_switch.setChecked(true);
            check_self_date_text.setText(checkSelfScene.iconColor);
            check_self_time_text.setText(checkSelfScene.icon);
            // initSelectedView, which runs next, hides this text and shows it again as the one-key
            // save button; showCheckSelfView later reapplies visibility from isCheckSelfScene.
            top_right_text.setVisibility(View.VISIBLE);
            isCheckSelfScene = true;
        } else {
            showCheckManualTypeView();
            check_self_switch.setChecked(false);
            isCheckSelfScene = false;
            top_right_text.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化View控件
     *
     * @param view 容器
     */
    private void initView(View view) {
        // Binds every widget this fragment touches; the later init steps and the click handlers
        // assume each lookup found its view.
        top_right_text = (TextView) view.findViewById(R.id.top_right_text);
        top_right_image = (ImageButton) view.findViewById(R.id.top_right_image);
        top_delete_text = (TextView) view.findViewById(R.id.top_delete_text);
        // Starts the delete label in the delete-all form.
        top_delete_text.setText("全部删除");
        timer_image = (ImageView) view.findViewById(R.id.timer_image);
        check_image = (ImageView) view.findViewById(R.id.check_image);
        battery_image = (ImageView) view.findViewById(R.id.battery_image);
        click_image = (ImageView) view.findViewById(R.id.click_image);
        timer_selected_img = (ImageView) view.findViewById(R.id.timer_selected_img);
        check_selected_img = (ImageView) view.findViewById(R.id.check_selected_img);
        battery_selected_img = (ImageView) view.findViewById(R.id.battery_selected_img);
        click_selected_img = (ImageView) view.findViewById(R.id.click_selected_img);
        monitoring_selected_img = (ImageView) view.findViewById(R.id.monitoring_selected_img);
        one_key_selected_img = (ImageView) view.findViewById(R.id.one_key_selected_img);
        one_key_image = (ImageView) view.findViewById(R.id.one_key_image);
        function_title_text = (TextView) view.findViewById(R.id.function_title_text);
        check_self_date_relative = (RelativeLayout) view.findViewById(R.id.check_self_date_relative);
        check_self_time_relative = (RelativeLayout) view.findViewById(R.id.check_self_time_relative);
        check_self_time_text = (TextView) view.findViewById(R.id.check_self_time_text);
        check_self_date_text = (TextView) view.findViewById(R.id.check_self_date_text);
        click_device_items = (GridView) view.findViewById(R.id.click_device_items);
        timer_items = (GridView) view.findViewById(R.id.timer_items);
        battery_device_items = (ListView) view.findViewById(R.id.battery_device_items);
        linear_check_time = (LinearLayout) view.findViewById(R.id.linear_check_time);
        timer_linear = (LinearLayout) view.findViewById(R.id.timer_linear);
        click_timer_battery_linear = (LinearLayout) view.findViewById(R.id.click_timer_battery_linear);
        battery_linear = (LinearLayout) view.findViewById(R.id.battery_linear);
        check_self_switch = (Switch) view.findViewById(R.id.check_self_switch);
        scroll_check_time = (ScrollView) view.findViewById(R.id.scroll_check_time);
        check_self_button = (TextView) view.findViewById(R.id.check_self_button);
        check_manual_button = (TextView) view.findViewById(R.id.check_manual_button);
        check_enable_relative = (RelativeLayout) view.findViewById(R.id.check_enable_relative);
        check_date_linear = (LinearLayout) view.findViewById(R.id.check_date_linear);
        manual_switch = (ImageView) view.findViewById(R.id.manual_switch);
        monitoring_relative = (RelativeLayout) view.findViewById(R.id.monitoring_relative);
        // Keeps isSelfCheck equal to the switch; because it is registered here, the setChecked
        // calls in initData also update the flag.
        check_self_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSelfCheck = isChecked;
            }
        });
        selectedFunctionType = CLICK;
        // A fully transparent selector hides the grids' default press highlight; selection is
        // shown through the cell views the item listeners change.
        click_device_items.setSelector(new ColorDrawable(0));
        timer_items.setSelector(new ColorDrawable(0));
    }


    /**
     * Opens the one-key tab with the same hide-then-show steps as the click_image case, without
     * setting selectedFunctionType, which initView already set to CLICK.
     */
    private void initSelectedView() {
        hideAllSelectedImage();
        hideAllFunctionView();
        showClickFunctionView();
    }

    /**
     * 隐藏指示图标
     */
    private void hideAllSelectedImage() {
        // Tab switches call this and hideAllFunctionView before a show method, so only the new
        // tab's indicator stays visible.
        timer_selected_img.setVisibility(View.GONE);
        check_selected_img.setVisibility(View.GONE);
        battery_selected_img.setVisibility(View.GONE);
        click_selected_img.setVisibility(View.GONE);
        monitoring_selected_img.setVisibility(View.GONE);
        one_key_selected_img.setVisibility(View.GONE);
    }

    /**
     * 隐藏功能页
     */
    private void hideAllFunctionView() {
        // Also hides the three top-bar controls; each show method turns back on only the ones its
        // tab uses.
        battery_linear.setVisibility(View.GONE);
        timer_linear.setVisibility(View.GONE);
        scroll_check_time.setVisibility(View.GONE);
        click_timer_battery_linear.setVisibility(View.GONE);
        top_right_text.setVisibility(View.GONE);
        top_right_image.setVisibility(View.GONE);
        top_delete_text.setVisibility(View.GONE);
    }

    /**
     * 显示定时器
     */
    private void showTimerFunctionView() {
        // Rebuilds the timer grid from Cache on each call: on entering the tab, after a delete
        // refresh and after TimerDetailActivity returns data. The adapter gets false here and true
        // when delete mode starts.
        function_title_text.setText("定时控制");
        timer_selected_img.setVisibility(View.VISIBLE);
        timer_linear.setVisibility(View.VISIBLE);
        top_right_image.setVisibility(View.VISIBLE);
        sceneList = Cache.getScenes();
        sceneGridViewAdapter = new SceneGridViewAdapter(
                context,
                sceneList,
                selectedScene,
                false);
        timer_items.setAdapter(sceneGridViewAdapter);
        timer_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell's holder comes from the view tag, which the item listener uses to
                // toggle the select image and background.
                SceneGridViewAdapter.ViewHolder holder = (SceneGridViewAdapter.ViewHolder) view.getTag();
                // The delete label's visibility picks between opening the editor and toggling
                // delete selection.
                if (top_delete_text.getVisibility() == View.GONE) {
                    // A position with no scene behind it, for example position 3 when sceneList
                    // holds 3 scenes, opens TimerDetailActivity with no extras.
                    if (position >= sceneList.size()) {
                        Intent intent = new Intent(context, TimerDetailActivity.class);
                        startActivityForResult(intent, TIMER);
                    } else {
                        Intent intent = new Intent(context, TimerDetailActivity.class);
                        // An existing scene is passed whole with isEdit set; both branches use the
                        // TIMER request code so onActivityResult refreshes the grid.
                        intent.putExtra("Scene", (Serializable) sceneList.get(position));
                        intent.putExtra("isEdit", true);
                        startActivityForResult(intent, TIMER);
                    }
                } else {
                    // In delete mode the tapped scene's id is added or removed according to
                    // whether its select image is showing.
                    String sceneId = sceneList.get(position).id;
                    if (holder.device_select_image.getVisibility() == View.VISIBLE) {
                        holder.device_select_image.setVisibility(View.GONE);
                        holder.device_panel_bg.setBackgroundResource(R.drawable.device_panel_grid_normal);
                        // Removes the first matching id, updates the label and returns; the label
                        // code at the bottom then runs only after an add.
                        for (int i = 0; i < selectedScene.size(); i++) {
                            if (selectedScene.get(i).equals(sceneId)) {
                                selectedScene.remove(i);
                                if (selectedScene.size() > 0) {
                                    top_delete_text.setText("删除(" + selectedScene.size() + ")");
                                } else {
                                    top_delete_text.setText("全部删除");
                                }
                                return;
                            }
                        }
                    } else {
                        holder.device_panel_bg.setBackgroundResource(R.drawable.device_grid_select);
                        holder.device_select_image.setVisibility(View.VISIBLE);
                        selectedScene.add(sceneId);
                    }
                    // With 2 ids selected the label reads "删除(2)"; at 0 it falls back to "全部删除",
                    // which the delete click handler reads as delete-all.
                    if (selectedScene.size() > 0) {
                        top_delete_text.setText("删除(" + selectedScene.size() + ")");
                    } else {
                        top_delete_text.setText("全部删除");
                    }
                }

            }
        });
    }

    /**
     * Shows a wheel dialog over items starting at index selection; confirming writes the chosen
     * item into the date label, the only use in this fragment.
     */
    private void showSelectItemDialog(int selection, final List<String> items) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.wheel_view, new LinearLayout(getActivity()), false);
        final WheelView wheelView = (WheelView) view.findViewById(R.id.wheel_view_wv);
        wheelView.setOffset(2);
        wheelView.setItems(items);
        wheelView.setSeletion(selection);
        new AlertDialog.Builder(getActivity(), com.gxz.R.style.Theme_AppCompat_Light_Dialog_Alert).
                setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String selectedItem = wheelView.getSeletedItem();
                // The chosen item, for example "15 号", is written as is; save() later splits off
                // the "15".
                check_self_date_text.setText(selectedItem);
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * 显示一键开关功能
     */
    private void showClickFunctionView() {
        // Opens the one-key tab with its save button, rebuilding the device grid and passing the
        // shared clickDeviceIds list to the adapter.
        function_title_text.setText("一键开关");
        click_selected_img.setVisibility(View.VISIBLE);
        click_timer_battery_linear.setVisibility(View.VISIBLE);
        top_right_text.setVisibility(View.VISIBLE);
        top_right_text.setText("保存");
        deviceInfoBeanList = DeviceInfoBean.get();
        deviceGridViewAdapter = new DeviceGridViewAdapter(context, deviceInfoBeanList, clickDeviceIds);
        click_device_items.setAdapter(deviceGridViewAdapter);
        click_device_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceGridViewAdapter.ViewHolder holder =
                        (DeviceGridViewAdapter.ViewHolder) view.getTag();
                // The select image's visibility is the selection state: a visible image means the
                // device is in clickDeviceIds and the tap removes it.
                String iotId = deviceInfoBeanList.get(position).getIotId();
                if (holder.device_select_image.getVisibility() == View.VISIBLE) {
                    holder.device_select_image.setVisibility(View.GONE);
                    // Removes the first matching id and returns.
                    for (int i = 0; i < clickDeviceIds.size(); i++) {
                        if (clickDeviceIds.get(i).equals(iotId)) {
                            clickDeviceIds.remove(i);
                            return;
                        }
                    }

                } else {
                    holder.device_select_image.setVisibility(View.VISIBLE);
                    // The add is guarded only by the select image being hidden; the list itself is
                    // not checked for the id.
                    clickDeviceIds.add(iotId);
                }
            }
        });
    }

    /**
     * 显示电量信息
     */
    private void showBatteryView() {
        // A read-only list; this tab sets no item listener and leaves the top-bar controls hidden,
        // and save() has no BATTERY branch.
        deviceInfoBeanList = DeviceInfoBean.get();
        deviceListViewAdapter =
                new DeviceListViewAdapter(context, deviceInfoBeanList);
        battery_device_items.setAdapter(deviceListViewAdapter);
        function_title_text.setText("电量");
        battery_selected_img.setVisibility(View.VISIBLE);
        battery_linear.setVisibility(View.VISIBLE);
    }

    /**
     * 漏保自检
     */
    private void showCheckSelfView() {
        // The save button ends up visible only in self-check mode, matching save(), which returns
        // early for CHECK when isCheckSelfScene is false.
        function_title_text.setText("漏保自检");
        top_right_text.setText("保存");
        check_selected_img.setVisibility(View.VISIBLE);
        scroll_check_time.setVisibility(View.VISIBLE);
        top_right_text.setVisibility(View.VISIBLE);
        if (isCheckSelfScene) {
            top_right_text.setVisibility(View.VISIBLE);
        } else {
            top_right_text.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化点击事件
     */
    private void initListener() {
        // All of these go to onClick, which branches on the view id.
        top_right_text.setOnClickListener(this);
        top_delete_text.setOnClickListener(this);

        timer_image.setOnClickListener(this);
        check_image.setOnClickListener(this);
        battery_image.setOnClickListener(this);
        click_image.setOnClickListener(this);
        check_self_date_relative.setOnClickListener(this);
        check_self_time_relative.setOnClickListener(this);
        top_right_image.setOnClickListener(this);
        one_key_image.setOnClickListener(this);
        check_self_button.setOnClickListener(this);
        check_manual_button.setOnClickListener(this);
        manual_switch.setOnClickListener(this);
        monitoring_relative.setOnClickListener(this);
    }

    /**
     * Gives both mode buttons the unselected look; each mode method calls this first and then
     * highlights its own button with the "2" drawable and white text.
     */
    private void initCheckType() {
        check_manual_button.setBackgroundResource(R.drawable.timer_circle_type_tab);
        check_self_button.setBackgroundResource(R.drawable.timer_single_type_tab);
        check_self_button.setTextColor(getResources().getColor(R.color.main_color));
        check_manual_button.setTextColor(getResources().getColor(R.color.main_color));
    }

    /**
     * Self-check mode shows the enable switch row and the date row and hides the manual trigger.
     */
    private void showCheckSelfTypeView() {
        initCheckType();
        manual_switch.setVisibility(View.GONE);
        check_enable_relative.setVisibility(View.VISIBLE);
        check_date_linear.setVisibility(View.VISIBLE);
        check_self_button.setBackgroundResource(R.drawable.timer_single_type_tab2);
        check_self_button.setTextColor(Color.WHITE);
    }

    /**
     * Manual mode hides the schedule rows and shows the manual trigger.
     */
    private void showCheckManualTypeView() {
        initCheckType();
        check_enable_relative.setVisibility(View.GONE);
        check_date_linear.setVisibility(View.GONE);
        manual_switch.setVisibility(View.VISIBLE);
        check_manual_button.setBackgroundResource(R.drawable.timer_circle_type_tab2);
        check_manual_button.setTextColor(Color.WHITE);
    }

    /**
     * 点击事件
     *
     * @param v 被点击的控件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Each tab case follows the same order: clear indicators, clear panels, record the
            // tab, then show it.
            case R.id.timer_image:  // 定时器
                hideAllSelectedImage();
                hideAllFunctionView();
                selectedFunctionType = TIMER;
                showTimerFunctionView();

                break;

            case R.id.check_image:  // 漏保自检
                hideAllSelectedImage();
                hideAllFunctionView();
                selectedFunctionType = CHECK;
                showCheckSelfView();

                break;
            case R.id.battery_image:    // 电量
                hideAllSelectedImage();
                hideAllFunctionView();
                selectedFunctionType = BATTERY;
                showBatteryView();

                break;
            case R.id.click_image:  // 一键开关
                hideAllSelectedImage();
                hideAllFunctionView();
                selectedFunctionType = CLICK;
                showClickFunctionView();

                break;
            // In the timer tab this same text reads "取消" during delete mode, and save() handles it
            // by leaving delete mode.
            case R.id.top_right_text:   // 顶部右边
                save();
                break;
            case R.id.check_self_date_relative: // 日期
                // 日期文本已带有“ 号”后缀
                String itemDate = check_self_date_text.getText().toString().trim();
                List<String> timeRange = new ArrayList<>();
                int timeSelection = 0;
                // Builds "1 号" through "31 号" and opens the wheel on the current label's index;
                // "15 号" gives index 14, and a label that matches no item leaves index 0.
                for (int i = 1; i <= 31; i++) {
                    timeRange.add(i + " 号");
                }

                for (int i = 0; i < timeRange.size(); i++) {
                    if (timeRange.get(i).equals(itemDate)) {
                        timeSelection = i;
                        break;
                    }
                }

                showSelectItemDialog(timeSelection, timeRange);
                break;
            case R.id.check_self_time_relative: //时间
                // Splits the "HH:MM" label into hour and minute to preset the picker; the label
                // always holds one colon because initData, the cached scene and this picker are
                // its only writers.
                String[] split = check_self_time_text.getText().toString().trim().split(":");
                TimePicker picker = new TimePicker(getActivity(), 0);
                picker.setTopLineVisible(false);
                picker.setSelectedItem(split[0], split[1]);
                picker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
                    @Override
                    public void onTimePicked(String hour, String minute) {
                        // The picker's hour and minute strings are joined back into the "HH:MM"
                        // form that save() parses.
                        check_self_time_text.setText(hour + ":" + minute);
                    }
                });
                picker.show();
                break;
            case R.id.top_right_image:  // 图片视图
                // Entering delete mode hides the image, turns the top-right text into "取消", shows
                // the delete-all label and rebuilds the grid with the adapter flag set to true.
                if (top_delete_text.getVisibility() == View.GONE) {
                    top_right_image.setVisibility(View.GONE);
                    top_right_text.setText("取消");
                    top_right_text.setVisibility(View.VISIBLE);
                    top_delete_text.setText("全部删除");
                    top_delete_text.setVisibility(View.VISIBLE);
                    // Selections left from an earlier delete mode would not match the label.
                    selectedScene.clear();
                    sceneGridViewAdapter = new SceneGridViewAdapter(
                            context,
                            sceneList,
                            selectedScene,
                            true);
                    timer_items.setAdapter(sceneGridViewAdapter);
                } else {
                    // Otherwise the delete controls are hidden and the image is shown again.
                    top_right_image.setVisibility(View.VISIBLE);
                    top_right_text.setVisibility(View.GONE);
                    top_delete_text.setVisibility(View.GONE);
                }
                break;
            case R.id.top_delete_text:  // 顶部删除
                // The label text picks the action: "全部删除" deletes every scene in sceneList, any
                // other text deletes only the ids in selectedScene.
                String deleteTextStr = top_delete_text.getText().toString();
                if (deleteTextStr.equals("全部删除")) {
                    ActionSheetDialog actionSheetDialog = new ActionSheetDialog(context)
                            .builder()
                            .setTitle("选择状态")
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(false);
                    ActionSheetDialog dialog = actionSheetDialog.addSheetItem(
                            "删除全部的定时",
                            ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) throws ParseException {
                                    // One deleteScene request is sent per scene without waiting.
                                    // Only the success of the request sent last in the loop
                                    // triggers the refresh; with 3 scenes that is the one sent
                                    // with index 2. Each failure shows its own toast.
                                    if (sceneList.size() > 0) {
                                        for (int i = 0; i < sceneList.size(); i++) {
                                            Scene scene = sceneList.get(i);
                                            final int finalI = i;
                                            WebAPI.deleteScene(scene.id,
                                                    new Response.Listener<Object>() {
                                                        @Override
                                                        public void onResponse(Object response) {
                                                            // The comparison uses sceneList's size when the
                                                            // response arrives, not when the request was sent.
                                                            if (finalI == sceneList.size() - 1) {
                                                                // Once the list is fetched again, the UI leaves
                                                                // delete mode, clears selectedScene and rebuilds the
                                                                // grid from Cache through showTimerFunctionView.
                                                                WebAPI.getSceneList(new Response.Listener<Object>() {
                                                                    @Override
                                                                    public void onResponse(Object response) {
                                                                        Log.e("FunctionTab", "=======delete_scene_all=======: ");
                                                                        mHandler.post(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                top_right_text.setVisibility(View.GONE);
                                                                                top_delete_text.setVisibility(View.GONE);
                                                                                top_right_image.setVisibility(View.VISIBLE);
                                                                                selectedScene.clear();
                                                                                showTimerFunctionView();
                                                                                ToastUtils.Show(context, "成功");
                                                                            }
                                                                        });
                                                                    }
                                                                }, new Response.ErrorListener() {
                                                                    @Override
                                                                    public void onErrorResponse(final VolleyError error) {
                                                                        mHandler.post(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                ToastUtils.Show(context, error.getLocalizedMessage());
                                                                            }
                                                                        });
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    }, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(final VolleyError error) {
                                                            mHandler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    ToastUtils.Show(context, error.getLocalizedMessage());
                                                                }
                                                            });
                                                        }
                                                    });
                                        }
                                    }
                                }
                            });
                    dialog.show();
                } else {
                    // With nothing selected, a prompt is shown and no request is sent.
                    if (selectedScene.size() == 0) {
                        new MaterialDialog.Builder(context)
                                .content("请选择定时任务！")
                                .positiveText("确定")
                                .show();
                        return;
                    }
                    ActionSheetDialog actionSheetDialog = new ActionSheetDialog(context)
                            .builder()
                            .setTitle("选择状态")
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(false);
                    ActionSheetDialog dialog = actionSheetDialog.addSheetItem(
                            "删除已选择的定时",
                            ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) throws ParseException {
                                    // Same pattern as delete-all but over the selected ids: one
                                    // request each, with the refresh triggered by the success of
                                    // the one sent last.
                                    for (int i = 0; i < selectedScene.size(); i++) {
                                        String id = selectedScene.get(i);
                                        final int finalI = i;
                                        WebAPI.deleteScene(id,
                                                new Response.Listener<Object>() {
                                                    @Override
                                                    public void onResponse(Object response) {
                                                        // The index is compared with selectedScene's size
                                                        // when the response arrives; the list is cleared
                                                        // only later, inside the refresh callback.
                                                        if (finalI == selectedScene.size() - 1) {
                                                            WebAPI.getSceneList(new Response.Listener<Object>() {
                                                                @Override
                                                                public void onResponse(Object response) {
                                                                    mHandler.post(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            top_right_text.setVisibility(View.GONE);
                                                                            top_delete_text.setVisibility(View.GONE);
                                                                            top_right_image.setVisibility(View.VISIBLE);
                                                                            selectedScene.clear();
                                                                            showTimerFunctionView();
                                                                            ToastUtils.Show(context, "成功");
                                                                        }
                                                                    });
                                                                }
                                                            }, new Response.ErrorListener() {
                                                                @Override
                                                                public void onErrorResponse(final VolleyError error) {
                                                                    mHandler.post(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            ToastUtils.Show(context, error.getLocalizedMessage());
                                                                        }
                                                                    });
                                                                }
                                                            });
                                                        }
                                                    }
                                                }, new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(final VolleyError error) {
                                                        mHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                ToastUtils.Show(context, error.getLocalizedMessage());
                                                            }
                                                        });
                                                    }
                                                });
                                    }
                                }
                            });
                    dialog.show();
                }
                break;

            // Switches the panel to self-check mode and shows the save button; the enable switch
            // keeps its state.
            case R.id.check_self_button:
                isCheckSelfScene = true;
                top_right_text.setVisibility(View.VISIBLE);
                showCheckSelfTypeView();
                break;

            // In manual mode the save button is hidden, so the only check path is manual_switch.
            case R.id.check_manual_button:
                isCheckSelfScene = false;
                top_right_text.setVisibility(View.GONE);
                showCheckManualTypeView();
                break;

            case R.id.manual_switch:
                // Shows the closed image while the request runs. With no current gateway no
                // request is sent and the image stays closed.
                manual_switch.setImageResource(R.drawable.icon_manual_close);
                DeviceInfoBean currentGateway = Cache.getCurrentGateway();
                if (currentGateway != null) {
                    // Asks the current gateway to run a leakage check now; both callbacks restore
                    // the open image.
                    WebAPI.manualCheckLeak(currentGateway.getIotId(), new Response.Listener<Object>() {
                        @Override
                        public void onResponse(Object response) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    manual_switch.setImageResource(R.drawable.icon_manual_open);
                                    ToastUtils.Show(context, "成功");
                                }
                            });
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    manual_switch.setImageResource(R.drawable.icon_manual_open);
                                    ToastUtils.Show(context, error.getLocalizedMessage());
                                }
                            });
                        }
                    });
                }
                break;

            case R.id.monitoring_relative:
                Intent intent = new Intent(context, MonitorFragment.class);
                startActivity(intent);
                break;

            default:
                break;
        }

    }

    /**
     * 顶部保存按钮
     */
    private void save() {
        // One-key save needs at least one selected device, then offers open and close, each
        // sending the same selection with a different ctrlValue.
        if (selectedFunctionType == CLICK) {  // 一键开关
            if (clickDeviceIds.size() == 0) {
                new MaterialDialog.Builder(context)
                        .content("请选择线路")
                        .positiveText("确定")
                        .show();
                return;
            }
            ActionSheetDialog actionSheetDialog = new ActionSheetDialog(context)
                    .builder()
                    .setTitle("选择状态")
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(false);
            ActionSheetDialog dialog = actionSheetDialog.addSheetItem(
                    "一键开",
                    ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) throws ParseException {
                            clickOpenSwitch(true);
                        }
                    }).addSheetItem(
                    "一键关",
                    ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) throws ParseException {
                            clickOpenSwitch(false);
                        }
                    });
            dialog.show();


        } else if (selectedFunctionType == TIMER) {   // 定时功能
            // Here the top-right text is the "取消" button, so this leaves delete mode, clears the
            // selection and rebuilds the grid with the adapter flag set to false.
            top_right_text.setVisibility(View.GONE);
            top_delete_text.setVisibility(View.GONE);
            top_right_image.setVisibility(View.VISIBLE);
            selectedScene.clear();
            sceneGridViewAdapter = new SceneGridViewAdapter(
                    context,
                    sceneList,
                    selectedScene,
                    false);
            timer_items.setAdapter(sceneGridViewAdapter);

        } else if (selectedFunctionType == CHECK) {   // 漏保功能

            // CHECK returns silently when there is no current gateway or the panel is in manual
            // mode.
            DeviceInfoBean currentGateway = Cache.getCurrentGateway();
            if (currentGateway == null) {
                return;
            }
            if (!isCheckSelfScene) {
                return;
            }
            // Switch on: confirm, then create or update the schedule. Switch off with a cached
            // scene: confirm, then delete it. Switch off with no cached scene: nothing happens.
            if (isSelfCheck) {
                new CustomAlertDialog(context).builder()
                        .setTitle("漏保自检")
                        .setMsg("您确定要进行漏保自检吗？")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                List<Map> actionsValues = new ArrayList<>();
                                List<Map> caConditions = new ArrayList<>();

                                // "08:30" splits into hour 8 and minute 30.
                                String[] split = check_self_time_text.getText().toString().trim().split(":");
                                int hour = Integer.parseInt(split[0]);
                                int minute = Integer.parseInt(split[1]);
                                String itemDate = check_self_date_text.getText().toString().trim();

                                // 取“N 号”中的日期数字
                                String dateItem = itemDate.split(" ")[0];


                                // Quartz fields are seconds, minutes, hours, day of month, month,
                                // day of week and year; 08:30 on "15 号" gives "0 30 8 15 * ? * ",
                                // which fires at 08:30:00 on the 15th of each month.
                                String cron = "0 " + minute + " " + hour + " " + dateItem + " * ? * ";
                                Map<String, Object> timerCondition = new HashMap<>();
                                Map<String, Object> timerParams = new HashMap<>();
                                timerParams.put("cron", cron);
                                timerParams.put("cronType", "quartz_cron");
                                // The scene's single condition is a timer with the cron above and
                                // its type set to quartz_cron.
                                timerCondition.put("uri", "condition/timer");
                                timerCondition.put("params", timerParams);
                                caConditions.add(timerCondition);
                                String name = "CheckSelf";
                                // The full date and time labels travel as iconColor and icon;
                                // initData reads them back from the cached scene into these views.
                                String iconColor = check_self_date_text.getText().toString();
                                String icon = check_self_time_text.getText().toString();

                                Map<String, Object> actionParams = new HashMap<>();
                                Map<String, Object> action = new HashMap<>();
                                // The scene's single action invokes the gateway's leakCurrentCheck
                                // service with no arguments.
                                actionParams.put("iotId", currentGateway.getIotId());
                                actionParams.put("serviceName", "leakCurrentCheck");
                                actionParams.put("serviceArgs", new HashMap<>());
                                action.put("params", actionParams);
                                action.put("uri", "action/device/invokeService");
                                actionsValues.add(action);
                                // Create versus update follows the cache. The update uses
                                // checkSelfScene.id, which is captured in initData when the cache
                                // held a scene, or after a create. The description names the
                                // gateway, so the scene list caches the scene as its check-self
                                // scene.
                                if (Cache.getCheckSelfScene() == null) {
                                    WebAPI.createScene(name, currentGateway.getIotId(), icon, iconColor, actionsValues,
                                            caConditions, new Response.Listener<Object>() {
                                                @Override
                                                public void onResponse(Object response) {
                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            checkSelfScene = Cache.getCheckSelfScene();
                                                            ToastUtils.Show(context, "成功");
                                                        }
                                                    });
                                                }
                                            }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(final VolleyError error) {
                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ToastUtils.Show(context, error.getLocalizedMessage());
                                                        }
                                                    });
                                                }
                                            });
                                } else {
                                    WebAPI.updateScene(checkSelfScene.id, name, currentGateway.getIotId(), icon, iconColor,
                                            actionsValues, caConditions, new Response.Listener<Object>() {
                                                @Override
                                                public void onResponse(Object response) {
                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ToastUtils.Show(context, "成功");
                                                        }
                                                    });
                                                }
                                            }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(final VolleyError error) {
                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ToastUtils.Show(context, error.getLocalizedMessage());
                                                        }
                                                    });
                                                }
                                            });
                                }
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .show();
            } else if (Cache.getCheckSelfScene() != null) {
                // Disabling deletes the scene by checkSelfScene.id; on success the cache entry is
                // cleared, so the next save with the switch on takes the create path.
                new CustomAlertDialog(context).builder()
                        .setTitle("漏保自检")
                        .setMsg("您确定要关闭自动漏保自检吗？")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WebAPI.deleteScene(checkSelfScene.id, new Response.Listener<Object>() {
                                    @Override
                                    public void onResponse(Object response) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.Show(context, "成功");
                                                Cache.clearCheckSelfScene();
                                            }
                                        });
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(final VolleyError error) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.Show(context, error.getLocalizedMessage());
                                            }
                                        });
                                    }
                                });
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .show();
            }
        }
    }

    /**
     * 一键开关
     *
     * @param isOpen true为一键开，false为一键关
     */
    private void clickOpenSwitch(boolean isOpen) {
        // Builds the one-key payload: the sorted breaker addresses of the selected devices,
        // ctrlValue 1 for open or 0 for close, and num, the selection count.
        Map<String, Object> maps = new HashMap<>();
        List<Integer> selectAddress = new ArrayList<>();
        int ctrlValue;
        if (isOpen) {
            ctrlValue = 1;
        } else {
            ctrlValue = 0;
        }
        // Each selected iotId is looked up in DeviceMessage and its CircuitBreakerAddress value
        // collected.
        for (int i = 0; i < clickDeviceIds.size(); i++) {
            selectAddress.add(DeviceMessage.get(clickDeviceIds.get(i)).CircuitBreakerAddress.value);
        }

        // The address list is sent in ascending order whatever order the devices were tapped;
        // selected addresses 5 and 2 go out as [2, 5] with num 2.
        Collections.sort(selectAddress);
        maps.put("address", selectAddress);
        maps.put("ctrlValue", ctrlValue);
        maps.put("num", clickDeviceIds.size());
        Log.e(tag, "maps: " + maps);
        // With no current gateway nothing is sent and no message is shown.
        DeviceInfoBean currentGateway = Cache.getCurrentGateway();
        if (currentGateway != null) {
            WebAPI.oneButtonSwitch(
                    currentGateway.getIotId(),
                    maps,
                    new Response.Listener<Object>() {
                        @Override
                        public void onResponse(Object response) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.Show(context, "成功");
                                }
                            });
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.Show(context, error.getLocalizedMessage());
                                }
                            });
                        }
                    }
            );
        }

    }

    /**
     * True when the self-check panel is in scheduled mode. initData sets it from whether Cache
     * holds a scene, and the two mode buttons set it; it controls the save button's visibility and
     * whether save() acts for CHECK.
     */
    private boolean isCheckSelfScene = false;

    /**
     * A result without an Intent is ignored, so the timer grid is refreshed only when
     * TimerDetailActivity returns data for the TIMER request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        if (requestCode == TIMER) {
            showTimerFunctionView();
        }
    }
}
