/*
 * Exercises the function tab's pages (monitoring, one-key switching, timers, leakage self-check)
 * by hosting each fragment in a bare activity and driving its views, with the cloud acting as the
 * server. The @Before step signs in, clears Cache, loads the account's gateways and makes the
 * first, gw1, current with its devices loaded, which every test builds on. Clicks are followed by
 * idling the main looper so posted work runs, and outcomes are checked on the views, through
 * dialogs and toasts, and on the cloud through scene lists, invocations and messages. Private
 * state such as a timer, a listener list and a click throttle time is reached by reflection.
 */
package com.aliyun.iot.ilop.demo.page.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.iot.ilop.demo.page.adapter.DeviceGridViewAdapter;
import com.aliyun.iot.ilop.demo.page.adapter.SceneGridViewAdapter;
import com.aliyun.iot.ilop.demo.page.ilopmain.DeviceListActivity;
import com.aliyun.iot.ilop.demo.page.ilopmain.MainActivity;
import com.aliyun.iot.ilop.demo.page.ilopmain.TimerDetailActivity;
import com.aliyun.iot.ilop.demo.tgData.Cache;
import com.aliyun.iot.ilop.demo.tgData.DeviceInfoBean;
import com.aliyun.iot.ilop.demo.tgData.Scene;
import com.aliyun.iot.ilop.demo.tgData.ServerConnect;
import com.aliyun.iot.ilop.demo.tgData.WebAPI;
import com.aliyun.iot.ilop.demo.utils.TengenUtils;
import com.aliyun.iot.ilop.demo.utils.settingPopupTimeUtils.WheelView;
import com.company.NetSDK.moniter.DeviceSearchActivity;
import com.company.NetSDK.moniter.IPLoginActivity;
import com.company.NetSDK.moniter.common.NetSDKLib;
import com.tengen.master.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;

