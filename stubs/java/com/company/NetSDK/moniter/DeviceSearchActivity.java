// Stand-in for the camera SDK's device search screen: lists the stand-in cameras that the
// stand-in NetSDKLib finds (views built in code: a count line tagged "count", a list tagged "list").
package com.company.NetSDK.moniter;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.moniter.common.NetSDKLib;

import java.util.ArrayList;
import java.util.List;

public class DeviceSearchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("设备搜索");
        List<String> rows = new ArrayList<>();
        for (NetSDKLib.Camera camera : NetSDKLib.getInstance().search()) {
            rows.add(camera.name + "  " + camera.address + ":" + camera.port + "  " + camera.serial);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView count = new TextView(this);
        count.setTag("count");
        count.setText("搜索到 " + rows.size() + " 台设备");
        root.addView(count);
        ListView list = new ListView(this);
        list.setTag("list");
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        root.addView(list);
        setContentView(root);
    }
}
