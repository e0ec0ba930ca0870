/*
 * Turns recognised Chinese voice text into breaker commands. initVoice stores the context and
 * tests the text against phrase rules in a fixed order: open or close all breakers, run the
 * leakage self-check, or open or close a single line chosen by the number spoken after 路. Group
 * commands and the self-check go to the current gateway from Cache and report back through toasts
 * posted on mHandler. Single-line commands go to every cached device at that breaker address and
 * post a reload event on success.
 */
package com.aliyun.iot.ilop.demo.tgData;

import android.content.Context;
import android.os.Handler;

import com.aliyun.iot.ilop.demo.utils.TengenUtils;
import com.aliyun.iot.ilop.demo.utils.ToastUtils;
import com.android.volley.VolleyError;
import com.tengen.master.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 语音控制管理类
 */

public class VoiceControllerManager {
    /**
     * Each initVoice call overwrites this, and async callbacks read it later, so a newer call
     * changes the context that earlier pending callbacks use.
     */
    private static Context mContext;
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that first loads
     * this class; that thread must have a looper.
     */
    private static Handler mHandler = new Handler();

    /**
     * text must be non-null. The first matching branch wins, so text holding a wake word with 打开,
     * 空开, 漏保 and 自检 runs open-all, not the self-check.
     */
    public static void initVoice(String text, Context context) {

        mContext=context;

        if ((text.contains("小自") || text.contains("小天")||text.contains("小智")||text.contains("小正")) && text.contains("打开") && (text.contains("公开") || text.contains("空开"))) {
            controllerAllDevice(1);
        } else if ((text.contains("小自") || text.contains("小天")||text.contains("小智")||text.contains("小正")) && text.contains("关闭") && (text.contains("公开") || text.contains("空开"))) {
            controllerAllDevice(0);
        } else if ((text.contains("小自") || text.contains("小天")||text.contains("小智")||text.contains("小正")) && text.contains("打开") && text.contains("漏保") && (text.contains("智检") || text.contains("自检") || text.contains("质检"))) {
            // The self-check phrase also needs 打开, so a phrase without it matches nothing.
            selfCheck();
        } else if ((text.contains("小自") || text.contains("小天")||text.contains("小智")||text.contains("小正")) && text.contains("打开") && text.contains("线路")) {
                //获取路数
                int beforeCircuit =  text.indexOf("路");
                // The branch requires 线路, so 路 is always present and indexOf never returns -1. For
                // 小智打开线路三 the next character is 三; if 路 ends the text, circuit is empty and
                // nothing is sent.
                String circuit = beforeCircuit + 1 < text.length() ? String.valueOf(text.charAt(beforeCircuit+1)) : "";
                if(!circuit.isEmpty()) {
                    int intAddress;
                    //是否为数字
                    if(!TengenUtils.isNumber(circuit)){
                        // 啊 is treated as 二, so it maps to address 2.
                        if(circuit.equals("啊")){
                            circuit = "二";
                        }
                        // Only one character is read, so 十一 yields 十 and therefore address 10.
                        if(circuit.equals("十")){
                            intAddress = 10;
                        } else
                            //中文转为数字
                            intAddress = TengenUtils.ChineseToNumber(circuit);
                    }else{
                        // For a digit, the address comes from extractNumber over the whole text
                        // rather than from the single character.
                        intAddress = Integer.parseInt(TengenUtils.extractNumber(text));
                    }

                    // Every cached device whose breaker address equals intAddress is switched on,
                    // so devices sharing an address each get their own request.
                    for(DeviceInfoBean deviceInfoBean : DeviceInfoBean.get()){
                        if(deviceInfoBean.getCircuitBreakerAddress() == intAddress){
                            WebAPI.setSwitchProperties(mContext, deviceInfoBean.getIotId(), 1, new com.android.volley.Response.Listener<Boolean>() {
                                @Override
                                public void onResponse(Boolean response) {
                                    // The Boolean result is not checked; any success callback
                                    // posts the reload event.
                                    EventBus.getDefault().post(new MessageEvent(mContext.getString(R.string.intent_need_load_all_view)));
                                }
                            });
                        }
                    }
                }

        } else if ((text.contains("小自") || text.contains("小天")||text.contains("小智")||text.contains("小正")) && text.contains("关闭") && text.contains("线路")) {
            // Same parsing as the open branch, but it sends 0 to switch the matching devices off.
            int beforeCircuit = text.indexOf("路");
            String circuit = beforeCircuit + 1 < text.length() ? String.valueOf(text.charAt(beforeCircuit + 1)) : "";
            if (!circuit.isEmpty()) {
                int intAddress;
                //是否为数字
                if (!TengenUtils.isNumber(circuit)) {
                    if (circuit.equals("啊")) {
                        circuit = "二";
                    }
                    if (circuit.equals("十")) {
                        intAddress = 10;
                    } else
                        //中文转为数字
                        intAddress = TengenUtils.ChineseToNumber(circuit);
                } else {
                    intAddress = Integer.parseInt(TengenUtils.extractNumber(text));
                }

                for (DeviceInfoBean deviceInfoBean : DeviceInfoBean.get()) {
                    if (deviceInfoBean.getCircuitBreakerAddress() == intAddress) {
                        WebAPI.setSwitchProperties(mContext, deviceInfoBean.getIotId(), 0, new com.android.volley.Response.Listener<Boolean>() {
                            @Override
                            public void onResponse(Boolean response) {
                                EventBus.getDefault().post(new MessageEvent(mContext.getString(R.string.intent_need_load_all_view)));
                            }
                        });
                    }
                }
            }
        }
    }