import standin.Await;
import standin.StandInCloud;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FunctionTabTest {
    private StandInCloud cloud;

    @Before
    public void loadFirstGateway() throws Exception {
        cloud = Await.freshCloud("13800000001", "123456");
        // Cache is cleared before anything is stored, so gateways or devices kept by an earlier
        // test cannot carry into this one.
        Cache.clearAllData();
        JSONObject answer = (JSONObject) Await.ok((l, e) -> WebAPI.ListBindingByAccount(true, l, e));
        // The binding answer's data array is parsed into DeviceInfoBean objects; the first becomes
        // current, and gw1's devices are loaded for it next.
        List<DeviceInfoBean> gateways = JSON.parseArray(answer.getJSONArray("data").toString(), DeviceInfoBean.class);
        Cache.setGatewayInfoBeans(gateways);
        Cache.setCurrentGateway(gateways.get(0));
        Await.<List<DeviceInfoBean>>ok((l, e) -> WebAPI.loadDeviceByGateway("gw1", l, e));
    }

    @Test
    public void pagesBrowseHeaderIconFollowsAndHidingTheTabStopsTheOneKeyTimer() throws Exception {
        // The bottom bar click switches to the function tab, and idling lets the pager settle on
        // page 1, the one-key page, whose icon the header shows.
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.findViewById(R.id.index_bottom_bar_function).performClick();
        shadowOf(getMainLooper()).idle();
        ViewPager pager = host.findViewById(R.id.pager);
        ImageView icon = host.findViewById(R.id.image_function_type);
        ViewGroup titles = (ViewGroup) ((ViewGroup) host.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.icon_click, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Indexed by page number, so icons[page] is what the header must show after each tab title
        // click; pages 3, 2 and 0 are visited after starting at 1.
        int[] icons = {R.drawable.icon_monitoring, R.drawable.icon_click, R.drawable.icon_timer, R.drawable.icon_check};
        for (int page : new int[]{3, 2, 0}) {
            titles.getChildAt(page).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
            assertEquals(icons[page], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        // Starting the timer through the static instance and then leaving by the home button must
        // set the private timer field back to null, so hiding the tab stops it.
        OneKeyClickFragment.instance.startTimer();
        Field timer = OneKeyClickFragment.class.getDeclaredField("timer");
        timer.setAccessible(true);
        host.findViewById(R.id.index_bottom_bar_home).performClick();
        assertNull(timer.get(OneKeyClickFragment.instance));
    }

    @Test
    public void monitoringOpensTheCameraScreensAndLogsInToTheStandInCamera() {
        NetSDKLib.getInstance().init();   // as the app's start does
        // The search screen is built from the intent the button started; its result count is found
        // by view tag.
        FragmentActivity host = host(new MonitorFragment());
        host.findViewById(R.id.btnIPSearch).performClick();
        Activity search = Robolectric.buildActivity(DeviceSearchActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("搜索到 2 台设备", ((TextView) search.getWindow().getDecorView().findViewWithTag("count")).getText().toString());

        host.findViewById(R.id.btnIPLogin).performClick();
        Activity login = Robolectric.buildActivity(IPLoginActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The three logins run on one screen in turn: a wrong password, an address that times out,
        // then the right pair.
        assertEquals("登录失败：用户名或密码错误", login(login, "127.0.0.1", "wrong"));
        assertEquals("登录失败：连接设备超时", login(login, "127.0.0.9", "admin123"));
        assertEquals("登录成功：大门摄像头（4K01A2PAZ00001，4 通道）", login(login, "127.0.0.1", "admin123"));
    }

    /**
     * Fills the tagged address and password fields and reads the tagged result right after the
     * click with no looper idle, so the result must be written during the click itself.
     */
    private static String login(Activity screen, String address, String password) {
        View root = screen.getWindow().getDecorView();
        ((EditText) root.findViewWithTag("address")).setText(address);
        ((EditText) root.findViewWithTag("password")).setText(password);
        root.findViewWithTag("login").performClick();
        return ((TextView) root.findViewWithTag("result")).getText().toString();
    }

    @Test
    public void oneKeySwitchesTickedBreakersAndTilesFollowThePush() throws Exception {
        FragmentActivity host = host(new OneKeyClickFragment());
        AbsListView grid = host.findViewById(R.id.click_device_items);
        // Four breaker tiles of gw1; with none ticked, the open button only raises the prompt.
        assertEquals(4, grid.getCount());
        host.findViewById(R.id.one_key_open).performClick();
        assertEquals("请选择线路", prompt());

        tap(grid, 2);   // bk13 at address 3, then bk11 at address 1
        tap(grid, 0);
        // Close sends one invocation to gw1 after the confirm dialog; the addresses come out
        // ascending, [1,3], though tile 2 was ticked before tile 0, and ctrlValue is 0.
        host.findViewById(R.id.one_key_close).performClick();
        confirm();
        Await.until(() -> state(grid, 0).equals("已分闸") && state(grid, 2).equals("已分闸"));
        // Tile 1 was not ticked and keeps its 已合闸 label.
        assertEquals("已合闸", state(grid, 1));
        JSONObject args = cloud.invocationsOf("gw1").get(0).getJSONObject("args");
        assertEquals("[1,3]", args.getJSONArray("address").toString());
        assertEquals(0, args.getInt("ctrlValue"));

        // Ticks persist after a command: opening now sends bk11, bk13 and bk14, addresses [1,3,4],
        // as the second invocation.
        tap(grid, 3);   // bk14, open
        host.findViewById(R.id.one_key_open).performClick();
        confirm();
        Await.until(() -> state(grid, 3).equals("已合闸") && state(grid, 0).equals("已合闸"));
        assertEquals("[1,3,4]", cloud.invocationsOf("gw1").get(1).getJSONObject("args").getJSONArray("address").toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h160dp-xhdpi")   // one row of tiles fits
    public void oneKeyTilesFollowPushesOnTheMainThreadInAScrolledGridUntilTheViewGoes() throws Exception {
        // With the 160dp height only one row fits, so after setSelection(3) the grid's first child
        // is bk14's tile; state(grid, 0) reads that child, not adapter position 0.
        OneKeyClickFragment oneKey = new OneKeyClickFragment();
        FragmentActivity host = host(oneKey);
        GridView grid = host.findViewById(R.id.click_device_items);
        grid.setSelection(3);   // scrolled to the second row: bk14's tile alone
        shadowOf(getMainLooper()).idle();
        // Pushes for bk11 and bk13, whose tiles are off screen, must leave the one visible tile
        // alone, which still shows 已分闸 after idling.
        push("bk11", 1);
        push("bk13", 0);
        shadowOf(getMainLooper()).idle();
        assertEquals("已分闸", state(grid, 0));
        push("bk14", 1);
        assertEquals("已分闸", state(grid, 0));   // not changed off the main thread
        // Idling runs the update posted from the push thread, turning bk14's tile to 已合闸.
        shadowOf(getMainLooper()).idle();
        assertEquals("已合闸", state(grid, 0));

        // Detaching and attaching again must leave exactly one listener in MobileChannel's private
        // list, so re-creating the view does not register twice; removing the fragment must leave
        // none.
        host.getSupportFragmentManager().beginTransaction().detach(oneKey).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(oneKey).commitNow();
        Field listeners = MobileChannel.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        assertEquals(1, ((List<?>) listeners.get(MobileChannel.getInstance())).size());
        host.getSupportFragmentManager().beginTransaction().remove(oneKey).commitNow();
        assertEquals(0, ((List<?>) listeners.get(MobileChannel.getInstance())).size());
    }

    /** The cloud sets a breaker's state and pushes it, from a thread without a Looper. */
    private void push(String iotId, int state) throws Exception {
        // The FutureTask runs setProperties on a new thread; get blocks until it has run and
        // rethrows any failure, and the call's result must be null.
        FutureTask<String> push = new FutureTask<>(() -> cloud.setProperties(iotId, "{\"items\":{\"CircuitBreakerReclosingState\":" + state + "}}"));
        new Thread(push).start();
        assertNull(push.get());
    }

    @Test
    public void oneKeySendsNothingWhenATickedBreakerIsDisabled() {
        // Status 8 is set on bk12 before the fragment is created, and its tile shows the 禁用 label.
        DeviceInfoBean.get("bk12").setStatus(8);
        FragmentActivity host = host(new OneKeyClickFragment());
        AbsListView grid = host.findViewById(R.id.click_device_items);
        assertEquals("禁用", state(grid, 1));
        tap(grid, 0);
        tap(grid, 1);
        // Ticking the disabled breaker along with an enabled one refuses the whole command after
        // the confirm: the prompt appears and gw1 gets no invocation.
        host.findViewById(R.id.one_key_close).performClick();
        confirm();
        assertEquals("您有设备处于禁用状态", prompt());
        assertTrue(cloud.invocationsOf("gw1").isEmpty());
    }

    @Test
    public void tilesOfABreakerWithoutReadingsYetAndOfATimerWithoutDescriptionShowNoOldState() {
        DeviceInfoBean added = new DeviceInfoBean();   // just bound, its readings not loaded yet
        added.setIotId("bk15");
        added.setStatus(1);
        List<DeviceInfoBean> devices = new ArrayList<>(Cache.getDeviceInfoBeans());
        devices.add(added);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceGridViewAdapter tiles = new DeviceGridViewAdapter(host, devices, new ArrayList<>());
        // The same tile view is passed back as convertView for the added breaker, so the checks
        // show a reused tile drops the first breaker's label and image instead of keeping them.
        View tile = tiles.getView(0, null, new GridView(host));
        assertEquals("已合闸", ((TextView) tile.findViewById(R.id.device_date)).getText().toString());
        tiles.getView(devices.size() - 1, tile, new GridView(host));
        assertEquals("", ((TextView) tile.findViewById(R.id.device_date)).getText().toString());
        assertNull(((ImageView) tile.findViewById(R.id.device_source_image)).getDrawable());

        Scene timer = new Scene();   // a scene made elsewhere, with no description
        timer.name = "午间断电";
        timer.description = "";
        // No assertion follows: the call passes as long as getView does not throw on an empty
        // description.
        new SceneGridViewAdapter(host, Arrays.asList(timer), new ArrayList<>(), true).getView(0, null, new GridView(host));
    }

    @Test
    public void timersAddEditAndDelete() throws Exception {
        FragmentActivity host = host(new TimerControllerFragment());
        GridView grid = host.findViewById(R.id.timer_items);
        assertEquals(2, grid.getCount());   // 晚间断电 and the add cell

        // Position 1 is the add cell, which starts TimerDetailActivity; the test builds that
        // screen from the started intent.
        tap(grid, 1);
        Intent add = shadowOf(host).getNextStartedActivity();
        TimerDetailActivity detail = Robolectric.buildActivity(TimerDetailActivity.class, add).setup().get();
        ((EditText) detail.findViewById(R.id.text_time_name)).setText("出门断电");
        // Rows 1 and 3 of the device list; the picked names are joined with a comma and space, and
        // the scene description later lists their iotIds, bk12 and bk14.
        pickDevices(detail, 1, 3);
        assertEquals("空调, tengen_bk_0014", ((TextView) detail.findViewById(R.id.timer_device_text)).getText().toString());
        detail.findViewById(R.id.timer_status_relative).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // 分
        detail.findViewById(R.id.timer_date_relative).performClick();
        // Wheel 0 of the date picker is the year; its rows count up from the year the expression
        // subtracts, so the index lands on next year.
        scrollWheel(0, Calendar.getInstance().get(Calendar.YEAR) + 1 - 2000);   // next year
        confirm();
        save(detail);
        Await.until(detail::isFinishing);
        // The detail screen's result is handed to the host with result code 1; after it the grid
        // has three cells, the new timer at position 1 ahead of the add cell.
        shadowOf(host).receiveResult(add, 1, shadowOf(detail).getResultIntent());
        shadowOf(getMainLooper()).idle();
        assertEquals(3, grid.getCount());
        assertEquals("出门断电", ((TextView) grid.getChildAt(1).findViewById(R.id.device_name)).getText().toString());
        JSONObject added = scene("出门断电");
        assertEquals("bk12 bk14 分", added.getString("description"));
        assertEquals("单次", added.getString("iconColor"));
        assertTrue(added.getString("icon").startsWith((Calendar.getInstance().get(Calendar.YEAR) + 1) + "-"));

        tap(grid, 0);
        Intent edit = shadowOf(host).getNextStartedActivity();
        detail = Robolectric.buildActivity(TimerDetailActivity.class, edit).setup().get();
        assertEquals("客厅, 空调", ((TextView) detail.findViewById(R.id.timer_device_text)).getText().toString());
        // After the Friday tap the timer runs Monday to Thursday, stored as iconColor 1234 and as
        // 2,3,4,5 in the cron day-of-week field.
        detail.findViewById(R.id.weekly_fri_layout).performClick();
        save(detail);
        Await.until(detail::isFinishing);
        JSONObject edited = scene("晚间断电");
        assertEquals("1234", edited.getString("iconColor"));
        assertEquals("0 30 23 ? * 2,3,4,5", edited.getJSONArray("caConditions").getJSONObject(0).getJSONObject("params").getString("cron"));   // Quartz: 1 is Sunday

        // button_select enters delete mode; ticking both timers makes the delete label count them,
        // and item 0 of the dialog that follows confirms.
        host.findViewById(R.id.button_select).performClick();
        tap(grid, 0);
        tap(grid, 1);
        assertEquals("删除(2)", ((TextView) host.findViewById(R.id.button_delete)).getText().toString());
        host.findViewById(R.id.button_delete).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Await.until(() -> grid.getCount() == 1);
        // Once only the add cell remains, the delete button hides again.
        assertEquals(View.INVISIBLE, host.findViewById(R.id.button_delete).getVisibility());
        assertNull(scene("晚间断电"));
        assertNull(scene("出门断电"));
    }

    @Test
    public void timersDeleteOfOneAlreadyGoneShowsItsErrorNotSuccess() throws Exception {
        // A second timer is created through WebAPI before the page opens, so the grid shows two
        // timers and the add cell.
        Await.ok((l, e) -> WebAPI.createScene("出门断电", "bk13 分", "08:00", "1", new ArrayList<>(), new ArrayList<>(), l, e));
        FragmentActivity host = host(new TimerControllerFragment());
        GridView grid = host.findViewById(R.id.timer_items);
        host.findViewById(R.id.button_select).performClick();
        tap(grid, 0);
        tap(grid, 1);
        // another phone of the account deletes 晚间断电 meanwhile
        Await.ok((l, e) -> ServerConnect.makeRequest("/scene/delete", "1.0.2", Collections.singletonMap("sceneId", "scene-t1"), l, e));
        host.findViewById(R.id.button_delete).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Both cells leave the grid and delete mode ends even though one deletion failed; the
        // latest toast must be the cloud's not-found error, not the success message.
        Await.until(() -> grid.getCount() == 1 && host.findViewById(R.id.button_delete).getVisibility() == View.INVISIBLE);
        assertEquals("场景不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timerFormRefusesMissingOrBadInput() throws Exception {
        // Each save shows a MaterialDialog prompt for the first failing check, in order: no lines,
        // more than nine lines, no name, no weekday, a single time already past.
        TimerDetailActivity detail = Robolectric.buildActivity(TimerDetailActivity.class).setup().get();
        assertEquals("请选择线路", save(detail));
        // returnDevices skips the list screen and hands back names directly; ten names trips the
        // limit, one name passes it.
        returnDevices(detail, "1", "2", "3", "4", "5", "6", "7", "8", "9", "10");
        assertEquals("一个定时任务最多可同时选择九个线路", save(detail));
        returnDevices(detail, "客厅");
        assertEquals("请输入名称", save(detail));
        ((EditText) detail.findViewById(R.id.text_time_name)).setText("无效定时");
        detail.findViewById(R.id.timer_circle_type).performClick();
        // After the seven taps no weekday is selected, which the next save refuses.
        for (int id : new int[]{R.id.weekly_mon_layout, R.id.weekly_tue_layout, R.id.weekly_wed_layout, R.id.weekly_thu_layout,
                R.id.weekly_fri_layout, R.id.weekly_sat_layout, R.id.weekly_sun_layout}) {
            detail.findViewById(id).performClick();
        }
        assertEquals("请选择周期!", save(detail));
        detail.findViewById(R.id.timer_single_type).performClick();   // today at this minute: already past
        assertEquals("请您选择正确的定时时间！", save(detail));
        // None of the refused saves reached the cloud.
        assertNull(scene("无效定时"));

        detail.findViewById(R.id.timer_circle_type).performClick();
        detail.findViewById(R.id.weekly_mon_layout).performClick();
        // Signing out on the cloud side makes the now valid save fail there; that error shows as a
        // toast rather than a dialog, so Await.until polls for it.
        cloud.signOut();
        save(detail);
        Await.until(() -> "用户未登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void olderFunctionPageKeepsOneSelfCheckSceneAndStartsDeleteModeUnselected() throws Exception {
        Cache.setCurrentGateway(Cache.getGateways().get(1));   // gw2 has no CheckSelf scene
        Await.<List<DeviceInfoBean>>ok((l, e) -> WebAPI.loadDeviceByGateway("gw2", l, e));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // This FunctionTabFragment is the platform kind from ilopmain, so it needs a plain
        // Activity and getFragmentManager, not the support manager.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new com.aliyun.iot.ilop.demo.page.ilopmain.FunctionTabFragment()).commitNow();
        host.findViewById(R.id.check_image).performClick();
        host.findViewById(R.id.check_self_button).performClick();
        host.findViewById(R.id.check_self_switch).performClick();
        // Saving twice with the switch on must not make a second scene for gw2; each save ends in
        // one more toast, counted to tell the saves apart.
        for (int toasts = 1; toasts <= 2; toasts++) {   // saved twice
            host.findViewById(R.id.top_right_text).performClick();
            confirm();
            int shown = toasts;
            Await.until(() -> ShadowToast.shownToastCount() == shown);
        }
        // Switching off and saving is the third toast and must report success.
        host.findViewById(R.id.check_self_switch).performClick();
        host.findViewById(R.id.top_right_text).performClick();
        confirm();
        Await.until(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        JSONArray scenes = ((JSONObject) Await.ok(WebAPI::getSceneList)).getJSONArray("scenes");
        int checks = 0;
        for (int i = 0; i < scenes.length(); i++) {
            checks += scenes.getJSONObject(i).getString("name").equals("CheckSelf") ? 1 : 0;
        }
        assertEquals(1, checks);   // gw1's: gw2's was made once, then removed

        Cache.setCurrentGateway(Cache.getGateways().get(0));
        Await.<List<DeviceInfoBean>>ok((l, e) -> WebAPI.loadDeviceByGateway("gw1", l, e));
        host.findViewById(R.id.timer_image).performClick();
        GridView timers = host.findViewById(R.id.timer_items);
        TextView delete = host.findViewById(R.id.top_delete_text);
        // top_right_image enters delete mode; after leaving the timer tab and coming back,
        // entering it again must start with nothing ticked, shown by 全部删除 before the next tap.
        host.findViewById(R.id.top_right_image).performClick();
        tap(timers, 0);
        assertEquals("删除(1)", delete.getText().toString());
        host.findViewById(R.id.click_image).performClick();   // another tab and back
        host.findViewById(R.id.timer_image).performClick();
        host.findViewById(R.id.top_right_image).performClick();
        assertEquals("全部删除", delete.getText().toString());
        tap(timers, 0);
        assertEquals("删除(1)", delete.getText().toString());
    }

    @Test
    public void leakageSelfCheckScheduledChangedSwitchedOffAndRunNow() throws Exception {
        FragmentActivity host = host(new CheckSelfFragment());
        TextView day = host.findViewById(R.id.check_self_date_text);
        Switch enabled = host.findViewById(R.id.check_self_switch);
        assertTrue(enabled.isChecked());   // the seed's CheckSelf scene of gw1
        host.findViewById(R.id.check_self_date_relative).performClick();
        // Day wheel rows start at day 1, so row 19 is day 20, shown as 20 号; the saved cron fires
        // at 10:00 on that day of every month.
        scrollWheel(0, 19);
        confirm();
        assertEquals("20 号", day.getText().toString());
        // The toast count passed is running, 1, 2, 3, since toasts accumulate through the test.
        saveCheckSelf(host, 1);
        JSONObject scene = scene("CheckSelf");
        assertEquals("20 号", scene.getString("iconColor"));
        assertEquals("0 0 10 20 * ? ", scene.getJSONArray("caConditions").getJSONObject(0).getJSONObject("params").getString("cron"));

        // Switching off and saving deletes the scene and shows the manual check switch.
        enabled.performClick();
        saveCheckSelf(host, 2);
        assertNull(scene("CheckSelf"));
        assertEquals(View.VISIBLE, host.findViewById(R.id.manual_switch).getVisibility());

        // Back to the scheduled panel to turn it on again with day 5 (row 4) at 8:30 (hour row 8,
        // minute row 30).
        host.findViewById(R.id.check_self_button).performClick();
        enabled.performClick();
        host.findViewById(R.id.check_self_date_relative).performClick();
        scrollWheel(0, 4);
        confirm();
        host.findViewById(R.id.check_self_time_relative).performClick();
        scrollWheel(0, 8);
        scrollWheel(1, 30);
        confirm();
        saveCheckSelf(host, 3);
        scene = scene("CheckSelf");
        assertEquals("gw1", scene.getString("description"));
        assertEquals("0 30 8 5 * ? ", scene.getJSONArray("caConditions").getJSONObject(0).getJSONObject("params").getString("cron"));
        JSONObject action = scene.getJSONArray("actions").getJSONObject(0).getJSONObject("params");
        assertEquals("gw1 leakCurrentCheck", action.getString("iotId") + " " + action.getString("serviceName"));

        // The manual check must bring the fourth toast and send gw1 a message whose eventid is
        // leakCurrentCheck, read from the latest message.
        host.findViewById(R.id.check_manual_button).performClick();
        host.findViewById(R.id.manual_switch).performClick();
        Await.until(() -> ShadowToast.shownToastCount() == 4);
        assertEquals("leakCurrentCheck", cloud.messagesOf("gw1").get(cloud.messagesOf("gw1").size() - 1).getString("eventid"));
    }

    @Test
    public void leakageSelfCheckOfAGatewayWithoutOneShowsNoneOfAnothers() throws Exception {
        // the home title switched to 二楼配电箱, which has no CheckSelf scene
        Cache.setCurrentGateway(Cache.getGateways().get(1));
        Await.<List<DeviceInfoBean>>ok((l, e) -> WebAPI.loadDeviceByGateway("gw2", l, e));
        FragmentActivity host = host(new CheckSelfFragment());
        // gw2 has no CheckSelf scene, so the page must start off and at its first day, not showing
        // gw1's scene.
        assertFalse(((Switch) host.findViewById(R.id.check_self_switch)).isChecked());
        assertEquals("1 号", ((TextView) host.findViewById(R.id.check_self_date_text)).getText().toString());
    }

    /**
     * Taps save, confirms, then waits until the total toast count reaches toasts, which is
     * cumulative over the test, and checks the latest says 成功.
     */
    private static void saveCheckSelf(FragmentActivity host, int toasts) {
        host.findViewById(R.id.save_button).performClick();
        confirm();
        Await.until(() -> ShadowToast.shownToastCount() == toasts);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
    }

    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously; the idle then runs whatever it posted
        // while being created.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(getMainLooper()).idle();
        return host;
    }

    private static void tap(AbsListView list, int position) {
        shadowOf(getMainLooper()).idle();
        // Adapter position is turned into a child index by subtracting the first visible position,
        // e.g. position 3 with first visible 3 is child 0; idling before lays out the rows and
        // idling after runs what the click posted.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        shadowOf(getMainLooper()).idle();
    }

    /** The open or closed label of a one-key tile. */
    private static String state(AbsListView grid, int position) {
        // Uses position as a child index with no offset, so in a scrolled grid 0 means the first
        // visible tile.
        return ((TextView) grid.getChildAt(position).findViewById(R.id.device_date)).getText().toString();
    }

    /** The text of the prompt that MaterialDialog shows. */
    private static String prompt() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    private static void confirm() {
        // android.R.id.button1 is the positive button of the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Picks the rows in the device list screen and comes back with them. */
    private static void pickDevices(Activity detail, int... rows) {
        detail.findViewById(R.id.timer_programs).performClick();
        Intent pick = shadowOf(detail).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();   // as Android does, the list screen gets its own copy of the extras
        pick.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Activity list = Robolectric.buildActivity(DeviceListActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        for (int row : rows) {
            tap(list.findViewById(R.id.setting_device_list), row);
        }
        // The back button ends the list screen with its result, which is then delivered to the
        // detail screen against the picking intent.
        list.findViewById(R.id.top_back).performClick();
        shadowOf(detail).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** The device list screen comes back with these names. */
    private static void returnDevices(Activity detail, String... names) {
        detail.findViewById(R.id.timer_programs).performClick();
        Intent pick = shadowOf(detail).getNextStartedActivity();
        // Result code 1 and a requestData list of names, the shape the detail screen reads back.
        shadowOf(detail).receiveResult(pick, 1, new Intent().putExtra("requestData", new ArrayList<>(Arrays.asList(names))));
    }

    private static String save(Activity detail) throws Exception {
        Field last = TengenUtils.class.getDeclaredField("lastClickTime");   // taps a second apart
        last.setAccessible(true);
        // Zeroing the static throttle time lets back-to-back saves all pass TengenUtils' click
        // check.
        last.setLong(null, 0);
        detail.findViewById(R.id.top_right_text).performClick();
        shadowOf(getMainLooper()).idle();
        // Returns null when the latest dialog is not a MaterialDialog, as after a save that goes
        // through.
        return ShadowDialog.getLatestDialog() instanceof MaterialDialog ? prompt() : null;
    }

    /** Scrolls a wheel of the open picker (the index-th) to the item in that row, as a drag does. */
    private static void scrollWheel(int index, int row) {
        shadowOf(getMainLooper()).idle();
        List<View> wheels = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), wheels);
        View wheel = wheels.get(index);
        // The offset is the row index times the height of the wheel's first item, e.g. row 19 with
        // 40 px items scrolls to y = 760.
        wheel.scrollTo(0, row * ((ViewGroup) ((ViewGroup) wheel).getChildAt(0)).getChildAt(0).getHeight());
    }

    private static void collect(View view, List<View> wheels) {
        // Depth-first, parent before children, so wheel indexes follow layout order: 0 is the
        // first wheel in the dialog.
        if (view instanceof WheelView) {
            wheels.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), wheels);
        }
    }

    /** The signed-in account's scene of that name on the cloud, or null. */
    private static JSONObject scene(String name) throws Exception {
        // Fetches the list anew on each call, so it sees scenes made or removed since the last
        // one; the first scene with that name wins.
        JSONArray scenes = ((JSONObject) Await.ok(WebAPI::getSceneList)).getJSONArray("scenes");
        for (int i = 0; i < scenes.length(); i++) {
            if (scenes.getJSONObject(i).getString("name").equals(name)) {
                return scenes.getJSONObject(i);
            }
        }
        return null;
    }
}
