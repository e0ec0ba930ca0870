/*
 * Builds the energy list from DeviceInfoBean's battery devices when the view is created. It
 * rebuilds the list whenever a MessageEvent whose text matches intent_need_load_battery_view
 * arrives on the main thread. Registration starts in onCreateView and ends in onDestroy; the
 * isRegistered check keeps a recreated view from registering a second time.
 */
package com.aliyun.iot.ilop.demo.page.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.aliyun.iot.ilop.demo.page.adapter.DeviceListViewAdapter;
import com.aliyun.iot.ilop.demo.tgData.DeviceInfoBean;
import com.aliyun.iot.ilop.demo.tgData.MessageEvent;
import com.aliyun.iot.ilop.demo.utils.FloatWindowHelper;
import com.tengen.master.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The energy tab: one row per breaker of the current gateway with this month, last month and this
 * year, and a chart button on each row. The list is rebuilt when the home tab has loaded another
 * gateway's breakers.
 */
public class BatteryFragment extends Fragment {

    /**
     * Assigned before the fragment registers on EventBus, so the first event handled already finds
     * it set.
     */
    private ListView battery_device_items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_battery, container, false);
        // The status bar helper is only called on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            FloatWindowHelper.setStatusBarUpper(getActivity(), R.color.main_color);
        }
        battery_device_items = (ListView) view.findViewById(R.id.battery_device_items);
        initData();
        // EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent messageEvent) {
        // Compares by string content; any other message is ignored.
        if (messageEvent.getMessage().equals(getString(R.string.intent_need_load_battery_view))) {
            initData();
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Unregisters before super so no further events reach this fragment.
        super.onDestroy();
    }

    /**
     * A copy of the cached breakers, so a later reload of the cache does not change the rows under
     * the list's feet.
     */
    private void initData() {
        // Replaces the adapter instead of notifying the old one, since the rows are a fresh list
        // each time.
        battery_device_items.setAdapter(new DeviceListViewAdapter(getActivity(), new ArrayList<>(DeviceInfoBean.getBatteryDevices())));
    }
}
