/*
 * Binds a list of device records to list rows, filling each row from the device's name and status
 * and from the cached DeviceMessage found by its iotId. Rows are not selectable as a whole.
 * Instead, two areas inside each row carry their own click handlers. The setting area fetches the
 * device's properties through WebAPI and, on success, opens ControllerActivity on the UI thread
 * with the device and the fetched message as JSON. The data area opens DeviceDataActivity at once.
 * Row views are reused through a ViewHolder kept in the view's tag, so every field set for one
 * device has to be set again for the next.
 */
package com.aliyun.iot.ilop.demo.page.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.ilop.demo.page.ilopmain.ControllerActivity;
import com.aliyun.iot.ilop.demo.page.ilopmain.DeviceDataActivity;
import com.aliyun.iot.ilop.demo.tgData.Cache;
import com.aliyun.iot.ilop.demo.tgData.DeviceDataUtils;
import com.aliyun.iot.ilop.demo.tgData.DeviceInfoBean;
import com.aliyun.iot.ilop.demo.tgData.DeviceMessage;
import com.aliyun.iot.ilop.demo.tgData.WebAPI;
import com.aliyun.iot.ilop.demo.utils.TengenUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tengen.master.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceViewAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, start activities and show toasts, so it must be a context that can do
     * all three.
     */
    private Context context;
    /**
     * Never null after construction, so getCount and getView can read it without a check.
     */
    private List<DeviceInfoBean> deviceInfoBeanLis;
    private List<DeviceMessage> deviceMessages;
    public interface ReloadHomeView{
        void reloadHomeView();
    }
    private ReloadHomeView reloadHomeView;
    public DeviceViewAdapter(Context context, List<DeviceInfoBean> deviceInfoBeanLis) {
        this.context = context;//生成Context上下文对象
        this.deviceInfoBeanLis = deviceInfoBeanLis;
        this.reloadHomeView = reloadHomeView;
        // A null list becomes an empty one, so the adapter shows zero rows instead of throwing in
        // getCount.
        if (this.deviceInfoBeanLis == null) {
            this.deviceInfoBeanLis = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        //获取数据的条目
        return deviceInfoBeanLis.size();
    }

    @Override
    public Object getItem(int position) {
        //获取指定位置的条目对象
        if (position >= deviceInfoBeanLis.size()) {
            return null;
        }
        return deviceInfoBeanLis.get(position);
    }

    @Override
    public long getItemId(int position) {//获取指定位置条目的ID
        // The id is only the position, so it does not follow a device when the list is reordered.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {//是否使列表条目可用
        // Returning false for every position keeps whole rows from being clicked or selected, so
        // taps only reach the two inner listeners set in getView.
        return false;
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and the findViewById lookups run once per row view; after that the holder
        // comes back from the tag.
        if (convertView == null) { //判断条目是否被回收或第一次被创建
            holder = new ViewHolder();

            convertView = View.inflate(context, R.layout.device_panel_layout, null);

            //获取控件
            holder.device_panel_name = (TextView) convertView.findViewById(R.id.device_panel_name);
            holder.device_panel_type = (TextView) convertView.findViewById(R.id.device_panel_type);
            holder.device_panel_status = (TextView) convertView.findViewById(R.id.device_panel_status);
            holder.item_leak_current = (TextView) convertView.findViewById(R.id.item_leak_current);
            holder.item_temperature = (TextView) convertView.findViewById(R.id.item_temperature);
            holder.item_current = (TextView) convertView.findViewById(R.id.item_current);
            holder.item_voltage = (TextView) convertView.findViewById(R.id.item_voltage);
            holder.item_power = (TextView) convertView.findViewById(R.id.item_power);
            holder.item_electric_quantity = (TextView) convertView.findViewById(R.id.item_electric_quantity);
            holder.switch_image = (ImageView) convertView.findViewById(R.id.switch_image);
            holder.item_device_setting_relative = (RelativeLayout) convertView.findViewById(R.id.item_device_setting_relative);
            holder.relative_device_data = (RelativeLayout) convertView.findViewById(R.id.relative_device_data);
            holder.status_switch = convertView.findViewById(R.id.status_switch);
            // The holder is stored in the tag so the recycled path can cast it back without
            // looking the views up again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the click listeners can capture it; getView replaces both listeners on every
        // call, so a recycled row always acts on the device it currently shows.
        final DeviceInfoBean device = deviceInfoBeanLis.get(position);
        //传入数据
        holder.device_panel_name.setText(device.getDeviceName());
        holder.device_panel_status.setText(DeviceDataUtils.getStatusStr(device.getStatus()));
        // Any exception while filling the status and readings is shown as a toast and skips the
        // rest of the block; the listeners below are set either way.
        try {

            // Only status 1 gets the online circle; 0 and every other value get the offline one.
            if (device.getStatus() != 1) {
                holder.status_switch.setBackgroundResource(R.drawable.offline_circle);
            } else {
                holder.status_switch.setBackgroundResource(R.drawable.online_circle);
            }

            //上报数据
            DeviceMessage deviceMessage = DeviceMessage.get(device.getIotId());
            // The icon, and with no cached message for this iotId the readings and address too, go
            // back to those of a new row, so a recycled row drops its previous device's.
            holder.switch_image.setImageResource(R.drawable.micro_break_type_1);
            if (deviceMessage != null) {
                if (deviceMessage.fLeakCurrent != null && deviceMessage.MicroBreakType != null) {
                    // The leak current shows only when MicroBreakType is not 0, 2, 4 or 6. For
                    // example, type 1 with fLeakCurrent 3.456 shows "3.46 mA", while type 2 shows
                    // " - - ". String.format uses the default locale here, so the decimal
                    // separator follows the device settings.
                    if (deviceMessage.MicroBreakType.value != 0 && deviceMessage.MicroBreakType.value != 2 && deviceMessage.MicroBreakType.value != 4 && deviceMessage.MicroBreakType.value != 6) {
                        holder.item_leak_current.setText(String.format("%.2f", deviceMessage.fLeakCurrent.value) + " mA");
                    } else {
                        holder.item_leak_current.setText(" - - ");
                    }
                } else {
                    holder.item_leak_current.setText(" - - ");
                }
                if (deviceMessage.fTempPha != null) {
                    holder.item_temperature.setText(String.format("%.2f", deviceMessage.fTempPha.value) + " ℃");
                } else {
                    holder.item_temperature.setText(" - - ");
                }
                if (deviceMessage.fIa != null) {
                    holder.item_current.setText(String.format("%.2f", deviceMessage.fIa.value) + " A");
                } else {
                    holder.item_current.setText(" - - ");
                }
                if (deviceMessage.iOrgUa != null) {
                    // Voltage is printed with String.valueOf rather than the two-decimal format
                    // used for the other readings.
                    holder.item_voltage.setText(String.valueOf(deviceMessage.iOrgUa.value) + " V");
                } else {
                    holder.item_voltage.setText(" - - ");
                }
                if (deviceMessage.fPsum != null) {
                    holder.item_power.setText(String.format("%.2f", deviceMessage.fPsum.value) + " kW");
                } else {
                    holder.item_power.setText(" - - ");
                }
                if (deviceMessage.fKWHsum != null) {
                    holder.item_electric_quantity.setText(String.format("%.2f", deviceMessage.fKWHsum.value) + " kWh");
                } else {
                    holder.item_electric_quantity.setText(" - - ");
                }
                if (deviceMessage.MicroBreakType != null) {
                    // Replaces the default icon set above with one chosen from the breaker type
                    // value.
                    holder.switch_image.setImageResource(TengenUtils.getDeviceType(deviceMessage.MicroBreakType.value));
                }
                // Without CircuitBreakerAddress the address is left empty.
                String address = deviceMessage.CircuitBreakerAddress == null ? "" : "地址 " + deviceMessage.CircuitBreakerAddress.value;

                holder.device_panel_type.setText(address);

            } else {
                // Without a cached message every reading gets the same placeholder used for a
                // single missing field.
                for (TextView reading : new TextView[]{holder.item_leak_current, holder.item_temperature, holder.item_current, holder.item_voltage, holder.item_power, holder.item_electric_quantity}) {
                    reading.setText(" - - ");
                }
                holder.device_panel_type.setText("");
            }

        } catch (Exception e) {
            // The toast shows the exception's localized message, which may be null for some
            // exceptions.
            Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }

        holder.item_device_setting_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap sends a fresh property request; nothing stops repeated taps from
                // sending several.
                WebAPI.getDeviceProperties(device.getIotId(), new com.android.volley.Response.Listener<Object>() {
                    @Override
                    public void onResponse(final Object response) {
                        // The response is turned into text with toString and parsed, and the
                        // clicked device's iotId is then attached so the message passed on is tied
                        // to that device.
                        final DeviceMessage deviceMessage = DeviceMessage.fromJson(response.toString());
                        deviceMessage.setDeviceIotId(device.getIotId());

                        Log.e("DeviceViewAdapter", "deviceMessage" + deviceMessage.toJson());

                        // The activity start is posted through ThreadTools to the UI thread, so it
                        // does not depend on which thread delivers the response.
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(context, ControllerActivity.class);
                                // putExtra accepting the bean means DeviceInfoBean is Serializable
                                // or Parcelable; the message goes as a JSON string, so the
                                // receiving screen must parse it back.
                                intent.putExtra("DeviceInfoBean", device);
                                intent.putExtra("DeviceMessage", deviceMessage.toJson());
                                context.startActivity(intent);
                            }
                        });
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request only shows a generic toast; the VolleyError's details
                        // are not shown.
                        ThreadTools.runOnUiThread(() -> Toast.makeText(context, "获取信息失败！", Toast.LENGTH_SHORT).show());
                    }
                });

            }

        });
        //图表
        holder.relative_device_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the data screen without a network call, passing only the device bean.
                Intent intent = new Intent(context, DeviceDataActivity.class);
                intent.putExtra("DeviceInfoBean", device);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private void updateView() {
        // Points the adapter at the list held by Cache and redraws every row from it.
        deviceInfoBeanLis = Cache.getDeviceInfoBeans();
        this.notifyDataSetChanged();
    }


    @Override
    public void notifyDataSetChanged() {
        // Only delegates to BaseAdapter, which tells attached views to rebind.
        super.notifyDataSetChanged();
    }


    /**
     * Holds the row's child views, looked up once at inflation and reused on each bind.
     */
    public static class ViewHolder {
        TextView device_panel_name;
        TextView device_panel_type;

        TextView device_panel_status;
        TextView item_leak_current;
        TextView item_temperature;
        TextView item_current;
        TextView item_voltage;
        TextView item_power;
        TextView item_electric_quantity;
        public ImageView switch_image;
        RelativeLayout item_device_setting_relative;
        RelativeLayout relative_device_data;
        View leakage_line;
        View status_switch;
    }

}
