/*
 * Feeds a drop-down list from the gateway list fetched from Cache once, at construction. Each row
 * is a plain TextView showing the gateway's display name, coloured by comparing its iotId with
 * Cache's current gateway at the moment the row is drawn.
 */
package com.aliyun.iot.ilop.demo.page.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aliyun.iot.ilop.demo.tgData.Cache;
import com.aliyun.iot.ilop.demo.tgData.DeviceInfoBean;
import com.tengen.master.R;

import java.util.List;

/**
 * The home tab's drop-down of gateways: the gateways in Cache when the adapter is made, by shown
 * name; the current gateway in the main colour.
 */
public class HomeTopAdapter extends BaseAdapter {
    /**
     * The reference is fetched once at construction and the field is never reassigned, so only
     * getView looks at Cache again, for the current gateway.
     */
    private final List<DeviceInfoBean> gateways = Cache.getGateways();

    @Override
    public int getCount() {
        return gateways.size();
    }

    @Override
    public Object getItem(int position) {
        return gateways.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; rows have no other stable identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled row can be cast because this adapter only ever creates TextViews.
        TextView view = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
        // 12 dp in pixels: at density 2.0 this gives 24 px; the cast truncates rather than rounds.
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setTextSize(16);
        DeviceInfoBean gateway = gateways.get(position);
        DeviceInfoBean current = Cache.getCurrentGateway();
        // A gateway without an iotId never counts as current, even when the current gateway's
        // iotId is also null.
        boolean isCurrent = current != null && gateway.getIotId() != null && gateway.getIotId().equals(current.getIotId());
        view.setTextColor(parent.getResources().getColor(isCurrent ? R.color.main_color : R.color.color_999999));
        view.setText(gateway.getDeviceName());
        return view;
    }
}