    /**
     * ctrlValue is 1 for the open phrase, 0 for the close phrase. All cached devices go
     * to the current gateway in one request.
     */
    private static void controllerAllDevice(final int ctrlValue) {
        List<String> clickDeviceIds = new ArrayList<>();
        List<DeviceInfoBean> deviceInfoBeanList = DeviceInfoBean.get();

        for (DeviceInfoBean deviceInfoBean : deviceInfoBeanList) {
            clickDeviceIds.add(deviceInfoBean.getIotId());
        }

        Map<String, Object> maps = new HashMap<>();

        //装载监听index 准备排序
        List<Integer> selectAddress = new ArrayList<>();
        for(int i = 0; i < clickDeviceIds.size() ; i++ ){
            // Each cached device must have a cached DeviceMessage whose CircuitBreakerAddress is
            // set, or this lookup throws a NullPointerException.
            selectAddress.add(DeviceMessage.get(clickDeviceIds.get(i)).CircuitBreakerAddress.value);
        }

        //进行排序
        Collections.sort(selectAddress);
        maps.put("address",selectAddress);
        maps.put("ctrlValue",ctrlValue);
        maps.put("num",clickDeviceIds.size());

        // Without a current gateway nothing is sent and no toast appears.
        DeviceInfoBean gateway = Cache.getCurrentGateway();
        if (gateway != null) {
            WebAPI.oneButtonSwitch(gateway.getIotId(), maps, new com.android.volley.Response.Listener<Object>() {
                @Override
                public void onResponse(Object response) {
                    // Posting to mHandler runs the toast on that handler's looper thread,
                    // whichever thread delivered the callback.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.Show(mContext,"成功");

                        }
                    });
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.Show(mContext,error.getLocalizedMessage());
                        }
                    });
                }
            });
        }
    }

    /**
     * Asks the current gateway to run a manual leakage check and toasts the outcome. It does
     * nothing without a gateway, and because it does not set mContext, initVoice must have run
     * first.
     */
    public static void selfCheck() {
        DeviceInfoBean gateway = Cache.getCurrentGateway();
        if (gateway != null) {
            WebAPI.manualCheckLeak(gateway.getIotId(), new com.android.volley.Response.Listener<Object>() {
                @Override
                public void onResponse(Object response) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.Show(mContext,"成功");
                        }
                    });
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.Show(mContext,error.getLocalizedMessage());
                        }
                    });
                }
            });
        }
    }





}
