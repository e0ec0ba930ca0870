/*
 * Shows the home tab: a pull-to-refresh grid of the devices under one chosen gateway, a drop-down
 * title list for switching gateways, and a popup menu of ways to add a device. listByAccount
 * fetches the account's gateways and picks the current one (the first, unless one matches the
 * "prefGateWay" preference), then loads that gateway's devices into the grid; onItemClick does the
 * same for a gateway picked from the title list. EventBus messages trigger reloads or start and
 * stop a bind poll, in which startBind runs fresh every 4 seconds on a Timer and fresh tries to
 * bind the device held in Device_bind_apMode's static fields. The shared count times and the flag
 * bindPaused tie the message handler, the Timer task and onPause/onStart together, so a poll stops
 * while the fragment is paused and carries on afterward. A reported invalid IoT token logs the
 * user out and opens the login screen.
 */
package com.aliyun.iot.ilop.demo.page.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.listener.IoTTokenInvalidListener;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.ilop.demo.TenGenConfig;
import com.aliyun.iot.ilop.demo.page.adapter.DeviceViewAdapter;
import com.aliyun.iot.ilop.demo.page.adapter.HomeTopAdapter;
import com.aliyun.iot.ilop.demo.page.apAdd.Step_1;
import com.aliyun.iot.ilop.demo.page.device.bean.Device;
import com.aliyun.iot.ilop.demo.page.device.bind.DeviceBindBusiness;
import com.aliyun.iot.ilop.demo.page.device.bind.Device_bind_apMode;
import com.aliyun.iot.ilop.demo.page.device.bind.NewOneKeyBind;
import com.aliyun.iot.ilop.demo.page.device.bind.OnBindDeviceCompletedListener;
import com.aliyun.iot.ilop.demo.page.ilopmain.ControllerActivity;
import com.aliyun.iot.ilop.demo.page.login3rd.OALoginActivity;
import com.aliyun.iot.ilop.demo.tgData.Cache;
import com.aliyun.iot.ilop.demo.tgData.DeviceDataUtils;
import com.aliyun.iot.ilop.demo.tgData.DeviceInfoBean;
import com.aliyun.iot.ilop.demo.tgData.MessageEvent;
import com.aliyun.iot.ilop.demo.tgData.WebAPI;
import com.aliyun.iot.ilop.demo.utils.FloatWindowHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tengen.master.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener of the gateway title list and as the token-invalid listener it
 * registers with the credential manager in onCreateView.
 */
public class HomeTabFragment extends Fragment implements AdapterView.OnItemClickListener, IoTTokenInvalidListener {
    private String        TAG = HomeTabFragment.class.getSimpleName();
    /**
     * Context of the container the view was inflated into, set in onCreateView; used for adapters,
     * animations and intents.
     */
    private Context       context;
    private ImageView     home_title_image;
    private TextView      home_title_text;
    private ListView      home_title_list;
    private RelativeLayout     home_title_layout;
    private ImageView     home_device_img;
    private RelativeLayout     home_device_info;
    private TextView      home_gateway_name;
    private TextView      home_gateway_status;
    private View          home_loading;
    private GridView      home_device_list;
    private PtrFrameLayout mPtrFrameLayout;

    private FrameLayout mIlopMainMenu;
    private Button mIlopMainAddBtn;
    private Button mIlopMainMenuScanBtn;
    private Button mIlopMainMenuAddDeviceBtn;
    private Button mIlopMainNotificationBtn;

