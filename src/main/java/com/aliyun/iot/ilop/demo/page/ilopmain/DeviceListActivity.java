/*
 * Lets the user tick devices from the locally cached device list and hands the ticked device names
 * back to the caller. onCreate takes the starting selection from the "selectDevices" extra and
 * gives it to the list adapter. Each row tap toggles the row's check image and adds or removes
 * that device's name in the same list. The back button and the back key both return the list under
 * "requestData" with result code 1 and close the screen.
 */
package com.aliyun.iot.ilop.demo.page.ilopmain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.aliyun.iot.ilop.demo.page.adapter.DeviceSelectedViewAdapter;
import com.aliyun.iot.ilop.demo.tgData.Cache;
import com.aliyun.iot.ilop.demo.tgData.DeviceInfoBean;
import com.aliyun.iot.ilop.demo.utils.FloatWindowHelper;
import com.aliyun.iot.ilop.demo.view.ListViewForScrollView;
import com.tengen.master.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceListActivity extends Activity implements AdapterView.OnItemClickListener{
    private ListViewForScrollView setting_device_list; //设备选择列表
    private ImageView topBackView;//返回按钮
    private List<DeviceInfoBean> currentDevices;//本地缓存的设备
    /**
     * Static, so all instances share it. onCreate replaces it with the list from the intent, and
     * onItemClick edits that list in place.
     */
    private static List<String> selectedDevices = new ArrayList<>();//已选择的设备

    private DeviceSelectedViewAdapter  deviceSelectedViewAdapter; //设备选择列表的适配器

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        FloatWindowHelper.setStatusBarUpper(this, R.color.main_color);

        // The extra must be present: onItemClick adds to and removes from this list, and the
        // adapter is built with it.
        selectedDevices  = (List<String>)getIntent().getSerializableExtra("selectDevices");
        initView();
        initData();
    }

    private void initView(){
        setting_device_list = (ListViewForScrollView)findViewById(R.id.setting_device_list);
        topBackView = (ImageView)findViewById(R.id.top_back);
        topBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelection();
            }
        });
    }

    private void initData(){
        //初始化当前设备列表
        currentDevices = Cache.getDeviceInfoBeans();
        // With an empty cache no adapter or click listener is set; the returned selection is then
        // the incoming list unchanged.
        if(currentDevices.size() > 0){
            deviceSelectedViewAdapter = new DeviceSelectedViewAdapter(currentDevices,selectedDevices);
            setting_device_list.setAdapter(deviceSelectedViewAdapter);
            setting_device_list.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on the adapter storing its ViewHolder as the row's tag; the check image's
        // visibility is the row's selection state.
        DeviceSelectedViewAdapter.ViewHolder holder = (DeviceSelectedViewAdapter.ViewHolder)view.getTag();
        String deviceName = currentDevices.get(position).getDeviceName();

        if(holder.item_device_selected_image.getVisibility() == View.VISIBLE){
            holder.item_device_selected_image.setVisibility(View.GONE);
            // Only the first entry with that name is removed. Adding never checks for an existing
            // entry, so two devices with the same name share entries.
            for(int i=0;i<selectedDevices.size();i++){
                if(selectedDevices.get(i).equals(deviceName)){
                    selectedDevices.remove(i);
                    break;
                }
            }
        }else{
            holder.item_device_selected_image.setVisibility(View.VISIBLE);
            selectedDevices.add(deviceName);
        }
     }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // returnSelection sets the result and finishes before super handles the key.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            returnSelection();
        }
        return super.onKeyDown(keyCode, event);
    }

    /***
     * 通过活动意图回传设备列表
     */
    private void returnSelection(){
        Intent intent = new Intent();
        intent.putExtra("requestData",(Serializable) selectedDevices);
        // The result code is 1, not Activity.RESULT_OK (-1), so the caller must test for 1.
        DeviceListActivity.this.setResult(1,intent);
        DeviceListActivity.this.finish();
        return;
    }

}
