/*
 * Shows the timer scenes from Cache.getScenes() in a grid with two modes, switched by the 选择/取消
 * button. In normal mode a tap opens TimerDetailActivity to edit a scene or, past the last scene,
 * to create one. In select mode taps toggle scene ids in the static selectedScene list, and the
 * delete button removes them all through WebAPI and then reloads. The mode lives only in the
 * buttons: a visible button_delete means select mode, and initData reads that to build the
 * adapter, rerunning on resume, on an activity result with data, and on the two reload EventBus
 * messages.
 */
package com.aliyun.iot.ilop.demo.page.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aliyun.iot.ilop.demo.page.adapter.SceneGridViewAdapter;
import com.aliyun.iot.ilop.demo.page.ilopmain.TimerDetailActivity;
import com.aliyun.iot.ilop.demo.tgData.Cache;
import com.aliyun.iot.ilop.demo.tgData.MessageEvent;
import com.aliyun.iot.ilop.demo.tgData.Scene;
import com.aliyun.iot.ilop.demo.tgData.WebAPI;
import com.aliyun.iot.ilop.demo.utils.ActionSheetDialog;
import com.aliyun.iot.ilop.demo.utils.FloatWindowHelper;
import com.aliyun.iot.ilop.demo.utils.ToastUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tengen.master.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements View.OnClickListener itself, so the select and delete buttons share one onClick that
 * branches on the view id.
 */
public class TimerControllerFragment extends Fragment implements View.OnClickListener {


    /**
     * Static, so the selection is shared by every instance and outlives any one fragment; the
     * adapter gets this same list, and it is cleared on leaving select mode or once the deletes
     * have all answered.
     */
    public static List<String> selectedScene = new ArrayList<>();
    private GridView timer_items;
    private Button button_select;
    private Button button_delete;
    /**
     * Taken from the container in onCreateView and used for adapters, dialogs, intents and toasts.
     */
    private Context context;
    private List<Scene> sceneList;
    private SceneGridViewAdapter sceneGridViewAdapter;
    /**
     * Request code for TimerDetailActivity; onActivityResult reloads only for this code.
     */
    private final int TIMER = 0;
    private Handler mHandler = new Handler();

    /**
     * Stores the bundle as the fragment's arguments, the form Android keeps when it recreates a
     * fragment.
     */
    public static Fragment getInstance(Bundle bundle) {
        TimerControllerFragment fragment = new TimerControllerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so the root's layout params are not resolved against container.
        View view = inflater.inflate(R.layout.fragment_timer_controller, null);

        //设置沉浸式状态
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only on Lollipop and later; onHiddenChanged reapplies it when the fragment is shown
            // again.
            FloatWindowHelper.setStatusBarUpper(getActivity(), R.color.main_color);
        }

