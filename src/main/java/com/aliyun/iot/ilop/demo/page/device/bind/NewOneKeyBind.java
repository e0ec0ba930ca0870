/*
 * Discovers devices on the local network, lists their names and binds the one the user taps. The
 * search button runs getList, whose discovery callback turns each found device into a
 * productKey/deviceName/token map, skips repeats, and appends each new one to both BindList and
 * deviceNames, the adapter's list. Because both lists grow together, a row position is also the
 * BindList index that Bind reads to build a Device for DeviceBindBusiness. A successful bind posts
 * a MessageEvent on the EventBus; setWifi separately starts provisioning through the AddDeviceBiz
 * singleton.
 */
package com.aliyun.iot.ilop.demo.page.device.bind;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener;
import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.iot.ilop.demo.TenGenConfig;
import com.aliyun.iot.ilop.demo.page.device.bean.Device;
import com.aliyun.iot.ilop.demo.tgData.MessageEvent;
import com.aliyun.iot.ilop.demo.utils.ToastUtils;
import com.tengen.master.R;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Suppresses the lint warning for an Activity that is not declared in the manifest.
 */
@SuppressLint("Registered")
public class NewOneKeyBind extends Activity{

    /**
     * One map per discovered device, in the same order as deviceNames; getList points this at the
     * current search's list once that search adds its first device.
     */
    private  List<Map<String, Object>> BindList = new ArrayList<>();
    /**
     * Backs the adapter directly, since ArrayAdapter keeps the given list rather than a copy, so
     * each change here needs notifyDataSetChanged before the ListView shows it.
     */
    private List deviceNames = new ArrayList<>();
    ArrayAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addbind);
        initView();

    }

    private void initView() {
        Button newBind_search = (Button) findViewById(R.id.newBind_search);
        Button newBind_broadcast = (Button) findViewById(R.id.newBind_broadcast);
        Button newBind_broadcastStop = (Button) findViewById(R.id.newBind_broadcastStop);
        Button newBind_back = (Button) findViewById(R.id.newBind_back);

        ListView bind_no_list = (ListView) findViewById(R.id.bind_no_list);
         adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, deviceNames);
        bind_no_list.setAdapter(adapter);


        newBind_back.setOnClickListener(v -> finish());

        // button事件
        newBind_search.setOnClickListener(v -> {
            getList();
        });
        newBind_broadcast.setOnClickListener(v -> {
        });
        newBind_broadcastStop.setOnClickListener(v -> {
        });
        // ListView 列表事件
        bind_no_list.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes deviceNames, which lines up with BindList because getList appends
            // to both in the same step.
            Bind(position);
        });
    }


    /**
     *
     * 发现设备
     */
    public void getList() {
        // Empties the visible rows before new results arrive; BindList still points at the earlier
        // search's maps until this search adds a device.
        deviceNames.clear();
        adapter.notifyDataSetChanged();
        // Created fresh for each search and captured by the callback, so each search deduplicates
        // only against its own results.
        final List<Map<String, Object>> coveredList = new ArrayList<>();
        EnumSet<DiscoveryType> discoveryTypeEnumSet = EnumSet.of(DiscoveryType.LOCAL_ONLINE_DEVICE);
        // Every device in each callback's list is read.
        LocalDeviceMgr.getInstance().startDiscovery(getBaseContext(), discoveryTypeEnumSet, null, (discoveryType, list) -> {
            Log.e("onDeviceFound", list.toString());
            for (DeviceInfo found : list) {
                Map<String, Object> map = new HashMap<>();
                map.put("productKey", found.productKey);
                map.put("deviceName", found.deviceName);
                map.put("token", found.token);
                // HashMap equality compares all three entries, so a device reported again with the
                // same productKey, deviceName and token is skipped, while the same device with a
                // new token becomes a second row.
                if (!coveredList.contains(map)) {
                    coveredList.add(map);
                    BindList = coveredList;
                    deviceNames.add(found.deviceName);
                    adapter.notifyDataSetChanged();
                }
            }
            // Reference comparison: true only while BindList does not yet refer to this search's
            // list, that is, before any callback of this search has added a device.
            if (BindList != coveredList) {
                Log.e("onListAdded", String.valueOf(coveredList));
            }
        });
    }


    /**
     *
     * 配网统一接口
     */
    public void setWifi(){
        // Carries only the stored productKey and a fixed linkType; it is set on the shared
        // AddDeviceBiz instance before startAddDevice runs with it.
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.productKey = TenGenConfig.getPreference("productKey",getBaseContext());
        deviceInfo.linkType = "ForceAliLinkTypeNone";
        AddDeviceBiz.getInstance().setDevice(deviceInfo);
        AddDeviceBiz.getInstance().startAddDevice(getBaseContext(), new IAddDeviceListener() {
            @Override
            public void onPreCheck(boolean result, DCErrorCode dcErrorCode) {

            }

            @Override
            public void onProvisionPrepare(int type) {

            }

            @Override
            public void onProvisioning() {

            }

            @Override
            public void onProvisionStatus(ProvisionStatus provisionStatus) {

            }

            @Override
            public void onProvisionedResult(boolean isSuccess, DeviceInfo deviceInfo, DCErrorCode dcErrorCode) {

            }
        });
    }

    /**
     *
     * 绑定设备
     *
     * @param position 列表中设备的位置
     */
    public void Bind(int position) {

        // The two booleans make the dialog indeterminate and non-cancelable, so only the bind
        // listener's outcomes below close it.
        ProgressDialog dialog = ProgressDialog.show(NewOneKeyBind.this, "提示", "正在绑定中…", true,
                false, null);


        Device device = new Device();
        // Casts the values stored by getList back to String; position must be a valid BindList
        // index or get throws IndexOutOfBoundsException.
        device.pk =(String) BindList.get(position).get("productKey");
        device.dn =(String)  BindList.get(position).get("deviceName");
        device.token =(String)  BindList.get(position).get("token");
        DeviceBindBusiness deviceBindBusiness = new DeviceBindBusiness();
        deviceBindBusiness.queryProductInfo(device);
        deviceBindBusiness.bindDevice(device, new OnBindDeviceCompletedListener() {
            @Override
            public void onSuccess(String iotId) {
                dialog.cancel();
                Log.e("已绑定", "*************bindDevice---onSuccess*************");
                // Subscribers on the default EventBus receive a MessageEvent carrying the
                // intent_load_all_view string.
                EventBus.getDefault().post(new MessageEvent(getString(R.string.intent_load_all_view)));
            }

            @Override
            public void onFailed(Exception e) {
                Log.e("绑定失败", "*************bindDevice---onFailed*************");
                ToastUtils.Show(NewOneKeyBind.this, "绑定失败");
                dialog.cancel();
            }

            @Override
            public void onFailed(int code, String message, String localizedMsg) {
                Log.e("绑定失败", "*************bindDevice---onFailed*************");
                Toast.makeText(getBaseContext(),localizedMsg,Toast.LENGTH_SHORT).show();
                dialog.cancel();
            }
        });

    }

    public class MyThread extends Thread{
        @Override
        public void run() {
        }
    }
}
