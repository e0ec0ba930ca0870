/*
 * Lists device-share records, laying out the same row two ways depending on whether the current
 * user owns the shares. For the owner, the status goes in the initiator field next to the
 * receiver's alias. Otherwise, it goes in the receiver field next to the initiator's alias.
 * getStatus turns the integer share status into a fixed text label, with every unknown value given
 * the same default label.
 */
package com.aliyun.iot.ilop.demo.page.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.ilop.demo.tgData.ShareDevice;
import com.tengen.master.R;

import java.util.List;

public class ShareUserListViewAdapter extends BaseAdapter {

    private List<ShareDevice> mList;
    private Context mContext;
    /**
     * Fixed at construction, so every row uses the same layout choice for the adapter's whole
     * life.
     */
    private boolean isOwner;

    public ShareUserListViewAdapter(Context context, List<ShareDevice> mList, boolean isOwner) {
        mContext = context; // 生成Context上下文对象
        this.mList = mList; // 设置数据源
        this.isOwner = isOwner;
    }

    @Override
    public int getCount() {
        // The list is kept as passed without a null check, so it must not be null.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike the other adapters there is no bounds check; an out-of-range position throws from
        // the list.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, not tied to a share record.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 如果convertView为null,重新实例化view,如果不为null,就直接复用它
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // 实例化view
            convertView = View.inflate(mContext, R.layout.share_user_list, null);
            // 获取行布局中的控件
            holder.share_initiator = (TextView) convertView.findViewById(R.id.share_initiator);
            holder.share_receiver = (TextView) convertView.findViewById(R.id.share_receiver);
            holder.share_owner = (TextView) convertView.findViewById(R.id.share_owner);
            holder.share_subordinate = (TextView) convertView.findViewById(R.id.share_subordinate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ShareDevice shareDevice = mList.get(position);
        // Logs the target id at error level each time a row is bound.
        Log.e("ShareUserList","shareDevice.targetId: " + shareDevice.targetId);
        // One of the two status fields is hidden and never shown again; because isOwner never
        // changes, a recycled row always needs the same field hidden.
        if(isOwner){
            holder.share_receiver.setVisibility(View.GONE);
            // For example, status 1 shows "(拒绝)" next to the device name.
            holder.share_initiator.setText("(" + getStatus(shareDevice.status) + ")");
            holder.share_owner.setText(shareDevice.deviceName);
            holder.share_subordinate.setText(shareDevice.receiverAlias);
        }else {
            holder.share_initiator.setVisibility(View.GONE);
            holder.share_receiver.setText("(" + getStatus(shareDevice.status) + ")");
            holder.share_owner.setText(shareDevice.deviceName);
            holder.share_subordinate.setText(shareDevice.initiatorAlias);
        }
        return convertView;
    }

    /**
     * Statuses 0 to 6 and 99 have their own labels; any other value, including negatives such as
     * -1 or an unlisted code such as 7, gets "初始化".
     */
    private String getStatus(int status){
        String strStatus = "";
        switch (status){
            case 0:
                strStatus = "同意";
                break;
            case 1:
                strStatus = "拒绝";
                break;
            case 2:
                strStatus = "取消";
                break;
            case 3:
                strStatus = "过期";
                break;
            case 4:
                strStatus = "抢占";
                break;
            case 5:
                strStatus = "删除";
                break;
            case 6:
                strStatus = "发起者已解绑";
                break;
            case 99:
                strStatus = "异常";
                break;
             default:
                 strStatus = "初始化";
                 break;
         }
        return strStatus;
    }

    /**
     * Holds the row's text views, found once at inflation and reused through the view's tag.
     */
    class ViewHolder {
        /**
         * 用户拥有的设备
         */
        TextView share_owner;
        /**
         * 设备用户别名
         */
        TextView share_subordinate;
        /**
         * 设备共享给别人时展示
         */
        TextView share_initiator;
        /**
         * 其他用户共享设备时，显示的设备
         */
        TextView share_receiver;
        /**
         * 图片
         */
        ImageView share_type_icon;

    }
}
