/*
 * Lets the user either schedule an automatic monthly check on the current gateway or trigger a
 * one-off check right away. onCreateView inflates the layout, binds the views and click handlers,
 * and registers with EventBus. Both onResume and a matching EventBus message call initData, which
 * shows the automatic tab with the stored day and time when Cache holds a check scene, and the
 * manual tab otherwise. The tab buttons set isCheckSelfScene and the switch sets isSelfCheck. The
 * save button reads these two flags and, after a confirmation dialog, creates, updates or deletes
 * the scene through WebAPI. Network callbacks post their UI work through mHandler, and a
 * successful create or delete rebuilds the view from Cache through initData.
 */
package com.aliyun.iot.ilop.demo.page.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.aliyun.iot.ilop.demo.tgData.Cache;
import com.aliyun.iot.ilop.demo.tgData.DeviceInfoBean;
import com.aliyun.iot.ilop.demo.tgData.MessageEvent;
import com.aliyun.iot.ilop.demo.tgData.Scene;
import com.aliyun.iot.ilop.demo.tgData.WebAPI;
import com.aliyun.iot.ilop.demo.utils.CustomAlertDialog;
import com.aliyun.iot.ilop.demo.utils.FloatWindowHelper;
import com.aliyun.iot.ilop.demo.utils.TengenUtils;
import com.aliyun.iot.ilop.demo.utils.ToastUtils;
import com.aliyun.iot.ilop.demo.utils.settingPopupTimeUtils.TimePicker;
import com.aliyun.iot.ilop.demo.utils.settingPopupTimeUtils.WheelView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tengen.master.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own click listener for every clickable view, and onClick tells them apart by
 * view id.
 */
public class CheckSelfFragment extends Fragment implements View.OnClickListener {

    private TextView check_self_button;
    private TextView check_manual_button;
    private TextView check_self_date_text;
    private TextView check_self_time_text;
    private Switch check_self_switch;
    private ImageView manual_switch;

    private RelativeLayout check_self_date_relative;
    private RelativeLayout check_self_time_relative;
    private RelativeLayout check_enable_relative;

    private LinearLayout check_date_linear;

    private Button save_button;
    private Context context;
    /**
     * Assigned only in initData, and only when Cache holds a scene; save uses its id for both
     * update and delete.
     */
    private Scene checkSelfScene;
    /**
     * Bound to the looper of the thread that constructs the fragment, so Volley callbacks posted
     * through it touch views and show toasts on that thread.
     */
    private Handler mHandler = new Handler();
    // state of the automatic self-check switch
    private boolean isSelfCheck = false;
    // whether the automatic self-check tab is selected
    private boolean isCheckSelfScene = false;

    /**
     * The bundle is stored as the fragment's arguments, but nothing in this class reads it.
     */
    public static Fragment getInstance(Bundle bundle) {
        CheckSelfFragment fragment = new CheckSelfFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied to the root
        // view here.
        View rootView = inflater.inflate(R.layout.fragment_check_self, null);
        // Needs a non-null container; the dialogs and toasts below all use this saved context.
        context = container.getContext();
        // The status bar is coloured only on API 21 and above.
        if (Build.VERSION.SDK_INT >= 21) {
            FloatWindowHelper.setStatusBarUpper(getActivity(), R.color.main_color);
        }
        // Views must be bound before initListener attaches handlers to them.
        initView(rootView);
        initListener();
        // The isRegistered check stops a second onCreateView on the same instance from registering
        // twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }


    /**
     * Runs on the main thread, so initData can touch views directly. Any other message is ignored,
     * and the message must be non-null because equals is called on it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        String message = event.getMessage();
        if (message.equals(getString(R.string.intent_need_load_all_view))) {
            initData();
        }
    }

    /**
     * Rebuilds the view from Cache on every resume, which also discards any day or time the user
     * picked but did not save.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Pairs with the registration in onCreateView; the guard keeps unregister from failing if
     * registration never happened.
     */
    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }


    /**
     * Defaults are written first: the current time as HH:mm and day 1 with its suffix. They remain
     * only when no scene is cached.
     */
    @SuppressLint("SetTextI18n")
    private void initData() {
        Date start_time = new Date(System.currentTimeMillis());
        // Hours and minutes are padded to two digits, so 9:05 becomes 09:05. The time picker and
        // save both split this text on ':'.
        String start_hour = String.valueOf(start_time.getHours());
        if (start_hour.length() == 1)
            start_hour = "0" + start_hour;
        String start_min = String.valueOf(start_time.getMinutes());
        if (start_min.length() == 1)
            start_min = "0" + start_min;
        check_self_time_text.setText(start_hour + ":" + start_min);
        check_self_date_text.setText(1 + " \u53f7");

        // A cached scene selects the automatic tab and turns the switch on. setChecked fires the
        // change listener whenever the state changes, which keeps isSelfCheck in step.
        if (Cache.getCheckSelfScene() != null) {
            showCheckSelfTypeView();
            checkSelfScene = Cache.getCheckSelfScene();
            check_self_switch.setChecked(true);
            // the scene stores the chosen day in iconColor and the time in icon
            check_self_date_text.setText(checkSelfScene.iconColor);
            check_self_time_text.setText(checkSelfScene.icon);
            isCheckSelfScene = true;
        } else {
            // With no scene cached, the manual tab is shown and the switch is reset to off, which
            // also clears isSelfCheck through the listener.
            showCheckManualTypeView();
            check_self_switch.setChecked(false);
            isCheckSelfScene = false;
        }
    }