        context = container.getContext();
        initView(view);
        // Must follow initView, since it uses the button fields that initView looks up.
        initListener();
        // Guarded because onCreateView can run again for the same instance when its view is
        // rebuilt, while the matching unregister is in onDestroy, so the subscription lasts the
        // fragment's whole life.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return view;
    }

    /**
     * 主线程中收到来自post的消息
     *
     * @param messageEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent messageEvent) {

        String message = messageEvent.getMessage();


        // Either reload message rebuilds the grid and any other message is ignored;
        // ThreadMode.MAIN delivers on the main thread, so initData can touch views directly.
        if (message.equals(getString(R.string.intent_need_load_all_view)) || message.equals(getString(R.string.intent_need_load_timer_view))) {

            initData();
        }

    }


    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds from the cache every time the fragment resumes, including on return from
        // TimerDetailActivity.
        initData();

    }


    /**
     * Every call rebuilds the adapter from Cache.getScenes(), in the mode the buttons show: select
     * mode while the delete button is visible, normal mode otherwise.
     */
    private void initData() {

        // Keeps the cache's list; the click handler indexes this same list, so positions match
        // what the adapter shows.
        sceneList = Cache.getScenes();

        // The mode comes from the delete button's visibility, so callers that change mode must set
        // that button before calling here.
        sceneGridViewAdapter = new SceneGridViewAdapter(context, sceneList, selectedScene, button_delete.getVisibility() == View.VISIBLE);
        timer_items.setAdapter(sceneGridViewAdapter);
        timer_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Each grid cell carries its ViewHolder as its tag, so the selection marks change
                // on that cell without rebuilding the adapter.
                SceneGridViewAdapter.ViewHolder holder = (SceneGridViewAdapter.ViewHolder) view.getTag();

                // 未展现删除操作按钮时，打开定时详情
                if (button_delete.getVisibility() == View.INVISIBLE) {

                    //点击最后一项添加执行信息
                    if (position >= sceneList.size()) {
                        Intent intent = new Intent(context, TimerDetailActivity.class);
                        TimerControllerFragment.this.startActivityForResult(intent, TIMER);
                        return;
                    }
                    Intent intent = new Intent(context, TimerDetailActivity.class);
                    // Passes the tapped Scene with isEdit true so the detail screen edits it; both
                    // paths use request code TIMER.
                    intent.putExtra("Scene", sceneList.get(position));
                    intent.putExtra("isEdit", true);
                    TimerControllerFragment.this.startActivityForResult(intent, TIMER);
                    return;

                } else {

                    String sceneId = sceneList.get(position).id;

                    // Selection is read from the cell's check image, not from selectedScene: a
                    // visible image means this tap deselects.
                    if (holder.device_select_image.getVisibility() == View.VISIBLE) {
                        holder.device_select_image.setVisibility(View.GONE);
                        holder.device_panel_bg.setBackgroundResource(R.drawable.device_panel_grid_normal);
                        // Removes the first matching id, updates the label and returns. Example:
                        // with three picked, deselecting one shows 删除(2); deselecting the last
                        // shows plain 删除.
                        for (int i = 0; i < selectedScene.size(); i++) {
                            if (selectedScene.get(i).equals(sceneId)) {
                                selectedScene.remove(i);
                                if (selectedScene.size() > 0) {
                                    button_delete.setText("删除(" + selectedScene.size() + ")");
                                } else {
                                    button_delete.setText("删除");
                                }
                                return;
                            }

                        }

                    } else {
                        holder.device_panel_bg.setBackgroundResource(R.drawable.device_grid_select);
                        holder.device_select_image.setVisibility(View.VISIBLE);
                        // No duplicate check is made here; only the image toggle above keeps an id
                        // from being added twice.
                        selectedScene.add(sceneId);
                    }
                    // After an add the label shows the new count, for example 删除(1) after the
                    // first pick.
                    if (selectedScene.size() > 0) {
                        button_delete.setText("删除(" + selectedScene.size() + ")");
                    }
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //设置沉浸式状态
        if (!hidden && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            FloatWindowHelper.setStatusBarUpper(getActivity(), R.color.main_color);
        }

    }

    private void initListener() {
        button_select.setOnClickListener(this);
        button_delete.setOnClickListener(this);

    }

    private void initView(View view) {

        timer_items = (GridView) view.findViewById(R.id.timer_items);
        button_select = (Button) view.findViewById(R.id.button_select);
        button_delete = (Button) view.findViewById(R.id.button_delete);


        // A transparent selector hides the grid's press highlight, so a selection shows only
        // through the holder backgrounds.
        timer_items.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }


    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.button_select:
                // The button text is the mode switch: 取消 means select mode is on.
                if (button_select.getText().toString().trim().equals("取消")) {
                    button_select.setText("选择");
                    button_delete.setVisibility(View.INVISIBLE);
                    // Leaving select mode drops every picked id, so the next select mode starts
                    // empty.
                    selectedScene.clear();
                    sceneGridViewAdapter = new SceneGridViewAdapter(context, sceneList, selectedScene, false);
                    timer_items.setAdapter(sceneGridViewAdapter);
                } else {
                    button_delete.setVisibility(View.VISIBLE);
                    button_select.setText("取消");
                    // Entering select mode rebuilds the adapter with the current selectedScene,
                    // which is normally empty because leaving the mode clears it.
                    sceneGridViewAdapter = new SceneGridViewAdapter(context, sceneList, selectedScene, true);
                    timer_items.setAdapter(sceneGridViewAdapter);

                }
                break;

            case R.id.button_delete:
                // With nothing picked, a dialog asks for a selection and no request is sent.
                if (selectedScene.size() == 0) {
                    new MaterialDialog.Builder(context)
                            .content("请选择定时任务！")
                            .positiveText("确定")
                            .show();
                    return;
                }

                // Back can dismiss the sheet but a touch outside cannot.
                ActionSheetDialog actionSheetDialog = new ActionSheetDialog(context)
                        .builder()
                        .setTitle("选择状态")
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(false)
                        .addSheetItem("删除已选择的定时", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

                            @Override
                            public void onClick(final int which) throws ParseException {


                                // Sends one deleteScene per selected id without waiting for the
                                // previous one. The last answer to arrive, success or failure,
                                // starts the list reload and the reset; "成功" shows only when
                                // every delete succeeded.
                                final AtomicInteger pending = new AtomicInteger(selectedScene.size());
                                // Stays false unless some delete answers with an error.
                                final AtomicBoolean failed = new AtomicBoolean();
                                for (int i = 0; i < selectedScene.size(); i++) {
                                    String id = selectedScene.get(i);
                                    final Response.Listener deleted = new Response.Listener() {
                                        @Override
                                        public void onResponse(Object response) {

                                            // Only the answer that brings the count to zero
                                            // fetches the scene list. Example: 3 ids answered as
                                            // ok, error, ok take the count to 2, 1, 0, and the
                                            // third answer starts the reload.
                                            if (pending.decrementAndGet() == 0) {
                                                // The reset waits for this call's success; if it
                                                // fails, only the error toast shows and select mode
                                                // stays on with the ids still selected.
                                                WebAPI.getSceneList(new Response.Listener() {
                                                    @Override
                                                    public void onResponse(Object response) {
                                                        mHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The delete button is hidden and selectedScene
                                                                // cleared before initData, because initData picks
                                                                // the adapter mode from that button's visibility;
                                                                // the label reset after it only restores 删除.
                                                                button_delete.setVisibility(View.INVISIBLE);
                                                                selectedScene.clear();
                                                                button_select.setText("选择");
                                                                initData();
                                                                button_delete.setText("删除");
                                                                // The success toast is skipped if any delete failed,
                                                                // though the list still reloads.
                                                                if (!failed.get()) {
                                                                    ToastUtils.Show(context, "成功");
                                                                }
                                                            }
                                                        });

                                                    }
                                                }, new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(final VolleyError error) {
                                                        mHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                ToastUtils.Show(context, error.getLocalizedMessage());
                                                            }
                                                        });

                                                    }
                                                });
                                            }
                                        }
                                    };
                                    WebAPI.deleteScene(id, deleted, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(final VolleyError error) {
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.Show(context, error.getLocalizedMessage());
                                                }
                                            });
                                            // failed is set before the shared counter goes down,
                                            // so whichever answer reaches zero already sees it.
                                            failed.set(true);
                                            // A failed delete still counts as answered by calling
                                            // the success listener with a null response, which
                                            // only decrements and may start the reload.
                                            deleted.onResponse(null);
                                        }

                                    });
                                }

                            }
                        });

                // Nothing is deleted until the sheet item is chosen.
                actionSheetDialog.show();

                break;


            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A detail screen that returns no Intent skips the reload here; onResume still calls
        // initData when this fragment comes back.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case TIMER:
                // Rebuilds the grid from Cache.getScenes() in the current mode.
                initData();
                break;
        }
    }
}
