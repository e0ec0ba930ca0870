/*
 * Lists devices by name and shows a check image on each row whose device name appears in the
 * selected list. The adapter only reads that list on each bind and never changes it, so whoever
 * owns the list decides which rows are marked.
 */
package com.aliyun.iot.ilop.demo.page.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.iot.ilop.demo.tgData.DeviceInfoBean;
import com.tengen.master.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceSelectedViewAdapter extends BaseAdapter {
    private List<DeviceInfoBean> deviceInfoBeanLis;
    /**
     * Names of the selected devices, held as the caller's list by reference; rows match by name
     * through contains, so two devices sharing a name are marked or unmarked together.
     */
    private List<String> selected;

    public DeviceSelectedViewAdapter(List<DeviceInfoBean> deviceInfoBeans,List<String> selected) {
        deviceInfoBeanLis = deviceInfoBeans;
        this.selected = selected;
        if (deviceInfoBeanLis == null) {
            deviceInfoBeanLis = new ArrayList<DeviceInfoBean>();
        }
    }

    @Override
    public int getCount() {
        return deviceInfoBeanLis.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the device at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceSelectedViewAdapter.ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new DeviceSelectedViewAdapter.ViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.item_device_selected_adapter, null);
            viewHolder.item_device_name_text = (TextView) convertView.findViewById(R.id.item_device_name_text);
            viewHolder.item_device_selected_image = (ImageView) convertView.findViewById(R.id.item_device_selected_image);
            viewHolder.item_device_selected_linear = (LinearLayout) convertView.findViewById(R.id.item_device_selected_linear);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DeviceSelectedViewAdapter.ViewHolder) convertView.getTag();
        }

        final DeviceInfoBean deviceInfoBean = deviceInfoBeanLis.get(position);

        viewHolder.item_device_name_text.setText(deviceInfoBean.getDeviceName());
        //是否具有选中样式
        if (selected.contains(deviceInfoBean.getDeviceName())) {
            // Both branches set the visibility, so a recycled row never keeps the previous
            // device's check mark.
            viewHolder.item_device_selected_image.setVisibility(View.VISIBLE);
        } else {
            viewHolder.item_device_selected_image.setVisibility(View.GONE);
        }

        return convertView;
    }


    public static class ViewHolder {
        public TextView item_device_name_text;
        public ImageView item_device_selected_image;
        LinearLayout item_device_selected_linear;
    }
}
