/*
 * Binds alarm messages to list rows that show a title, the device nickname, the creation time and
 * an unread dot. Rows are recycled through a ViewHolder stored as the view tag, so each bind sets
 * every field again. The list is held by reference, so the caller's changes show after
 * notifyDataSetChanged.
 */
package com.aliyun.iot.ilop.demo.page.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.ilop.demo.page.bean.AlarmMessageBean;
import com.aliyun.iot.ilop.demo.tgData.Cache;
import com.tengen.master.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AlarmListAdapter extends BaseAdapter {
    private List<AlarmMessageBean> alarmMessageBeanList;
    private Context mContext;

    public AlarmListAdapter(List<AlarmMessageBean> alarmMessageBeans, Context context) {
        this.alarmMessageBeanList = alarmMessageBeans;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return alarmMessageBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a new row inflates the layout and looks up its views; a recycled row reuses the
        // holder from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_alarm, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
            holder.alarm_time = (TextView) convertView.findViewById(R.id.alarm_time);
            holder.image_red = (ImageView) convertView.findViewById(R.id.image_red);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (alarmMessageBeanList != null) {
            // Without a nickname in the extra data, the name comes from the cached map of device
            // names keyed by iotid; an iotid missing from that map leaves the text empty.
            if (alarmMessageBeanList.get(position).getExtdata().getNickname() == null) {
                holder.nickname.setText(Cache.getDeviceName().get(alarmMessageBeanList.get(position).getIotid()));
            } else {
                holder.nickname.setText(alarmMessageBeanList.get(position).getExtdata().getNickname());

            }
            holder.title.setText(alarmMessageBeanList.get(position).getTitle());
            // gmtcreate holds epoch milliseconds as text, and parseLong throws on text that is not
            // a number.
            holder.alarm_time.setText(getDateTimeFromMillisecond(Long.parseLong(alarmMessageBeanList.get(position).getGmtcreate())));
        }
        // isread "0" shows the red dot. Any other number hides it; non-numeric text throws.
        if (Integer.parseInt(alarmMessageBeanList.get(position).getIsread()) == 0) {
            holder.image_red.setVisibility(View.VISIBLE);
        } else {
            holder.image_red.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Formats in the device's default time zone, e.g. 0 gives 1970-01-01 00:00:00 when that zone
     * is UTC; a new formatter is made on every call.
     */
    private static String getDateTimeFromMillisecond(Long millisecond) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(millisecond);
        return simpleDateFormat.format(date);
    }

    private class ViewHolder {
        public TextView title;
        public TextView alarm_time;
        public TextView nickname;
        private ImageView image_red;
    }

}
