/*
 * Lets the user pick lines from a grid and switch the selected ones on or off through the gateway
 * in one request. The line list comes in as the "apData" extra. initView wires the on, off,
 * select-all and back controls and sets click_apData_items; initData needs that field, so it runs
 * second and builds the grid adapter over the static clickDeviceIds selection. Tapping a cell
 * toggles both its drawn state and its address in clickDeviceIds, and select-all fills or clears
 * that list and rebuilds the adapter. The on and off buttons refuse an empty selection, ask for
 * confirmation, then PUT an OneClickData body to /onekeyctrl with ctrlValue 1 or 0.
 */
package com.aliyun.iot.ilop.demo.page.ilopmain;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aliyun.iot.ilop.demo.TenGenConfig;
import com.aliyun.iot.ilop.demo.page.adapter.DeviceTestGridViewAdapter;
import com.aliyun.iot.ilop.demo.tgData.ApData;
import com.aliyun.iot.ilop.demo.tgData.OneClickData;
import com.aliyun.iot.ilop.demo.tgData.ServerConnect;
import com.aliyun.iot.ilop.demo.utils.CustomAlertDialog;
import com.aliyun.iot.ilop.demo.utils.FloatWindowHelper;
import com.aliyun.iot.ilop.demo.utils.ToastUtils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tengen.master.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TestControllerSwitchActivity extends Activity {

    private List<ApData> apDataList = new ArrayList<>();
    private RelativeLayout relative_open;
    private RelativeLayout relative_close;
    private GridView click_apData_items;
    /**
     * The adapter is replaced each time the select-all label is tapped.
     */
    private DeviceTestGridViewAdapter deviceGridViewAdapter;
    private Context context;
    /**
     * Static, so the selection outlives this activity and is still there when the screen is opened
     * again, for the lines the new grid shows. The same list object is handed to every adapter and
     * stored in every request.
     */
    public static List<Integer> clickDeviceIds = new ArrayList<Integer>();

    private ImageButton top_back;

    private TextView top_right_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_controller_switch);
        FloatWindowHelper.setStatusBarUpper(this, R.color.main_color);
        context = this;
        // The same unchecked cast as on the start screen; position indexes into this list must
        // match the grid's cells.
        apDataList = (List<ApData>) getIntent().getSerializableExtra("apData");
        initView();
        initData();
    }

    private void initData() {
        // The adapter gets the shared selection list, so cells already selected from an earlier
        // visit can be drawn as selected. Addresses this grid does not show are dropped, so none
        // is switched unseen.
        List<Integer> shownAddresses = new ArrayList<>();
        for (ApData e : apDataList) {
            shownAddresses.add(e.Address);
        }
        // retainAll compares Integers by value. For example, a kept selection [3, 7] on a grid
        // showing addresses 3 and 5 becomes [3].
        clickDeviceIds.retainAll(shownAddresses);
        deviceGridViewAdapter = new DeviceTestGridViewAdapter(context, apDataList, clickDeviceIds);
        click_apData_items.setAdapter(deviceGridViewAdapter);

        click_apData_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell's ViewHolder is read from the view tag, and the toggle is chosen by the
                // check-mark's visibility rather than by the list, so the drawn state and
                // clickDeviceIds must stay in step.
                DeviceTestGridViewAdapter.ViewHolder viewHolder = (DeviceTestGridViewAdapter.ViewHolder) view.getTag();

                // position indexes apDataList, the same list the adapter was given.
                int clickAddressId = apDataList.get(position).Address;
                if (viewHolder.device_select_image.getVisibility() == View.VISIBLE) {
                    viewHolder.device_select_image.setVisibility(View.GONE);
                    viewHolder.device_panel_bg.setBackgroundResource(R.drawable.device_panel_grid_normal);
                    // The stored Integer is unboxed for the comparison, so it matches by value.
                    // Only the first match is removed, and the return skips the log line below.
                    for (int i = 0; i < clickDeviceIds.size(); i++) {
                        if (clickDeviceIds.get(i) == clickAddressId) {
                            clickDeviceIds.remove(i);
                            Log.e("TestControllerSwitch", "clickDeviceIds111: " + clickDeviceIds);
                            return;
                        }
                    }
                } else {
                    viewHolder.device_select_image.setVisibility(View.VISIBLE);
                    viewHolder.device_panel_bg.setBackgroundResource(R.drawable.device_grid_select);
                    // On the select path the address is appended, so the list keeps tap order. For
                    // example, tapping 5 and then 3 gives [5, 3].
                    clickDeviceIds.add(clickAddressId);
                }
                Log.e("TestControllerSwitch", "clickDeviceIds222: " + clickDeviceIds);
            }
        });
    }

    private void initView() {
        relative_open = (RelativeLayout) findViewById(R.id.relative_open);
        relative_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection shows a prompt and sends no request.
                if (clickDeviceIds.size() == 0) {
                    new MaterialDialog.Builder(context)
                            .content("请选择线路")
                            .positiveText("确定")
                            .show();
                    return;
                }
                CustomAlertDialog customAlertDialog = new CustomAlertDialog(TestControllerSwitchActivity.this);
                customAlertDialog.builder()
                        .setTitle("一键控制")
                        .setMsg("您确定一键合闸已选中的线路吗？")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                String url = TenGenConfig.gatewayUrl + "/onekeyctrl";
                                OneClickData oneClickData = new OneClickData();
                                oneClickData.address = clickDeviceIds;
                                oneClickData.ctrlValue = 1;
                                oneClickData.num = clickDeviceIds.size();
                                ServerConnect.makeDeviceRequest(
                                        Request.Method.PUT,
                                        url,
                                        oneClickData.toJson(),
                                        new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                ToastUtils.Show(TestControllerSwitchActivity.this,"成功");
                                            }
                                        },
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                // Once the activity is finishing, no error dialog is
                                                // shown; otherwise a MaterialDialog shows the fixed
                                                // message.
                                                if (isFinishing()) {
                                                    return;
                                                }
                                                String errorMsg = "硬件地址故障，请您联系我们。";
                                                new MaterialDialog.Builder(TestControllerSwitchActivity.this)
                                                        .content(errorMsg)
                                                        .positiveText("确定")
                                                        .show();
                                            }
                                        });
                            }
                        }).show();
            }
        });
        relative_close = (RelativeLayout) findViewById(R.id.relative_close);
        relative_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickDeviceIds.size() == 0) {
                    new MaterialDialog.Builder(context)
                            .content("请选择线路")
                            .positiveText("确定")
                            .show();
                    return;
                }
                CustomAlertDialog customAlertDialog = new CustomAlertDialog(TestControllerSwitchActivity.this);
                customAlertDialog.builder()
                        .setTitle("一键控制")
                        .setMsg("您确定一键分闸已选中的线路吗？")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                String url = TenGenConfig.gatewayUrl + "/onekeyctrl";
                                OneClickData oneClickData = new OneClickData();
                                oneClickData.address = clickDeviceIds;
                                // The off button builds the same request as the on button, but
                                // with ctrlValue 0.
                                oneClickData.ctrlValue = 0;
                                oneClickData.num = clickDeviceIds.size();
                                ServerConnect.makeDeviceRequest(
                                        Request.Method.PUT,
                                        url,
                                        oneClickData.toJson(),
                                        new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                ToastUtils.Show(TestControllerSwitchActivity.this,"成功");
                                            }
                                        },
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                if (isFinishing()) {
                                                    return;
                                                }
                                                String errorMsg = "硬件地址故障，请您联系我们。";
                                                new MaterialDialog.Builder(TestControllerSwitchActivity.this)
                                                        .content(errorMsg)
                                                        .positiveText("确定")
                                                        .show();
                                            }
                                        });


                            }
                        }).show();
            }
        });
        click_apData_items = (GridView) findViewById(R.id.click_apData_items);
        // A transparent selector removes the grid's press highlight, leaving the selected look to
        // the backgrounds set in the item listener.
        click_apData_items.setSelector(new ColorDrawable(Color.TRANSPARENT));

        top_right_text = (TextView) findViewById(R.id.top_right_text);
        top_right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (top_right_text.getText().toString().equals("全选")) {
                    top_right_text.setText("取消");
                    clickDeviceIds.clear();
                    for (ApData e : apDataList) {
                        clickDeviceIds.add(e.Address);
                    }
                    deviceGridViewAdapter = new DeviceTestGridViewAdapter(context, apDataList, clickDeviceIds);
                    click_apData_items.setAdapter(deviceGridViewAdapter);

                } else {
                    top_right_text.setText("全选");
                    // clear empties the shared list in place, so later requests see the empty
                    // selection.
                    clickDeviceIds.clear();
                    deviceGridViewAdapter = new DeviceTestGridViewAdapter(context, apDataList, clickDeviceIds);
                    click_apData_items.setAdapter(deviceGridViewAdapter);
                }
            }
        });

        top_back = (ImageButton) findViewById(R.id.top_back);
        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving does not clear clickDeviceIds. The selection is kept for the next visit,
                // for the lines that visit shows.
                finish();
            }
        });

    }


}
