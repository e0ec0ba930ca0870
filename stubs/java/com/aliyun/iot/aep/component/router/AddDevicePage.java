// Stand-in for the IoT SDK's add-device page: a plain screen listing the stand-in devices waiting to
// be bound (the stand-in cloud's pending list). Tapping one returns its productKey, deviceName and
// token as the page's result.
package com.aliyun.iot.aep.component.router;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import standin.StandInCloud;

public class AddDevicePage extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<JSONObject> devices = StandInCloud.get().pendingDevices();
        List<String> names = new ArrayList<>();
        for (JSONObject device : devices) {
            names.add(device.optString("productName") + "  " + device.optString("deviceName"));
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setTextSize(18);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        title.setPadding(pad, pad, pad, pad);
        title.setText(devices.isEmpty() ? "附近没有待添加的设备" : "选择要添加的设备");
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            JSONObject device = devices.get(position);
            Intent data = new Intent();
            data.putExtra("productKey", device.optString("productKey"));
            data.putExtra("deviceName", device.optString("deviceName"));
            data.putExtra("token", device.optString("token"));
            setResult(RESULT_OK, data);
            finish();
        });
        layout.addView(title);
        layout.addView(list);
        setContentView(layout);
    }
}
