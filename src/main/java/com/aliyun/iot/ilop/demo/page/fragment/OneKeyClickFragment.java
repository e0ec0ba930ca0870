/*
 * Shows the devices from DeviceInfoBean.get() as a grid of selectable tiles and lets the user
 * switch the selected circuit breakers open or closed in one request through the current gateway.
 * Tapping a tile toggles its iotId in the static clickDeviceIds list. The open and close buttons
 * ask for confirmation, check each selected device's status, gather the breaker addresses and send
 * them with WebAPI.oneButtonSwitch. Pushes on the /thing/properties channel topic repaint the
 * matching visible tile, and EventBus reload messages or the four-second poll rebuild the grid
 * through initData, which also empties the selection. onCreateView must run first, since it finds
 * the views and sets the context the other methods use.
 */
package com.aliyun.iot.ilop.demo.page.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aliyun.alink.linksdk.channel.core.base.AError;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileSubscrbieListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.ilop.demo.page.adapter.DeviceGridViewAdapter;
import com.aliyun.iot.ilop.demo.page.bean.MQTTItemsBean;
import com.aliyun.iot.ilop.demo.tgData.Cache;
import com.aliyun.iot.ilop.demo.tgData.DeviceDataUtils;
import com.aliyun.iot.ilop.demo.tgData.DeviceInfoBean;
import com.aliyun.iot.ilop.demo.tgData.DeviceMessage;
import com.aliyun.iot.ilop.demo.tgData.MessageEvent;
import com.aliyun.iot.ilop.demo.tgData.WebAPI;
import com.aliyun.iot.ilop.demo.utils.CustomAlertDialog;
import com.aliyun.iot.ilop.demo.utils.FloatWindowHelper;
import com.aliyun.iot.ilop.demo.utils.ToastUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.tengen.master.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class OneKeyClickFragment extends Fragment implements View.OnClickListener{

    private GridView click_device_items;
    private Button one_key_open;
    private Button one_key_close;
    /**
     * Set to the fragment whose view was created most recently; cleared when that fragment is
     * destroyed.
     */
    public static OneKeyClickFragment instance;
    private Context context;
    /**
     * Holds the grid's devices in adapter order, so a grid position indexes it directly; initData
     * refills this same list object instead of replacing it.
     */
    private List<DeviceInfoBean> deviceInfoBeanList = new ArrayList<>();
    /**
     * iotIds of the tiles the user has ticked, without duplicates; it is static and shared by
     * every instance, and initData swaps in a new empty list on each reload.
     */
    public static List<String> clickDeviceIds = new ArrayList<>();
    private DeviceGridViewAdapter deviceGridViewAdapter;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructed the fragment; channel and network callbacks use it to reach the views.
     */
    private Handler mHandler = new Handler();
    /**
     * Replaced by startTimer and set to null by stopTimer.
     */
    private Timer timer = new Timer();
    private TestType currentType = TestType.Cancel;
    /**
     * Registered in onCreateView, unregistered in onDestroyView.
     */
    private IMobileDownstreamListener downstreamListener;

    /**
     * Creates a new fragment carrying the given bundle as its arguments.
     */
    public static Fragment getInstance(Bundle bundle){
        Fragment fragment = new OneKeyClickFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context comes from the container, so this needs a non-null container; the view is
        // inflated without a parent and attached by the caller.
        View view = inflater.inflate(R.layout.fragment_one_key_controller, null);
        context = container.getContext();
        instance = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            FloatWindowHelper.setStatusBarUpper(getActivity(),R.color.main_color);
        }

        initView(view);
        // onCreateView can run again after onDestroyView while the fragment lives on, and
        // unregistering only happens in onDestroy, so the check avoids registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initData();

        // A tap toggles the tile's tick image and keeps clickDeviceIds in step with it; the
        // image's visibility, not the list, decides which way the toggle goes.
        click_device_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceGridViewAdapter.ViewHolder holder = (DeviceGridViewAdapter.ViewHolder)view.getTag();
                Log.e("OneKeyClickFragment", "deviceInfoBeanList.size: "+deviceInfoBeanList.size());
                Log.e("OneKeyClickFragment", "deviceInfoBeanList: "+deviceInfoBeanList);
                // Position maps straight into deviceInfoBeanList because the adapter was built on
                // that same list.
                String iotId = deviceInfoBeanList.get(position).getIotId();
                if(holder.device_select_image.getVisibility() == View.VISIBLE){
                    holder.device_select_image.setVisibility(View.GONE);
                    clickDeviceIds.remove(iotId);
                }else{
                    holder.device_select_image.setVisibility(View.VISIBLE);
                    // The contains check keeps an iotId from being listed twice, so num in the
                    // switch request counts each device once.
                    if(!clickDeviceIds.contains(iotId))
                        clickDeviceIds.add(iotId);
                }
                Log.e("======================", "clickDeviceIds.size()="+clickDeviceIds.size()+clickDeviceIds);
            }
        });

        // Subscribes this topic on the mobile channel; the result is only logged, and messages for
        // it arrive through the downstream listener below.
        String topic = "/thing/properties";
        MobileChannel.getInstance().subscrbie(topic, new IMobileSubscrbieListener() {

            @Override
            public void onSuccess(String topic) {
                ALog.d("OneKeyClickFragment", "onSuccess, topic = " + topic);
            }

            @Override
            public void onFailed(String topic, AError aError) {
                ALog.d("OneKeyClickFragment", "onFailed, topic = " + topic);
            }

            @Override
            public boolean needUISafety() {
                return false;
            }
        });

        // The listener is kept in a field so onDestroyView can unregister exactly this object;
        // shouldHandle accepts every topic, and onCommand filters them.
        MobileChannel.getInstance().registerDownstreamListener(false, downstreamListener = new IMobileDownstreamListener() {
            @Override
            public void onCommand(String aTopic, String data) {
                switch (aTopic) {
                    case "/thing/properties":
                        //  开放属性(properties) 订阅主题
                        try {
                            ALog.e("One Key Clik", "接收到Topic = " + aTopic + ", data=" + data);
                            Gson gson = new Gson();
                            JSONObject payload = new JSONObject(data);
                            // The payload must hold an "items" object, parsed with Gson, and an
                            // "iotId"; a missing key throws JSONException, which is caught below,
                            // and the message is dropped.
                            final MQTTItemsBean mqttItemsBean = gson.fromJson(payload.get("items").toString(), MQTTItemsBean.class);
                            final Object iotId = payload.get("iotId");
                            // A push without a reclosing-state value changes nothing on screen.
                            if (mqttItemsBean.getCircuitBreakerReclosingState().value != null) {
                                // Pushes arrive on the channel's thread; the tiles change on the
                                // main thread.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (int i = 0; i < deviceInfoBeanList.size(); i++) {
                                            // The raw value from payload.get is compared to a String,
                                            // so it matches only when iotId arrives as a JSON
                                            // string.
                                            if (deviceInfoBeanList.get(i).getIotId().equals(iotId)) {
                                                // Grid child 0 shows the first visible entry; an
                                                // entry scrolled out of view has no tile to change.
                                                View tile = click_device_items.getChildAt(i - click_device_items.getFirstVisiblePosition());
                                                if (tile == null) {
                                                    continue;
                                                }
                                                DeviceGridViewAdapter.ViewHolder holder = (DeviceGridViewAdapter.ViewHolder) (tile.getTag());
                                                // A value of "1" shows the closed label with the
                                                // selected background; any other value shows the
                                                // open label with the closed-panel background.
                                                if (mqttItemsBean.getCircuitBreakerReclosingState().value.equals("1")) {
                                                    holder.device_date.setText("已合闸");
                                                    holder.device_panel_bg.setBackgroundResource(R.drawable.device_grid_select);
                                                } else {
                                                    holder.device_date.setText("已分闸");
                                                    holder.device_panel_bg.setBackgroundResource(R.drawable.device_panel_close);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
            @Override
            public boolean shouldHandle(String aTopic) {
                return true;
            }
        });

        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent messageEvent) {
        String message = messageEvent.getMessage();
        Log.e("OneKey", "onMoonEvent==================message===================" + message);
        if (message.equals(getString(R.string.intent_need_load_all_view)) || message.equals(getString(R.string.intent_need_load_one_key_view))) {
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("OneKeyClick", "==============setUserVisibleHint==============" + isVisibleToUser);
        if (isVisibleToUser) {
            stopTimer();
        } else {
            //暂停子线程
            stopTimer();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                FloatWindowHelper.setStatusBarUpper(getActivity(),R.color.main_color);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // onCreateView registers a new listener when the view is made again.
        MobileChannel.getInstance().unRegisterDownstreamListener(downstreamListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        stopTimer();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Polls every four seconds, starting at once, and only while a gateway is cached; the reload
     * reads DeviceInfoBean.get() rather than the response, and errors are ignored.
     */
    public void startTimer(){
        Log.e("OneKeyClick", "=============================startTimer==========================");
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (Cache.getCurrentGateway() != null) {
                    Log.e("OneKey", "Cache.getCurrentGateway().getIotId(): " + Cache.getCurrentGateway().getIotId());

                    WebAPI.loadDeviceByGateway(Cache.getCurrentGateway().getIotId(), new Response.Listener<List<DeviceInfoBean>>() {
                        @Override
                        public void onResponse(List<DeviceInfoBean> response) {
                            // An empty response triggers no reload, so the grid and selection stay
                            // as they were.
                            if (response.size() > 0) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // initData touches the views, so it is posted to the main
                                        // looper instead of running on the timer's thread.
                                        initData();
                                    }
                                });
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
                }
            }
        }, 0, 4 * 1000);
    }

    /**
     * After the first call the field is null, so repeated calls only log.
     */
    public void stopTimer(){
        Log.e("OneKeyClick", "=============================stopTimer==========================");
        if(timer != null){
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    private void initView(View view){
        click_device_items = (GridView) view.findViewById(R.id.click_device_items);
        // A transparent selector hides the grid's press highlight; selection is shown only by each
        // tile's tick image.
        click_device_items.setSelector(new ColorDrawable(Color.TRANSPARENT));
        one_key_close = (Button) view.findViewById(R.id.one_key_close);
        one_key_open = (Button) view.findViewById(R.id.one_key_open);
        one_key_close.setOnClickListener(this);
        one_key_open.setOnClickListener(this);
    }

    /**
     * Reloads from DeviceInfoBean.get() and starts a new empty selection. The adapter is rebuilt
     * only when there is at least one device, so with none the grid keeps its previous adapter.
     */
    private void initData(){
        clickDeviceIds = new ArrayList<>();
        deviceInfoBeanList.clear();
        deviceInfoBeanList.addAll(DeviceInfoBean.get());
        if(deviceInfoBeanList.size()>0){
            deviceGridViewAdapter = new DeviceGridViewAdapter(context, deviceInfoBeanList, clickDeviceIds);
            click_device_items.setAdapter(deviceGridViewAdapter);
        }
    }

    @Override
    public void onClick(View v) {

        if(clickDeviceIds.size() == 0){
            new MaterialDialog.Builder(context)
                    .content("请选择线路")
                    .positiveText("确定")
                    .show();
            return;
        }

        switch (v.getId()){
            case R.id.one_key_close:
                new CustomAlertDialog(context).builder()
                        .setTitle("一键开关")
                        .setMsg("您确定要一键关闭已选断路器线路吗？")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // false sends ctrlValue 0; the open button below passes true for
                                // ctrlValue 1.
                                clickOpenSwitch(false);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                break;
            case R.id.one_key_open:
                new CustomAlertDialog(context).builder()
                        .setTitle("一键开关")
                        .setMsg("您确定要一键打开已选断路器线路吗？")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clickOpenSwitch(true);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        })
                        .show();
                break;
        }
    }

    public enum TestType {
        Cancel, OneToEight, NineToSixteen, All
    }

    private void clickOpenSwitchTest(boolean isOpen) {
        Map<String, Object> maps = new HashMap<>();
        List<Integer> selectAddress = new ArrayList<>();
        for (int i = 0; i < clickDeviceIds.size(); i++) {
            if (DeviceInfoBean.get(clickDeviceIds.get(i)) != null) {
                if (!DeviceDataUtils.checkStatusSuccess(DeviceInfoBean.get(clickDeviceIds.get(i)).getStatus())) {
                    String errorMessage = "您有设备处于" + DeviceDataUtils.getStatusStr(DeviceInfoBean.get(clickDeviceIds.get(i)).getStatus()) + "状态";
                    new MaterialDialog.Builder(context)
                            .content(errorMessage)
                            .positiveText("确定")
                            .show();
                    return;
                }
            }
            selectAddress.add(DeviceMessage.get(clickDeviceIds.get(i)).CircuitBreakerAddress.value);
        }
        Collections.sort(selectAddress);

        if (currentType == TestType.OneToEight) {
            maps.put("test_ctrl_0", isOpen);
            maps.put("address", "1-8");
        } else if (currentType == TestType.NineToSixteen) {
            maps.put("test_ctrl_0", isOpen);
            maps.put("address", "9-16");
        } else if (currentType == TestType.All) {
            maps.put("test_ctrl_0", isOpen);
            maps.put("address", "1-16");
        }

        DeviceInfoBean currentGateway = Cache.getCurrentGateway();
        if (currentGateway != null) {
            WebAPI.oneButtonSwitch(currentGateway.getIotId(), maps, new Response.Listener<Object>() {
                @Override
                public void onResponse(Object response) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            currentType = TestType.Cancel;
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
                            currentType = TestType.Cancel;
                            ToastUtils.Show(context, error.getLocalizedMessage());
                        }
                    });
                }
            });
        }
    }

    /*  一键开关代码  */
    private void clickOpenSwitch(boolean isOpen){
        // Any selected device whose status fails the check stops the whole request, with a dialog
        // naming that status, before anything is sent.
        Map<String, Object> maps = new HashMap<>();
        List<Integer> selectAddress = new ArrayList<>();
        int ctrlValue;
        if(isOpen)
            ctrlValue = 1;
        else
            ctrlValue = 0;
        for(int i=0;i<clickDeviceIds.size();i++){
            if(DeviceInfoBean.get(clickDeviceIds.get(i)) != null){
                if (!DeviceDataUtils.checkStatusSuccess(DeviceInfoBean.get(clickDeviceIds.get(i)).getStatus())) {
                    String errorMessage = "您有设备处于" + DeviceDataUtils.getStatusStr(DeviceInfoBean.get(clickDeviceIds.get(i)).getStatus()) + "状态";
                    new MaterialDialog.Builder(context)
                            .content(errorMessage)
                            .positiveText("确定")
                            .show();
                    return;
                }
            }
            // An address is collected only for ids that DeviceInfoBean still knows; requireNonNull
            // throws if such an id has no DeviceMessage.
            if(DeviceInfoBean.get(clickDeviceIds.get(i)) != null)
                selectAddress.add(Objects.requireNonNull(DeviceMessage.get(clickDeviceIds.get(i))).CircuitBreakerAddress.value);
        }
        // Addresses go out in ascending order; for example, breakers at 5, 2 and 9 opened together
        // send address [2, 5, 9], ctrlValue 1 and num 3.
        Collections.sort(selectAddress);

        maps.put("address", selectAddress);
        maps.put("ctrlValue", ctrlValue);
        // num counts every selected id, including any that added no address.
        maps.put("num", clickDeviceIds.size());

        DeviceInfoBean currentGateway = Cache.getCurrentGateway();
        // With no gateway cached, nothing is sent and the user gets no message; the toasts run
        // through mHandler.
        if (currentGateway != null) {
            WebAPI.oneButtonSwitch(currentGateway.getIotId(), maps, new Response.Listener<Object>() {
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
}