    /**
     * The switch's change listener is the only code that writes isSelfCheck, so the flag always
     * mirrors the switch.
     */
    private void initView(View rootView) {
        check_self_button = (TextView) rootView.findViewById(R.id.check_self_button);
        check_manual_button = (TextView) rootView.findViewById(R.id.check_manual_button);
        check_self_date_text = (TextView) rootView.findViewById(R.id.check_self_date_text);
        check_self_time_text = (TextView) rootView.findViewById(R.id.check_self_time_text);
        check_self_switch = (Switch) rootView.findViewById(R.id.check_self_switch);
        manual_switch = (ImageView) rootView.findViewById(R.id.manual_switch);

        check_self_date_relative = (RelativeLayout) rootView.findViewById(R.id.check_self_date_relative);
        check_self_time_relative = (RelativeLayout) rootView.findViewById(R.id.check_self_time_relative);
        check_enable_relative = (RelativeLayout) rootView.findViewById(R.id.check_enable_relative);
        check_date_linear = (LinearLayout) rootView.findViewById(R.id.check_date_linear);

        save_button = (Button) rootView.findViewById(R.id.save_button);

        check_self_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                isSelfCheck = isChecked;
            }
        });
    }

    /**
     * Reapplies the status bar colour each time the fragment is shown again after being hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            FloatWindowHelper.setStatusBarUpper(getActivity(), R.color.main_color);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The switch also gets this click listener, but onClick has no case for its id, so toggling it
     * only takes effect through the checked-change listener.
     */
    private void initListener() {
        check_self_button.setOnClickListener(this);
        check_manual_button.setOnClickListener(this);
        check_self_switch.setOnClickListener(this);
        manual_switch.setOnClickListener(this);

        check_self_date_relative.setOnClickListener(this);
        check_self_time_relative.setOnClickListener(this);
        save_button.setOnClickListener(this);
    }

    /**
     * Resets both tab buttons to their unselected backgrounds and main_color text. Each show
     * method calls it first and then highlights one tab.
     */
    private void initCheckType() {
        check_manual_button.setBackgroundResource(R.drawable.timer_circle_type_tab);
        check_self_button.setBackgroundResource(R.drawable.timer_single_type_tab);
        check_self_button.setTextColor(getResources().getColor(R.color.main_color));
        check_manual_button.setTextColor(getResources().getColor(R.color.main_color));
    }

    /**
     * Automatic tab: hides the manual trigger icon and shows the enable row and the day and time
     * rows.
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
     * Manual tab: the reverse of showCheckSelfTypeView, leaving only the manual trigger icon
     * visible.
     */
    private void showCheckManualTypeView() {
        initCheckType();
        check_enable_relative.setVisibility(View.GONE);
        check_date_linear.setVisibility(View.GONE);
        manual_switch.setVisibility(View.VISIBLE);

        check_manual_button.setBackgroundResource(R.drawable.timer_circle_type_tab2);
        check_manual_button.setTextColor(Color.WHITE);
    }


    @Override
    public void onClick(View view) {
        // The tab buttons change only isCheckSelfScene and the visible rows; nothing is sent until
        // save or the manual icon is pressed.
        switch (view.getId()) {
            case R.id.check_self_button:
                isCheckSelfScene = true;
                showCheckSelfTypeView();
                break;
            case R.id.check_manual_button:
                isCheckSelfScene = false;
                showCheckManualTypeView();
                break;
            // Builds 31 labels, days 1 to 31 each with the same suffix, and preselects the one
            // equal to the current text. For example, the label for day 15 gives index 14. If
            // nothing matches, index 0 (day 1) is used.
            case R.id.check_self_date_relative:
                String itemDate = check_self_date_text.getText().toString().trim();
                List<String> timeRange = new ArrayList<>();
                int timeSelection = 0;
                for (int i = 1; i <= 31; i++) {
                    timeRange.add(i + " \u53f7");
                }
                for (int i = 0; i < timeRange.size(); i++) {
                    if (timeRange.get(i).equals(itemDate)) {
                        timeSelection = i;
                        break;
                    }
                }
                showSelectItemDialog(timeSelection, timeRange);
                break;
            case R.id.check_self_time_relative:
                // The text must have the HH:mm form written by initData or by the picker, because
                // both halves go straight to setSelectedItem. A picked time replaces the text but
                // is not saved.
                String[] split = check_self_time_text.getText().toString().trim().split(":");
                TimePicker picker = new TimePicker(getActivity(), 0);
                picker.setTopLineVisible(false);
                picker.setSelectedItem(split[0], split[1]);
                picker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
                    @Override
                    public void onTimePicked(String hour, String minute) {
                        check_self_time_text.setText(hour + ":" + minute);
                    }
                });
                picker.show();
                break;
            // Does nothing when there is no current gateway. While the request is pending the icon
            // shows its closed image, and it switches back to the open image on both success and
            // error.
            case R.id.manual_switch:
                DeviceInfoBean currentGateway = Cache.getCurrentGateway();
                if (currentGateway != null) {
                    manual_switch.setImageResource(R.drawable.icon_manual_close);
                    WebAPI.manualCheckLeak(currentGateway.getIotId(), new Response.Listener<Object>() {
                        @Override
                        public void onResponse(Object response) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    manual_switch.setImageResource(R.drawable.icon_manual_open);
                                    ToastUtils.Show(context, "\u6210\u529f");
                                }
                            });
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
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
            case R.id.save_button:
                save();
                break;
        }
    }

    /**
     * Acts only on the automatic tab with a current gateway, so on the manual tab the save button
     * does nothing. With the switch on, it creates or updates the scene. With the switch off, it
     * deletes the cached scene, and it does nothing when no scene is cached.
     */
    private void save() {
        final DeviceInfoBean currentGateway = Cache.getCurrentGateway();
        if (currentGateway == null)
            return;
        if (isCheckSelfScene) {
            if (isSelfCheck) {
                // All of the work happens in the confirm handler; cancel closes the dialog without
                // any request.
                CustomAlertDialog customAlertDialog = new CustomAlertDialog(context)
                        .builder()
                        .setTitle("\u6f0f\u4fdd\u81ea\u68c0")
                        .setMsg("\u60a8\u786e\u5b9a\u8981\u8fdb\u884c\u6f0f\u4fdd\u81ea\u68c0\u5417\uff1f")
                        .setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                List<Map> actionsValues = new ArrayList<>();
                                List<Map> caConditions = new ArrayList<>();
                                // An empty time text makes confirm return without sending
                                // anything.
                                if (check_self_time_text.getText().toString().trim().isEmpty())
                                    return;
                                String[] timer = check_self_time_text.getText().toString().trim().split(":");
                                // parseInt drops the padding, so "08:05" gives hour 8 and minutes
                                // 5.
                                int hour = Integer.parseInt(timer[0]);
                                int minutes = Integer.parseInt(timer[1]);
                                String itemDate = check_self_date_text.getText().toString().trim();
                                // If extractNumber returns "15" for the date label, then with
                                // 08:05 the cron built below is "0 5 8 15 * ? ": second 0, minute
                                // 5, hour 8, day 15, every month, no weekday.
                                String dateItem = TengenUtils.extractNumber(itemDate);
                                // Quartz cron: monthly on the chosen day at the chosen time
                                String cron = "0 " + minutes + " " + hour + " " + dateItem + " * ? ";

                                // caConditions holds a single timer condition whose params carry
                                // the cron and its cronType.
                                Map<String, Object> timerCondition = new HashMap<>();
                                Map<String, Object> timerParams = new HashMap<>();
                                timerParams.put("cron", cron);
                                timerParams.put("cronType", "quartz_cron");
                                timerCondition.put("uri", "condition/timer");
                                timerCondition.put("params", timerParams);
                                caConditions.add(timerCondition);

                                // Alongside the cron, the untrimmed label texts for day and time
                                // are passed to the create and update calls.
                                String date = check_self_date_text.getText().toString();
                                String time = check_self_time_text.getText().toString();
                                String name = "CheckSelf";
                                // The single action invokes the gateway's leakCurrentCheck service
                                // with an empty argument map.
                                Map<String, Object> actionParams = new HashMap<>();
                                Map<String, Object> action = new HashMap<>();
                                actionParams.put("iotId", currentGateway.getIotId());
                                actionParams.put("serviceName", "leakCurrentCheck");
                                actionParams.put("serviceArgs", new HashMap<>());
                                action.put("params", actionParams);
                                action.put("uri", "action/device/invokeService");
                                actionsValues.add(action);

                                // With no cached scene a new one is created; otherwise the
                                // existing one is updated by checkSelfScene.id. The gateway is
                                // read again from Cache here rather than taken from the captured
                                // currentGateway.
                                if (Cache.getCheckSelfScene() == null && Cache.getCurrentGateway() != null) {
                                    WebAPI.createScene(name, Cache.getCurrentGateway().getIotId(), time, date, actionsValues, caConditions, new Response.Listener<Object>() {
                                        @Override
                                        public void onResponse(Object response) {
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // initData runs again after a create so the view is
                                                    // rebuilt from Cache.
                                                    initData();
                                                    ToastUtils.Show(context, "\u6210\u529f");
                                                }
                                            });

                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.Show(context, error.getLocalizedMessage());
                                                }
                                            });
                                        }
                                    });
                                } else if (Cache.getCurrentGateway() != null) {
                                    // A successful update only shows a toast and does not call
                                    // initData.
                                    WebAPI.updateScene(checkSelfScene.id, name, Cache.getCurrentGateway().getIotId(), time, date, actionsValues, caConditions, new Response.Listener<Object>() {
                                        @Override
                                        public void onResponse(Object response) {
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.Show(context, "\u6210\u529f");
                                                }
                                            });
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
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
                        }).setNegativeButton("\u53d6\u6d88", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                customAlertDialog.show();
            } else {
                // Switch off with a cached scene: after confirmation, the scene is deleted by
                // checkSelfScene.id.
                if (Cache.getCheckSelfScene() != null) {
                    CustomAlertDialog customAlertDialog = new CustomAlertDialog(context)
                            .builder()
                            .setTitle("\u6f0f\u4fdd\u81ea\u68c0")
                            .setMsg("\u60a8\u786e\u5b9a\u8981\u5173\u95ed\u81ea\u52a8\u6f0f\u4fdd\u81ea\u68c0\u5417\uff1f")
                            .setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    WebAPI.deleteScene(checkSelfScene.id, new Response.Listener<Object>() {
                                        @Override
                                        public void onResponse(Object response) {
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.Show(context, "\u6210\u529f");
                                                    // The cache is cleared before initData so the view
                                                    // falls back to the manual tab and the default day
                                                    // and time.
                                                    Cache.clearCheckSelfScene();
                                                    initData();
                                                }
                                            });

                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.Show(context, error.getLocalizedMessage());
                                                }
                                            });
                                        }
                                    });
                                }
                            }).setNegativeButton("\u53d6\u6d88", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            });
                    customAlertDialog.show();
                }
            }
        }
    }

    /**
     * Shows the labels in a WheelView with offset 2, starting at the given index. Confirm copies
     * the chosen label into the date text, and cancel leaves the text unchanged.
     */
    private void showSelectItemDialog(int selection, List<String> timeRange) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.wheel_view, new LinearLayout(getActivity()), false);
        final WheelView wheelView = (WheelView) contentView.findViewById(R.id.wheel_view_wv);
        wheelView.setOffset(2);
        wheelView.setItems(timeRange);
        wheelView.setSeletion(selection);
        new AlertDialog.Builder(getActivity(), com.gxz.R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setView(contentView)
                .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String selectedItem = wheelView.getSeletedItem();
                        check_self_date_text.setText(selectedItem);
                    }
                })
                .setNegativeButton("\u53d6\u6d88", null).show();
    }
}
