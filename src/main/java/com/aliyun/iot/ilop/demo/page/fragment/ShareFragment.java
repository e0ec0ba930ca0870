/*
 * Shows the share records from WebAPI.getShareDevices, split into two lists. The swipe list
 * manager_list holds records with isReceiver 0 whose deviceName contains "gw", and a swipe there
 * offers 删除. The plain list shares_list holds the other "gw" records, and tapping one asks whether
 * to accept or decline it. initView does all the wiring and the fetch, and it runs from onCreate,
 * from onResume and again after a decline or cancel succeeds, so each run rebinds listeners,
 * rebuilds both adapters and reloads. Both adapters wrap the shareDevices and shareOwners fields
 * themselves, which are cleared and refilled in place on the main thread through mHandler before
 * notifyDataSetChanged, and successful changes raise Cache.reloadGateways.
 */
package com.aliyun.iot.ilop.demo.page.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.ilop.demo.page.adapter.ShareUserListViewAdapter;
import com.aliyun.iot.ilop.demo.page.ilopmain.DeviceUserAddActivity;
import com.aliyun.iot.ilop.demo.tgData.Cache;
import com.aliyun.iot.ilop.demo.tgData.ShareDevice;
import com.aliyun.iot.ilop.demo.tgData.WebAPI;
import com.aliyun.iot.ilop.demo.utils.CustomAlertDialog;
import com.aliyun.iot.ilop.demo.utils.DensityUtil;
import com.aliyun.iot.ilop.demo.utils.FloatWindowHelper;
import com.aliyun.iot.ilop.demo.utils.ToastUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tengen.master.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Activity, so it runs through onCreate and onResume and closes itself with finish() from
 * top_back.
 */
public class ShareFragment extends Activity {

    // 共享用户，与别人共享的设备
    private List<ShareDevice> shareDevices = new ArrayList<>();

    // 共享设备所有者，别人与你共享的设备
    private List<ShareDevice> shareOwners = new ArrayList<>();


    // UI和交互
    //共享用户列表，添加共享用户
    private SwipeMenuListView manager_list;
    /**
     * Opens DeviceUserAddActivity; what is added there shows up because onResume reruns initView
     * when this screen is back in front.
     */
    private LinearLayout manager_add;
    /**
     * Plain list backed by shareOwners; its item click listener is attached only after the first
     * fetch has filled that list.
     */
    private ListView shares_list;

    // 管理共享用户适配器
    private ShareUserListViewAdapter shareUserListViewAdapter;
    // 共享设备所有者适配器
    private ShareUserListViewAdapter shareOwnerListViewAdapter;

    //top工具按钮
    private TextView top_right_text;
    private ImageButton top_back;

