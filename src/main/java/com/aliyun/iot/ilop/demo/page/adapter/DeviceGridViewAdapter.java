/*
 * Binds devices to grid cells that show a name, the breaker state, a device-type icon and a
 * selection marker. For each cell it looks up the latest DeviceMessage for the device's iotId and
 * picks the text and background from it, with the device's status taking precedence. Selection
 * comes from a list of iotIds that the caller owns and that is held by reference, so the caller
 * changes it and calls notifyDataSetChanged to redraw. refreshData swaps in a new device list.
 */
package com.aliyun.iot.ilop.demo.page.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.iot.ilop.demo.tgData.DeviceDataUtils;
import com.aliyun.iot.ilop.demo.tgData.DeviceInfoBean;
import com.aliyun.iot.ilop.demo.tgData.DeviceMessage;
import com.aliyun.iot.ilop.demo.utils.TengenUtils;
import com.tengen.master.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class DeviceGridViewAdapter extends BaseAdapter {

    private Context context;
    List<DeviceInfoBean> deviceInfoBeanLis;
    private List<String> clickSelectIds=new ArrayList<>();
    private Timer timer=new Timer();
    public static class ViewHolder {
        public RelativeLayout device_panel_bg;
        public TextView device_name;
        public TextView device_date;
        public ImageView device_source_image;
        public ImageView device_select_image;
        View leakage_line;
    }

    public DeviceGridViewAdapter(Context context, List<DeviceInfoBean> deviceInfoBeanLis, List<String> clickSelectIds) {
        this.context = context;
        this.deviceInfoBeanLis = deviceInfoBeanLis;
        this.clickSelectIds= clickSelectIds;
        // A null list becomes empty, so getCount returns 0 instead of throwing.
        if (this.deviceInfoBeanLis == null) {
            this.deviceInfoBeanLis = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return deviceInfoBeanLis.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceInfoBeanLis.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    /**
     * 刷新数据
     *
     * @param list
     */
    public void refreshData(List<DeviceInfoBean> list) {
        this.deviceInfoBeanLis = list;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.click_device_grid, null);
            holder.device_panel_bg = (RelativeLayout)convertView.findViewById(R.id.device_panel_bg);
            holder.device_name = (TextView) convertView.findViewById(R.id.device_name);
            holder.device_date = (TextView) convertView.findViewById(R.id.device_date);
            holder.device_source_image= (ImageView)convertView.findViewById(R.id.device_source_image);
            holder.device_select_image=(ImageView)convertView.findViewById(R.id.device_select_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Binds nothing for a position past the end of the list, leaving the cell as it was.
        if (position < deviceInfoBeanLis.size()) {

            DeviceInfoBean device = deviceInfoBeanLis.get(position);

            try{
                if (device.getDeviceName() != null) {
                    holder.device_name.setText(device.getDeviceName());
                    holder.device_name.setSelected(true);
                }
            }catch (Exception e){
                Log.e("DeviceGridViewAdapter",e.getLocalizedMessage());
            }
            try{
                DeviceMessage deviceMessage= DeviceMessage.get(device.getIotId());
                // Each cell starts on the device_grid_select background; the checks below replace
                // it for an open breaker or a status other than 1.
                holder.device_panel_bg.setBackgroundResource(R.drawable.device_grid_select);
                // Text and icon start empty, as in a new cell, so a recycled cell drops the previous
                // device's.
                holder.device_date.setText("");
                holder.device_source_image.setImageDrawable(null);
                // State is shown only when a message exists and serialises to JSON; otherwise the
                // cell keeps the blank text and default background.
                if(deviceMessage!=null&&deviceMessage.toJson()!=null){
                    // Value 1 shows 已合闸; any other value shows 已分闸 with the device_panel_close
                    // background.
                    if(deviceMessage.CircuitBreakerReclosingState.value==1){
                        holder.device_date.setText("已合闸");
                    }
                    else {
                        holder.device_date.setText("已分闸");
                        holder.device_panel_bg.setBackgroundResource(R.drawable.device_panel_close);
                    }
                    // The icon is set only when a breaker type is present; otherwise the cleared
                    // icon stays.
                    if(deviceMessage.MicroBreakType!=null)holder.device_source_image.setImageResource(TengenUtils.getDeviceType(deviceMessage.MicroBreakType.value.intValue()));
                    // Checked last so that any status other than 1 overrides the breaker text and
                    // background, e.g. status 3 shows DeviceDataUtils.getStatusStr(3) on the
                    // normal background.
                    if(device.getStatus()!=1){
                        holder.device_date.setText(DeviceDataUtils.getStatusStr(device.getStatus()));
                        holder.device_panel_bg.setBackgroundResource(R.drawable.device_panel_grid_normal);
                    }
                }
            }catch(Exception e){
                // A failure while binding state appears as a short toast, and the cell keeps
                // whatever was set up to that point.
                Toast.makeText(context,e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
            }

            holder.device_source_image.setVisibility(View.VISIBLE);
            holder.device_select_image.setVisibility(View.GONE);
            // The marker shows only for devices whose iotId is in the caller's selection list.
            if(clickSelectIds.contains(device.getIotId())){
                holder.device_select_image.setVisibility(View.VISIBLE);
            }
            else holder.device_select_image.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Cancels and drops the timer so that later calls skip it, then redraws the grid.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        this.notifyDataSetChanged();
    }
}