    private HomeTopAdapter homeTopAdapter;
    private DeviceViewAdapter deviceViewAdapter;
    /**
     * Gateway currently on screen; onItemClick compares its iotId with the tapped item so that
     * picking the same gateway only collapses the list.
     */
    private DeviceInfoBean   currentDeviceInfo;
    private Activity mContext;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that built
     * the fragment; network callbacks post their view updates through it.
     */
    private Handler mHandler = new Handler();
    /**
     * Empty bundle handed to the router when opening the add-device page.
     */
    private Bundle mBundle = new Bundle();
    /**
     * Filled by updateView from the cached device list and replaced by that list in onItemClick's
     * error path.
     */
    private List<DeviceInfoBean> deviceInfoList = new ArrayList<>();
    /**
     * Cleared and refilled by each listByAccount success with more than zero gateways, then passed
     * to Cache.setGatewayInfoBeans.
     */
    private List<DeviceInfoBean> gatewayInfoList = new ArrayList<>();
    private boolean  isFinishAddDevice = false;

    /**
     * True once onPause has cancelled the poll; a "bind" message clears it, and onStart needs it
     * set to resume the poll.
     */
    private boolean bindPaused;
    /**
     * Number of fresh calls in the current bind poll, 0 when none is running; volatile because the
     * Timer thread and the main thread both read and write it.
     */
    private volatile int times = 0;
    /**
     * Timer of the current bind poll; startBind replaces it, and stopBind, onPause and the end of
     * the poll cancel it.
     */
    Timer timer;

    private Application app;