    /**
     * Created with the no-argument constructor while the Activity is built on the main thread, so
     * every post runs on the main looper; all list and view changes from network callbacks go
     * through it.
     */
    private Handler mHandler = new Handler();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        //设置沉浸式状态
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only on Lollipop and later; older versions keep the default status bar color.
            FloatWindowHelper.setStatusBarUpper(this, R.color.main_color);
        }

        // onResume calls initView again right after this, so on first display the views are bound
        // and getShareDevices is sent from both calls.
        initView();
    }

    private void initView() {
        top_right_text = (TextView) findViewById(R.id.top_right_text);
        top_right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks before acting: only the positive button calls WebAPI.clearAllShareDevices,
                // and the negative button only dismisses the dialog.
                new CustomAlertDialog(ShareFragment.this).builder()
                        .setTitle("删除分享")
                        .setMsg("您确定要清除所有分享设备吗？")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // On success only shareDevices is emptied locally; shareOwners
                                // keeps its rows and no new fetch is made, so the screen shows the
                                // server's state only after the next initView.
                                WebAPI.clearAllShareDevices(new Response.Listener() {
                                    @Override
                                    public void onResponse(Object response) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                shareDevices.clear();
                                                shareUserListViewAdapter.notifyDataSetChanged();
                                                // Raises the flag in Cache; this class only sets it
                                                // and never reads it.
                                                Cache.reloadGateways = true;
                                            }
                                        });
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(final VolleyError error) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Shows Volley's message for the failure; both lists
                                                // stay as they were.
                                                ToastUtils.Show(ShareFragment.this, error.getLocalizedMessage());
                                            }
                                        });
                                    }
                                });
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .show();

            }
        });

        top_back = (ImageButton) findViewById(R.id.top_back);
        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        manager_add = (LinearLayout) findViewById(R.id.manager_add);
        manager_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No result is awaited; returning here triggers onResume, which rebinds and
                // fetches again.
                Intent intent = new Intent(ShareFragment.this, DeviceUserAddActivity.class);
                startActivity(intent);
            }
        });

        shares_list = (ListView) findViewById(R.id.shares_list);
        manager_list = (SwipeMenuListView) findViewById(R.id.manager_list);



        // The request is sent before the adapters at the end of initView exist; this works because
        // the response is handled in a runnable posted to mHandler, which runs after the current
        // main-thread message, by which time both adapter fields are set.
        WebAPI.getShareDevices(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // The lists the adapters show change on the UI thread only, so no layout sees them half filled.
                mHandler.post(() -> {
                try {
                    // Both lists are emptied in place rather than replaced, because the adapters
                    // hold these same list objects and would keep drawing the old ones otherwise.
                    shareDevices.clear();
                    shareOwners.clear();
                    // Expects a JSONObject with a "data" array; a missing key throws
                    // JSONException, caught below with both lists already cleared, so the screen
                    // shows them empty.
                    JSONObject jsonObject = (JSONObject) response;
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // fastjson maps each array element to a ShareDevice by field name; this full
                    // list is also what the swipe delete scans for batch members.
                    List<ShareDevice> deviceShareList = JSON.parseArray(jsonArray.toString(), ShareDevice.class);
                    for (ShareDevice shareDevice : deviceShareList) {
                        // Sorting rule: isReceiver 0 with "gw" in deviceName goes to shareDevices,
                        // any other isReceiver with "gw" goes to shareOwners, and names without
                        // "gw" go nowhere. Example: {isReceiver:0, deviceName:"gw01"} lands in
                        // shareDevices, {isReceiver:1, deviceName:"gw01"} in shareOwners,
                        // {isReceiver:0, deviceName:"lamp"} in neither.
                        if (shareDevice.isReceiver == 0 && shareDevice.deviceName.contains("gw")) {
                            shareDevices.add(shareDevice);
                        } else if (shareDevice.deviceName.contains("gw")) {
                            shareOwners.add(shareDevice);
                        }
                    }
                    // Posting again queues this block after the current one, so the adapters
                    // refresh once both lists are filled; the listeners are attached here so the
                    // swipe handler closes over this fetch's deviceShareList.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 适配器刷新
                            shareUserListViewAdapter.notifyDataSetChanged();
                            shareOwnerListViewAdapter.notifyDataSetChanged();
                            shares_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                    // position indexes shareOwners, the list behind shares_list's
                                    // adapter.
                                    final ShareDevice shareDevice = shareOwners.get(position);
                                    String message = "分享者为：" + shareDevice.initiatorAlias + "分享设备为： " + shareDevice.deviceName + " 您是否接受他的分享？";
                                    // batchId is captured now, so both dialog buttons act on the
                                    // tapped record's batch even if a reload refills the lists
                                    // before the user chooses.
                                    final String batchId = shareDevice.batchId;
                                    new CustomAlertDialog(ShareFragment.this).builder()
                                            .setMsg(message)
                                            .setPositiveButton("同意", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // 1 accepts the batch; on success the shares are
                                                    // fetched again and sorted with the same "gw" and
                                                    // isReceiver rule as the first load.
                                                    WebAPI.confirmShare(batchId, 1, new Response.Listener() {
                                                        @Override
                                                        public void onResponse(Object response) {
                                                            WebAPI.getShareDevices(new Response.Listener() {
                                                                @Override
                                                                public void onResponse(Object response) {
                                                                    mHandler.post(() -> {
                                                                    try {
                                                                        shareDevices.clear();
                                                                        shareOwners.clear();
                                                                        JSONObject jsonObject = (JSONObject) response;
                                                                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                                                                        List<ShareDevice> deviceShareList = JSON.parseArray(jsonArray.toString(), ShareDevice.class);
                                                                        for (ShareDevice shareDevice : deviceShareList) {
                                                                            if (shareDevice.isReceiver == 0 && shareDevice.deviceName.contains("gw")) {
                                                                                shareDevices.add(shareDevice);
                                                                            } else if (shareDevice.deviceName.contains("gw")) {
                                                                                shareOwners.add(shareDevice);
                                                                            }
                                                                        }
                                                                    } catch (Exception e) {
                                                                        // A parse failure leaves the lists cleared or partly
                                                                        // filled, and the notify below still runs, so the
                                                                        // screen shows that state.
                                                                        e.printStackTrace();
                                                                    }
                                                                    // 适配器刷新
                                                                    shareUserListViewAdapter.notifyDataSetChanged();
                                                                    shareOwnerListViewAdapter.notifyDataSetChanged();
                                                                    // Set only after the re-fetch answers; the post
                                                                    // below also sets it immediately after the accept
                                                                    // succeeds.
                                                                    Cache.reloadGateways = true;
                                                                    });
                                                                }
                                                            }, new Response.ErrorListener() {
                                                                @Override
                                                                public void onErrorResponse(VolleyError error) {
                                                                    // A failed re-fetch only toasts; the accept itself
                                                                    // has already succeeded.
                                                                    mHandler.post(() -> ToastUtils.Show(ShareFragment.this, error.getLocalizedMessage()));
                                                                }
                                                            });
                                                            // 适配器刷新
                                                            mHandler.post(() -> {
                                                                shareUserListViewAdapter.notifyDataSetChanged();
                                                                shareOwnerListViewAdapter.notifyDataSetChanged();
                                                                Cache.reloadGateways = true;
                                                            });
                                                        }
                                                    }, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(final VolleyError error) {
                                                            mHandler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    ToastUtils.Show(ShareFragment.this, error.getLocalizedMessage());
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                            })
                                            .setNegativeButton("拒绝", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Declining reloads both lists, as accepting does,
                                                    // so the entry shows its new state.
                                                    WebAPI.confirmShare(batchId, 0, new Response.Listener() {
                                                        @Override
                                                        public void onResponse(Object response) {
                                                            // initView rebinds the views and listeners,
                                                            // recreates both adapters over the same lists and
                                                            // fetches the shares again.
                                                            mHandler.post(() -> initView());
                                                        }
                                                    }, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(final VolleyError error) {
                                                            mHandler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    ToastUtils.Show(ShareFragment.this, error.getLocalizedMessage());
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                            })
                                            .show();


                                }
                            });

                            // 设置创建器
                            SwipeMenuCreator creator = new SwipeMenuCreator() {
                                @Override
                                public void create(SwipeMenu menu) {
                                    // 新建一个选项
                                    SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                                    // 设置背景颜色
                                    deleteItem.setBackground(new ColorDrawable(ContextCompat.getColor(ShareFragment.this, R.color.color_ED001D)));
                                    // 设置宽度
                                    deleteItem.setWidth(DensityUtil.dip2px(ShareFragment.this, 90));
                                    deleteItem.setTitle("删除");
                                    deleteItem.setTitleSize(18);
                                    deleteItem.setTitleColor(Color.WHITE);
                                    // 添加到menu中
                                    menu.addMenuItem(deleteItem);

                                }
                            };
                            // Set after the fetch, so rows shown before the first response have no
                            // swipe menu yet.
                            manager_list.setMenuCreator(creator);
                            // "删除" cancels that share of mine, every record of its batch, then both lists reload.
                            manager_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                                    List<String> batch = new ArrayList<>();
                                    // Scans the whole parsed deviceShareList rather than
                                    // shareDevices, so records of the batch that the "gw" or
                                    // isReceiver rule kept off screen are cancelled too. Example:
                                    // r1 and r2 carry batchId B and r3 carries C; swiping the row
                                    // whose batchId is B sends [r1, r2].
                                    for (ShareDevice record : deviceShareList) {
                                        if (record.batchId.equals(shareDevices.get(position).batchId)) {
                                            batch.add(record.recordId);
                                        }
                                    }
                                    // On success initView reloads everything, so the swiped row
                                    // stays visible until that new fetch answers.
                                    WebAPI.cancelShareDevice(batch,
                                            response -> mHandler.post(() -> initView()),
                                            error -> mHandler.post(() -> ToastUtils.Show(ShareFragment.this, error.getLocalizedMessage())));
                                    return false;
                                }
                            });
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.Show(ShareFragment.this, error.getLocalizedMessage());
                    }
                });

            }
        });

        // Adapters wrap the field lists directly, which is why every fetch clears and refills them
        // in place; the boolean is true for the swipe list and false for the received list.
        shareUserListViewAdapter = new ShareUserListViewAdapter(ShareFragment.this, shareDevices, true);
        manager_list.setAdapter(shareUserListViewAdapter);
        shareOwnerListViewAdapter = new ShareUserListViewAdapter(ShareFragment.this, shareOwners, false);
        shares_list.setAdapter(shareOwnerListViewAdapter);

    }


    @Override
    public void onResume() {
        // Each return to this screen, including from DeviceUserAddActivity, rebinds the views and
        // fetches the shares again.
        initView();
        super.onResume();
    }
}
