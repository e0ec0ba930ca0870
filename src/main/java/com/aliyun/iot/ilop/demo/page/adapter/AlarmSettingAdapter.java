/*
 * Shows one on/off switch per alarm event of a device and sends each user toggle to the server
 * through WebAPI.setNotice. isCheckedMap holds the last state the server confirmed, keyed by row
 * position. The constructor seeds it from each bean's noticeEnabled, and it changes only when a
 * request succeeds. getView binds each switch from that map, so after a failed request a data-set
 * refresh moves the switch back. The map is filled once, so it has keys only for the positions
 * present at construction.
 */
package com.aliyun.iot.ilop.demo.page.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.ilop.demo.page.bean.AlarmSettingBean;
import com.aliyun.iot.ilop.demo.tgData.WebAPI;
import com.aliyun.iot.ilop.demo.utils.ToastUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tengen.master.R;

import java.util.HashMap;
import java.util.List;

public class AlarmSettingAdapter extends BaseAdapter {
    /**
     * Entries are indexed by list position, not event id, so they match the right event only while
     * the list keeps its order and size.
     */
    private HashMap<Integer, Boolean> isCheckedMap = new HashMap<Integer, Boolean>();
    private List<AlarmSettingBean> alarmSettingBeans;
    private Context mContext;
    /**
     * Device id sent with every setNotice request.
     */
    private String iotId;

    public AlarmSettingAdapter(String iotId, List<AlarmSettingBean> alarmSettingBeans, Context mContext) {
        this.alarmSettingBeans = alarmSettingBeans;
        this.mContext = mContext;
        this.iotId = iotId;
        // Copies each bean's flag into the map, e.g. flags true, false give {0: true, 1: false}.
        for (int i = 0; i < alarmSettingBeans.size(); i++) {
            if (this.alarmSettingBeans.get(i).getNoticeEnabled()) {
                isCheckedMap.put(i, true);
            } else {
                isCheckedMap.put(i, false);
            }
        }
    }

    @Override
    public int getCount() {
        return alarmSettingBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return alarmSettingBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Only new views inflate the layout; recycled ones reuse the holder kept in their tag.
            convertView = View.inflate(mContext, R.layout.item_alarm_setting, null);
            holder.tv_alarm_setting = (TextView) convertView.findViewById(R.id.tv_alarm_setting);
            holder.aSwitch = (Switch) convertView.findViewById(R.id.alarm_switch);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Detach the listener so restoring the state does not trigger a request
        holder.aSwitch.setOnCheckedChangeListener(null);
        // Read from the map, not the bean, so it shows the last confirmed state rather than the
        // state at load time.
        holder.aSwitch.setChecked(isCheckedMap.get(position));
        holder.tv_alarm_setting.setText(alarmSettingBeans.get(position).getEventName());
        // A new listener is made on each bind so that it captures this row's position and bean.
        holder.aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches send the same request and differ only in the enabled flag they
                // pass.
                if (isChecked) {
                    WebAPI.setNotice(iotId,
                            alarmSettingBeans.get(position).getEventId(), true,
                            new Response.Listener<Object>() {
                                @Override
                                public void onResponse(Object response) {
                                    // Records the new state only after the server accepts it.
                                    isCheckedMap.put(position, isChecked);
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // The rebind puts the switch back to the last confirmed state.
                                    ThreadTools.runOnUiThread(() -> {
                                        ToastUtils.Show(mContext, "设置失败！");
                                        notifyDataSetChanged();
                                    });
                                }
                            });
                } else {
                    WebAPI.setNotice(iotId, alarmSettingBeans.get(position).getEventId(), false,
                            new Response.Listener<Object>() {
                                @Override
                                public void onResponse(Object response) {
                                    isCheckedMap.put(position, isChecked);
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // The rebind puts the switch back to the last confirmed state.
                                    ThreadTools.runOnUiThread(() -> {
                                        ToastUtils.Show(mContext, "设置失败！");
                                        notifyDataSetChanged();
                                    });
                                }
                            });
                }

            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_alarm_setting;
        Switch aSwitch;
    }

}