    /**
     * Order matters: the views must be bound in initView before listByAccount starts, because its
     * callbacks write into those views.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hometab_fragment_layout, null);
        context = container.getContext();
        mContext = getActivity();
        // EventBus throws when an already registered subscriber registers again, so the check lets
        // the view be created again after onDestroyView or without it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        FloatWindowHelper.setStatusBarUpper(getActivity(),R.color.main_title_color);

        app = getActivity().getApplication();
        // Runs before the views exist; with GPS off it opens the location settings screen at once.
        initPermission();
        initView(view);
        // Makes onIoTTokenInvalid the target of token-invalid reports for this application.
        IoTCredentialManageImpl.getInstance(app).setIotTokenInvalidListener(this);
        listByAccount();
        return view;
    }

    /**
     * Runs on the main thread because of ThreadMode.MAIN, so it may touch views and the refresh
     * layout directly; messages other than the four it checks are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent messageEvent) {
        String message = messageEvent.getMessage();
        Log.e(TAG,"=========onMoonEvent=======message: "+ message);
        // Either of the two load strings triggers a full reload of gateways and devices.
        if (message.equals(getString(R.string.intent_need_load_all_view)) || message.equals(getString(R.string.intent_load_all_view))) {
            listByAccount();
        }else if (message.equals("bind")){
            // A bind request always restarts the count at 1 and clears bindPaused. Pull-to-refresh stays
            // disabled until the poll ends.
            times = 1;
            bindPaused = false;
            mPtrFrameLayout.setEnabled(false);
            startBind();
        }else if (message.equals("stopBind")){
            // Clearing the count keeps onStart from restarting the stopped poll.
            times = 0;
            // The Timer is null when no poll was ever started, so the check keeps a stray
            // "stopBind" from failing.
            if (timer!=null){
                timer.cancel();
                timer.purge();
            }
        }
    }


    /**
     * The task runs on the Timer's own thread, first at once and then every 4000 ms; each run
     * calls fresh, which raises times by one.
     */
    private void startBind(){
        // A poll still running is cancelled, so only one Timer thread binds at a time.
        if (timer!=null){
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                fresh();
                Log.e("OnHomeFragment_Run::::",times+"times");
                // Worked count: a "bind" message sets times to 1, so after the nth run times is n
                // + 1; the test first passes after run 15, which comes 56 seconds after the start
                // (runs at 0, 4, ..., 56 s).
                if (times>15){
                    Log.e("OnHomeFragment_Run::::","Bind END!!!!!!!!");
                    times = 0;
                    // Cancelling from inside the task lets the current run finish but schedules no
                    // more; times back at 0 keeps onStart from restarting it.
                    timer.cancel();
                    timer.purge();
                    // This code runs on the Timer thread, so re-enabling pull-to-refresh is posted
                    // to the UI thread.
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPtrFrameLayout.setEnabled(true);
                        }
                    });
                }
            }
        },0, 4*1000);
    }

    /**
     * Binds every view, sets up the pull-to-refresh header and wires all click listeners; it must
     * run before any method that writes to these fields.
     */
    private void initView(View view) {
        mIlopMainAddBtn = (Button)view.findViewById(R.id.ilop_main_add_btn);
        mIlopMainMenuScanBtn = (Button)view.findViewById(R.id.ilop_main_menu_scan_btn);
        mIlopMainMenuAddDeviceBtn = (Button) view.findViewById(R.id.ilop_main_menu_add_device_btn);
        mIlopMainNotificationBtn = (Button) view.findViewById(R.id.ilop_main_notification_btn);

        mIlopMainMenu = (FrameLayout) view.findViewById(R.id.ilop_main_menu);

        home_device_list = (GridView) view.findViewById(R.id.home_device_list);
        home_device_info = (RelativeLayout) view.findViewById(R.id.home_device_info);
        home_device_img = (ImageView) view.findViewById(R.id.home_device_img);
        home_gateway_name = (TextView) view.findViewById(R.id.home_gateway_name);
        home_gateway_status = (TextView) view.findViewById(R.id.home_gateway_status);
        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.material_style_ptr_frame);
        home_title_image = (ImageView) view.findViewById(R.id.home_title_image);
        home_loading = view.findViewById(R.id.home_loading);
        home_title_layout = (RelativeLayout) view.findViewById(R.id.home_title_layout);
        home_title_text = (TextView) view.findViewById(R.id.home_title_text);
        home_title_list = (ListView) view.findViewById(R.id.home_title_list);
        home_title_list.setOnItemClickListener(this);
        // Setting a click listener, even null, makes the view clickable, so the loading overlay
        // takes taps instead of passing them to the views beneath it.
        home_loading.setOnClickListener(null);
        home_loading.setOnTouchListener(null);
        final MaterialHeader header = new MaterialHeader(context);
        // A scheme with one colour keeps the spinner from cycling through colours.
        final int[] colors = {0xff41bc55};
        header.setColorSchemeColors(colors);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, PtrLocalDisplay.dp2px(10));
        header.setPtrFrameLayout(mPtrFrameLayout);
        // Called before any gateway is loaded; with no cached gateway the title bar stays hidden
        // until a load calls it again.
        initTopTitleView();

        // The header shows for at least one second and takes one second to close.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setDurationToCloseHeader(1000);
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                Log.e(TAG,"=========================RefreshBegin============================");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPtrFrameLayout.refreshComplete();
                        }
                    }, 3000);
                listByAccount();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

                // Allows the pull only at the top of a ScrollView; for example, a ScrollView
                // scrolled down by 120 px refuses it, while any other content type always allows
                // it.
                return !(content instanceof ScrollView) || content.getScrollY() == 0;
            }
        });

        // Opens the controller screen for the cached current gateway, flagged as a gateway; with
        // no gateway cached the tap does nothing. The gateway name below does the same.
        home_device_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceInfoBean currentGateway = Cache.getCurrentGateway();
                if (currentGateway != null) {
                    Intent intent = new Intent(context, ControllerActivity.class);
                    intent.putExtra(getString(R.string.intent_key_isGateway), true);
                    intent.putExtra("DeviceInfoBean", currentGateway);
                    context.startActivity(intent);
                }
            }
        });

        mIlopMainAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initPopWindow();
            }
        });

        // A tap anywhere on the menu overlay hides it; onPause also hides it.
        mIlopMainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIlopMainMenu.setVisibility(View.INVISIBLE);
            }
        });

        mIlopMainMenuAddDeviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.getInstance().toUrl(getContext(), "page/ilopadddevice", mBundle);
            }
        });

        mIlopMainNotificationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), AlarmFragment.class));
            }
        });

        home_gateway_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceInfoBean currentGateway = Cache.getCurrentGateway();
                if (currentGateway != null) {
                    Intent intent = new Intent(context, ControllerActivity.class);
                    intent.putExtra(getString(R.string.intent_key_isGateway), true);
                    intent.putExtra("DeviceInfoBean", currentGateway);
                    context.startActivity(intent);
                }
            }
        });
        // The list's visibility picks the action: when visible, topON fades it out; otherwise
        // topOff builds a fresh adapter and fades the list in.
        home_title_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (home_title_list.getVisibility() == View.VISIBLE) {
                    topON();
                } else {
                    topOff();
                }
            }
        });
    }

    private void initTopTitleView() {
        // The title bar appears only when a current gateway is cached; the arrow image shows
        // unless exactly one gateway is listed.
        DeviceInfoBean currentGateway = Cache.getCurrentGateway();
        if (currentGateway != null) {
            List<DeviceInfoBean> devices = DeviceInfoBean.getGateway();
            if (devices.size() == 1) {
                home_title_image.setVisibility(View.GONE);
            } else {
                home_title_image.setVisibility(View.VISIBLE);
            }
            home_title_layout.setVisibility(View.VISIBLE);
            home_title_text.setText(currentGateway.getDeviceName());
        } else {
            home_title_layout.setVisibility(View.GONE);
            home_title_image.setVisibility(View.GONE);
        }


    }

    //控制top隐藏
    private void topON() {
        // setFillAfter keeps the arrow at its rotated end position; the list stays VISIBLE until
        // the fade ends, so a tap during the fade still finds it open.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.home_view_rotate_on);
        animation.setFillAfter(true);
        home_title_image.startAnimation(animation);
        Animation fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.home_view_alpha_off);
        home_title_list.startAnimation(fadeAnimation);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                home_title_list.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    //控制top展开
    private void topOff() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.home_view_rotate_off);
        animation.setFillAfter(true);
        home_title_image.startAnimation(animation);
        // A new adapter is set each time the list opens, and onItemClick reads the tapped item
        // from this adapter.
        homeTopAdapter = new HomeTopAdapter();
        home_title_list.setAdapter(homeTopAdapter);
        Animation fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.home_view_alpha_on);
        home_title_list.setAnimation(fadeAnimation);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                home_title_list.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }



    public void initPermission() {

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // With the GPS provider on, fine-location permission is requested only if not yet granted;
        // with it off, a toast is shown and the location settings screen is opened.
        if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {

            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.e("BRG", "没有权限");
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);

            }
        } else {
            Log.e("BRG", "系统检测到未开启GPS定位服务");
            Toast.makeText(getActivity(), "系统检测到未开启GPS定位服务", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();

            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 1315);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For request code 1, an empty result array, as on a cancelled request, is treated like a
        // denial and shows the long toast.
        if (requestCode == 1) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "定位权限被禁止，相关功能无法使用！", Toast.LENGTH_LONG).show();
            }
        }
    }

        @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items come from the adapter topOff set; tapping the gateway already shown only collapses
        // the list, with no network call.
        final DeviceInfoBean item = (DeviceInfoBean) homeTopAdapter.getItem(position);
        if (currentDeviceInfo!=null&&item!=null&&item.getIotId().equals(currentDeviceInfo.getIotId())){
            topON();
            return;
        }
        Log.e(TAG,"onItemClick====="+item.toJson());
        // Set before the request returns, so tapping the same gateway again while it loads just
        // collapses the list.
        currentDeviceInfo = item;

        // Stored before the load finishes, so a later listByAccount picks this gateway even if
        // this load fails.
        TenGenConfig.setPreference("prefGateWay",item.getIotId(),getContext());

        // Success with devices goes on to the scene list; success with none falls back to
        // updateView; failure shows the cached device list under the new gateway's name.
        WebAPI.loadDeviceByGateway(item.getIotId(), new Response.Listener<List<DeviceInfoBean>>() {
            @Override
            public void onResponse(List<DeviceInfoBean> response) {
                // Cached before the scene request so that initTopTitleView, run in the posted
                // update, shows the new gateway's name.
                Cache.setCurrentGateway(item);
                final List<DeviceInfoBean> listDevices = new ArrayList<>();
                listDevices.addAll(response);
                Log.e(TAG,"=============response.size====="+response.size());
                if (response.size()>0){
                    // Only gates the view update: the scene-list reply itself is not read, and on
                    // its failure the grid keeps its previous adapter while the name, status and
                    // title list update.
                    WebAPI.getSceneList(new Response.Listener<Object>() {
                        @Override
                        public void onResponse(Object response) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    deviceViewAdapter = new DeviceViewAdapter(context, listDevices);
                                    home_device_list.setAdapter(deviceViewAdapter);
                                    setGridViewHeightBasedOnChildren(home_device_list);
                                    home_gateway_name.setText(item.getDeviceName());
                                    home_gateway_status.setText(DeviceDataUtils.getStatusStr(item.getStatus()));
                                    initTopTitleView();
                                    // The three messages ask whatever subscribes to them to reload
                                    // their battery, timer and one-key views for the new gateway.
                                    EventBus.getDefault().post(new MessageEvent(getString(R.string.intent_need_load_battery_view)));
                                    EventBus.getDefault().post(new MessageEvent(getString(R.string.intent_need_load_timer_view)));
                                    EventBus.getDefault().post(new MessageEvent(getString(R.string.intent_need_load_one_key_view)));
                                    topON();
                                }
                            });
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (home_loading != null) {
                                        home_loading.setVisibility(View.GONE);
                                    }
                                    home_gateway_name.setText(item.getDeviceName());
                                    home_gateway_status.setText(DeviceDataUtils.getStatusStr(item.getStatus()));
                                    topON();
                                    mPtrFrameLayout.refreshComplete();
                                }
                            });
                        }
                    });
                }
                else{
                    Log.e(TAG,"=============response.size=========00000000000000");
                    // With zero devices under the gateway, updateView shows the cached device list
                    // or hides the panel when that is empty too.
                    updateView();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Cache.setCurrentGateway(item);
                        initTopTitleView();
                        if (home_loading != null) {
                            home_loading.setVisibility(View.GONE);
                        }
                        // Falls back to the cached device list and stores it in deviceInfoList, so
                        // updateView later clears and refills this same list.
                        deviceInfoList = Cache.getDeviceInfoBeans();
                        deviceViewAdapter = new DeviceViewAdapter(context, deviceInfoList);
                        home_device_list.setAdapter(deviceViewAdapter);
                        home_gateway_name.setText(item.getDeviceName());
                        home_gateway_status.setText(DeviceDataUtils.getStatusStr(item.getStatus()));
                        topON();
                        mPtrFrameLayout.refreshComplete();
                    }
                });
            }
        });
    }

    // 将GridView嵌套进ScrollView中
    public void setGridViewHeightBasedOnChildren(GridView gridView) {
        // 获取GridView对应的Adapter
        ListAdapter listAdapter = gridView.getAdapter();
        // With no adapter there is nothing to measure and the GridView's height is left unchanged.
        if (listAdapter == null) {
            return;
        }

        // Each item is measured unconstrained and counted as its own row, then the spacing between
        // rows is added: 3 items of 100 px with 8 px vertical spacing give 300 + 8 * 2 = 316 px.
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing null as the convertView makes the adapter build a new view for each item,
            // used only for measuring.
            View listItem = listAdapter.getView(i, null, gridView);
            // 测量子View的尺寸
            listItem.measure(0, 0);
            // 获取子View的高度，并累加
            totalHeight += listItem.getMeasuredHeight();
        }

        // 获得GridView的布局
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // 子View高度之和加上各项之间的间距
        params.height = totalHeight + gridView.getVerticalSpacing() * (listAdapter.getCount() - 1);

        // 设置GridView的布局参数
        gridView.setLayoutParams(params);
    }


    /**
     * Maps 0 to 1 and every other value, such as 1, 2 or -1, to 0.
     */
    public int switchOpposite(int status) {
        if (status == 0) {
            return 1;
        }
        return 0;
    }





    /**
     * Main loader: asks for the account's bindings and expects a JSONObject with a "data" array
     * and a "total" count; with zero gateways it shows cached devices, otherwise it picks the
     * current gateway and loads its devices.
     */
    private void listByAccount() {

        WebAPI.ListBindingByAccount(true, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                Log.e("Home", "jsonObject: " + jsonObject);
                JSONArray jsonArray = null;
                try {
                    // A missing "data" array throws a JSONException that the catch below only
                    // prints, so nothing is updated; a pull-to-refresh header is still closed by
                    // its 3-second timer.
                    jsonArray = jsonObject.getJSONArray("data");
                    // optInt gives 0 when "total" is absent, which is handled the same as an
                    // account with no gateways.
                    int total = jsonObject.optInt("total");
                    if (total == 0) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // With no gateways the gateway panel and arrow are hidden and the
                                // grid shows the cached device list instead.
                                home_device_info.setVisibility(View.GONE);
                                home_title_image.setVisibility(View.GONE);
                                List<DeviceInfoBean> deviceInfoBeanList = Cache.getDeviceInfoBeans();
                                Log.e("Home", "deviceInfoBeanList2222222: " + deviceInfoBeanList);
                                deviceViewAdapter = new DeviceViewAdapter(context, deviceInfoBeanList);
                                home_device_list.setAdapter(deviceViewAdapter);
                                setGridViewHeightBasedOnChildren(home_device_list);
                                EventBus.getDefault().post(new MessageEvent(getString(R.string.intent_need_load_battery_view)));
                                EventBus.getDefault().post(new MessageEvent(getString(R.string.intent_need_load_timer_view)));
                                EventBus.getDefault().post(new MessageEvent(getString(R.string.intent_need_load_one_key_view)));
                                initTopTitleView();
                            }
                        });
                        return;
                    }else {
                        Log.e("Home", "jsonArray: "+ jsonArray);
                        List<DeviceInfoBean> deviceInfoBeanList = JSON.parseArray(jsonArray.toString(), DeviceInfoBean.class);

                        // The first gateway is the default; the loop then switches to any gateway
                        // whose iotId equals the saved preference. For gateways A, B, C with B
                        // saved, B is current; with no match, A stays; if several match, the last
                        // one wins.
                        Cache.setCurrentGateway(deviceInfoBeanList.get(0));
                        gatewayInfoList.clear();
                        gatewayInfoList.addAll(deviceInfoBeanList);
                        Cache.setGatewayInfoBeans(gatewayInfoList);

                        for (DeviceInfoBean gateway : gatewayInfoList){
                            if (gateway.getIotId().equals(TenGenConfig.getPreference("prefGateWay",getContext()))){
                                Cache.setCurrentGateway(gateway);
                            }
                        }

                        // Keeps onItemClick's same-gateway check in step with the gateway just
                        // chosen.
                        currentDeviceInfo = Cache.getCurrentGateway();
                        final DeviceInfoBean deviceInfoBean = Cache.getCurrentGateway();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Any exception while filling the name and status is logged and
                                // dropped, so the later posted steps still run.
                                try {
                                    home_device_info.setVisibility(View.VISIBLE);
                                    home_gateway_name.setText(deviceInfoBean.getDeviceName());
                                    home_gateway_status.setText(DeviceDataUtils.getStatusStr(deviceInfoBean.getStatus()));
                                    Log.e("listByAccount()", "1111111111111111111111111111111 set currentGateway");
                                }catch (Exception e){
                                    Log.e("listByAccount()", "1111111111111111111111111111111 set currentGateway"+
                                    e.getLocalizedMessage());
                                }

                            }
                        });
                        // A reply with no devices leaves the grid as it was, since only a
                        // non-empty reply rebuilds the adapter.
                        WebAPI.loadDeviceByGateway(Cache.getCurrentGateway().getIotId(), new Response.Listener<List<DeviceInfoBean>>() {
                            @Override
                            public void onResponse(final List<DeviceInfoBean> response) {
                                if (response.size()>0){
                                    final List<DeviceInfoBean> listDevices = new ArrayList<>();
                                    listDevices.addAll(response);
                                    Log.e(TAG,"getSceneList===============SUCCESS========");
                                    ThreadTools.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.e(TAG,"getSceneList===============runOnUiThread==========="+ String.valueOf(listDevices));
                                            deviceViewAdapter = new DeviceViewAdapter(context, listDevices);
                                            home_device_list.setAdapter(deviceViewAdapter);


                                            setGridViewHeightBasedOnChildren(home_device_list);
                                            initTopTitleView();
                                            EventBus.getDefault().post(new MessageEvent(getString(R.string.intent_need_load_battery_view)));
                                            EventBus.getDefault().post(new MessageEvent(getString(R.string.intent_need_load_timer_view)));
                                            EventBus.getDefault().post(new MessageEvent(getString(R.string.intent_need_load_one_key_view)));

                                        }
                                    });
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(final VolleyError error) {

                                ThreadTools.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (home_loading != null) {
                                            home_loading.setVisibility(View.GONE);
                                        }
                                        Log.e(TAG,"WebAPI.loadDeviceByGateway===============error========");
                                        mPtrFrameLayout.refreshComplete();
                                    }
                                });

                            }
                        });

                        // Views are touched on the thread that made them, not on this callback's thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                home_device_info.setVisibility(View.VISIBLE);
                                mPtrFrameLayout.refreshComplete();
                            }
                        });


                    }

                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // The error may come on a background thread, so the Toast and the header are
                // handled on the UI thread.
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        mPtrFrameLayout.refreshComplete();
                    }
                });
            }
        });
    }

    /**
     * Copies the cached device list into deviceInfoList; an empty cache hides the gateway panel
     * and keeps the old adapter, otherwise the grid is rebuilt and resized.
     */
    private void updateView(){
        List<DeviceInfoBean> deviceInfoBeanList = Cache.getDeviceInfoBeans();
        deviceInfoList.clear();
        deviceInfoList.addAll(deviceInfoBeanList);
        if (deviceInfoBeanList.size()==0){
            home_device_info.setVisibility(View.GONE);
        }else {
            currentDeviceInfo = Cache.getCurrentGateway();
            deviceViewAdapter = new DeviceViewAdapter(context, deviceInfoList);
            home_device_list.setAdapter(deviceViewAdapter);
            setGridViewHeightBasedOnChildren(home_device_list);
            home_device_info.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel: at density
     * 2.75, 15 dp gives 41.25 + 0.5 = 41.75, which becomes 41, and 10 dp gives 27.5 + 0.5 = 28.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onPause() {
        Log.e(TAG, "-------onPause-------");
        super.onPause();
        // Closes the add menu overlay so it is not still open when the fragment comes back.
        mIlopMainMenu.setVisibility(View.INVISIBLE);
        // Cancelling here stops bind attempts while the fragment is not visible. bindPaused marks the
        // pause so onStart can resume the same poll.
        if (timer!=null){
            timer.cancel();
            timer.purge();
        }
        bindPaused = true;
    }

    /**
     * With hide/show transactions onCreateView does not run again, so the status bar colour is set
     * again each time the tab is shown, on Lollipop and later only.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                FloatWindowHelper.setStatusBarUpper(getActivity(), R.color.main_title_color);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared right after the call, since listByAccount only starts a request and
        // returns at once; each time the flag is set, one reload happens.
        if (Cache.reloadGateways){
            listByAccount();
            Cache.reloadGateways = false;
        }
        Log.e(TAG, "-------onResume-------");
    }



    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "-------onStart-------");
        // Restarts polling only when a bind was in progress (times > 0) and onPause set bindPaused. The
        // count carries on from where it stopped rather than restarting at 1. Once a poll
        // finishes, times is reset to 0, so a finished poll is never revived.
        if (times>0&&bindPaused){
            startBind();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registered in onCreateView, so the bus lets go of the view's fragment here.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the Timer thread; each call raises times, copies the static pk, dn and token from
     * Device_bind_apMode into a new Device and tries to bind it. A success reloads the account
     * list, a failure is only logged, and the poll goes on either way.
     */
    public void fresh(){
        times++;
        Device device = new Device();
        device.pk = Device_bind_apMode.pk;
        device.dn = Device_bind_apMode.dn;
        device.token = Device_bind_apMode.token;
        DeviceBindBusiness deviceBindBusiness = new DeviceBindBusiness();
        // Called with no callback, so bindDevice starts right after without waiting for a reply.
        deviceBindBusiness.queryProductInfo(device);
        deviceBindBusiness.bindDevice(device,
                new OnBindDeviceCompletedListener() {
                    @Override
                    public void onSuccess(String iotId) {
                        Log.e("已绑定", "*************bindDevice---onSuccess*************");
                        listByAccount();
                    }

                    @Override
                    public void onFailed(int code, String message, String localizedMsg) {

                    }

                    @Override
                    public void onFailed(Exception e) {
                        Log.e("绑定失败", "*************bindDevice---onFailed*************");

                    }

                });
    }
    /**
     * Popup width is the screen width over 2.9, shifted left by the width over 3.9 and 20 px down:
     * on a 1080 px screen the width is 372 px and the x offset -276 px, and the 250 given to the
     * constructor is overwritten before showing.
     */
    private void initPopWindow() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.home_add_pop, null, false);
        final TextView pop_1 = (TextView) view.findViewById(R.id.home_pop_tv1);
        final TextView pop_2 = (TextView) view.findViewById(R.id.home_pop_tv2);
        final TextView pop_3 = (TextView) view.findViewById(R.id.home_pop_tv3);
        final PopupWindow popWindow = new PopupWindow(view, 250, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int mScreenWidth = dm.widthPixels;
        int mScreenHeight = dm.heightPixels;
        popWindow.setWidth((int) (mScreenWidth / 2.9));

        int xOffset = (int) -(mScreenWidth / 3.9);
        popWindow.showAsDropDown(mIlopMainAddBtn, xOffset, 20);
        // Opens the connectConfig route with request code 1 and the product key literal below,
        // then closes the popup.
        pop_1.setOnClickListener(new View.OnClickListener() {//点击绑定
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                // 产品创建时的ProductKey
                bundle.putString("productKey", "a1UN7rxZr5L");
                Router.getInstance().toUrlForResult(getActivity(), "link://router/connectConfig", 1, bundle);
                popWindow.dismiss();
            }

        });
        // Starts the first step of the AP-mode flow; each of the three options closes the popup
        // after launching its screen.
        pop_2.setOnClickListener(new View.OnClickListener() {//点击配网
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Step_1.class);
                startActivity(intent);
                popWindow.dismiss();
            }
        });
        pop_3.setOnClickListener(new View.OnClickListener() {//局域网绑定
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), NewOneKeyBind.class));
                popWindow.dismiss();
            }
        });


    }

    /**
     * On logout success all cached data is cleared before the login screen opens; on failure the
     * account list is simply loaded again.
     */
    @Override
    public void onIoTTokenInvalid() {
        android.util.Log.e("MainActivity", "IOTTOKEN-----------INVALID");
        // The report may come on a background thread, so the logout's UI work runs on the UI
        // thread.
        LoginBusiness.logout(new ILogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                android.util.Log.e("MainActivity", "LogOut-----------success");
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Cache.clearAllData();
                        Toast.makeText(getContext(),"您的账号已在别处登录！",Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context.getApplicationContext(), OALoginActivity.class);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onLogoutFailed(int code, String message) {
                android.util.Log.e("MainActivity", "LogOut-----------failed");
                 listByAccount();
            }
        });
    }
}
