/*
 * Fills a grid with one cell per ApData entry, showing its address, a connection label chosen from
 * BkState, and, when its address is in the selection list, a highlighted background with a check
 * image. The selection list belongs to the caller and is read on each bind, so editing it and
 * calling notifyDataSetChanged changes which cells are highlighted.
 */
package com.aliyun.iot.ilop.demo.page.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aliyun.iot.ilop.demo.tgData.ApData;
import com.tengen.master.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceTestGridViewAdapter extends BaseAdapter {
    private Context context;
    List<ApData> apDataList;
    /**
     * Addresses of the selected entries; the constructor replaces this initial empty list with the
     * caller's list, held by reference.
     */
    private List<Integer> clickSelectIds = new ArrayList<Integer>();

    /**
     * A null entry list becomes an empty one, so getCount returns 0 instead of failing.
     */
    public DeviceTestGridViewAdapter(Context context, List<ApData> apDataList, List<Integer> clickSelectIds) {
        this.context = context;
        this.apDataList = apDataList;
        this.clickSelectIds = clickSelectIds;
        if (this.apDataList == null) {
            this.apDataList = new ArrayList<ApData>();
        }
    }

    public int getCount() {
        return apDataList.size();
    }

    public Object getItem(int position) {
        return apDataList.get(position);
    }

    public long getItemId(int position) {
        // Item ids are the entries' addresses rather than positions, so two entries with one
        // address share an id.
        return apDataList.get(position).Address;
    }

    /**
     * New cells are inflated and their views cached in a ViewHolder tag; recycled cells reuse the
     * tagged holder and have every shown field reset below.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.device_panel_grid, null);
            viewHolder.device_panel_bg = convertView.findViewById(R.id.device_panel_bg);
            viewHolder.device_name = (TextView) convertView.findViewById(R.id.device_name);
            viewHolder.device_date = (TextView) convertView.findViewById(R.id.device_date);
            viewHolder.timer_type = (TextView) convertView.findViewById(R.id.timer_type);
            viewHolder.switch_type = (TextView) convertView.findViewById(R.id.switch_type);
            viewHolder.device_add_new = (LinearLayout) convertView.findViewById(R.id.device_add_new);
            viewHolder.device_source_image = (ImageView) convertView.findViewById(R.id.device_source_image);
            viewHolder.device_select_image = convertView.findViewById(R.id.device_select_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every bound cell hides the add-new panel, recycled ones included.
        viewHolder.device_add_new.setVisibility(View.GONE);
        final ApData device = apDataList.get(position);

        // The label is a fixed prefix followed by the entry's address number.
        String deviceName = "地址 " + device.Address;
        viewHolder.device_name.setText(deviceName);

        // A BkState of 1 picks the first label; 0 or any other value picks the second.
        if (device.BkState == 1) {
            viewHolder.device_date.setText("已通");
        } else {
            viewHolder.device_date.setText("已断开");
        }

        Log.e("DeviceTestGridAdapter", "device: " + device);
        viewHolder.device_source_image.setVisibility(View.VISIBLE);

        viewHolder.device_source_image.setVisibility(View.VISIBLE);

        //当前选中
        viewHolder.device_select_image.setVisibility(View.GONE);
        // Both branches set the check image and the background, so a recycled cell never keeps the
        // previous entry's highlight. Example: with the selection holding 3, the entry at address
        // 3 gets the check and the selected background, while address 5 gets the normal
        // background.
        if (clickSelectIds.contains(device.Address)) {
            viewHolder.device_select_image.setVisibility(View.VISIBLE);
            viewHolder.device_panel_bg.setBackgroundResource(R.drawable.device_grid_select);
        } else {
            viewHolder.device_select_image.setVisibility(View.GONE);
            viewHolder.device_panel_bg.setBackgroundResource(R.drawable.device_panel_grid_normal);
        }

        return convertView;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Holds each cell's views, found once when the cell is inflated and reused on every later
     * bind.
     */
    public static class ViewHolder {
        public RelativeLayout device_panel_bg;
        TextView device_name;
        TextView device_date;
        TextView timer_type;
        TextView switch_type;
        LinearLayout device_add_new;
        ImageView device_source_image;
        public ImageView device_select_image;
    }
}
