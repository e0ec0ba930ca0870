/*
 * Exercises the home grid's device card, ControllerActivity for breakers and for the gateway, and
 * DeviceDataActivity, with gateway gw1 loaded before each test. Cards are built straight through
 * DeviceViewAdapter over the cached breakers; a tap is followed by waiting for the next started
 * activity, whose intent then builds the target screen. Cloud state is changed mid-test (a
 * breaker's gateway removed, its status set, the account signed out) to reach failure paths.
 * Between such steps awaitNoCallbackInside waits until no thread is still running screen code, so
 * one callback cannot overlap the next action.
 */
package com.aliyun.iot.ilop.demo.page;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aliyun.iot.ilop.demo.page.adapter.DeviceViewAdapter;
import com.aliyun.iot.ilop.demo.page.ilopmain.ControllerActivity;
import com.aliyun.iot.ilop.demo.page.ilopmain.DeviceDataActivity;
import com.aliyun.iot.ilop.demo.tgData.Cache;
import com.aliyun.iot.ilop.demo.tgData.DeviceInfoBean;
import com.aliyun.iot.ilop.demo.tgData.DeviceMessage;
import com.aliyun.iot.ilop.demo.tgData.WebAPI;
import com.tengen.master.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import standin.Await;
import standin.StandInCloud;

import static com.aliyun.iot.ilop.demo.page.Screens.dialogText;
import static com.aliyun.iot.ilop.demo.page.Screens.text;
import static com.aliyun.iot.ilop.demo.page.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8 and 9: the home grid's device card, the device settings and the live readings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeviceScreensTest {
    /**
     * Returned by signedInWith, so tests can read and change device records and properties
     * directly.
     */
    private StandInCloud cloud;
    /**
     * A plain Activity that hosts the cards and records the activities they start.
     */
    private Activity home;

    @Before
    public void loadFirstGateway() throws Exception {
        cloud = Screens.signedInWith("gw1");
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The card at position of the home grid, bound as HomeTabFragment binds it. */
    private View card(int position) {
        // Copies the cached list so the adapter does not hold the cache's own list. Position 0 is
        // 客厅 (bk11) and position 1 is 空调 (bk12).
        return new DeviceViewAdapter(home, new ArrayList<>(Cache.getDeviceInfoBeans())).getView(position, null, new ListView(home));
    }

    /**
     * A card starts its activity only after an asynchronous cloud read, hence the wait.
     * getNextStartedActivity then takes the intent off the queue, so a later tap sees only its
     * own.
     */
    private Intent tap(View card, int area) throws Exception {
        card.findViewById(area).performClick();
        waitFor(5, () -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Reads the properties the cloud has stored, not what the app shows.
     */
    private JSONObject properties(String iotId) throws Exception {
        return cloud.device(iotId).getJSONObject("properties");
    }

    /**
     * On ControllerActivity the top-right text is the save button.
     */
    private static void save(Activity screen) {
        screen.findViewById(R.id.top_right_text).performClick();
    }

    @Test
    public void cardShowsReadingsAndOpensFreshSettingsAndData() throws Exception {
        View card = card(1);
        assertEquals("空调", text(card, R.id.device_panel_name));
        assertEquals("在线", text(card, R.id.device_panel_status));
        // The status dot is checked by the drawable resource it was created from.
        assertEquals(R.drawable.online_circle, shadowOf(card.findViewById(R.id.status_switch).getBackground()).getCreatedFromResId());
        assertEquals("地址 2", text(card, R.id.device_panel_type));
        // Current and leakage current show two decimals, voltage shows whole volts.
        assertEquals("8.40 A", text(card, R.id.item_current));
        assertEquals("221 V", text(card, R.id.item_voltage));
        assertEquals("0.00 mA", text(card, R.id.item_leak_current));
        // Set after the card was bound: the settings intent must carry this fresh 40, so the tap
        // reads the cloud again instead of using the values from binding time.
        cloud.setProperties("bk12", "{\"items\":{\"iCurrentLimit\":40}}");
        Intent settings = tap(card, R.id.item_device_setting_relative);
        assertEquals(ControllerActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(40, (int) DeviceMessage.fromJson(settings.getStringExtra("DeviceMessage")).iCurrentLimit.value);
        Intent data = tap(card, R.id.relative_device_data);
        assertEquals(DeviceDataActivity.class.getName(), data.getComponent().getClassName());
        assertEquals("bk12", ((DeviceInfoBean) data.getSerializableExtra("DeviceInfoBean")).getIotId());
    }

    @Test
    public void aCardRecycledForABreakerWithoutReadingsYetDropsThePreviousOnes() {
        DeviceInfoBean added = new DeviceInfoBean();   // just bound, its readings not loaded yet
        added.setIotId("bk15");
        added.setNickName("书房");
        added.setStatus(1);
        ArrayList<DeviceInfoBean> devices = new ArrayList<>(Cache.getDeviceInfoBeans());
        devices.add(added);
        DeviceViewAdapter adapter = new DeviceViewAdapter(home, devices);
        // The card first bound to 空调 is reused for the new breaker, which has no readings and no
        // address yet.
        View card = adapter.getView(1, null, new ListView(home));
        adapter.getView(devices.size() - 1, card, new ListView(home));
        assertEquals("书房", text(card, R.id.device_panel_name));
        assertEquals("", text(card, R.id.device_panel_type));
        for (int id : new int[]{R.id.item_current, R.id.item_voltage, R.id.item_leak_current, R.id.item_temperature, R.id.item_power, R.id.item_electric_quantity}) {
            assertEquals(" - - ", text(card, id));
        }
    }

    @Test
    public void cardSettingsTellWhenTheBreakerCannotBeRead() throws Exception {
        View card = card(1);
        cloud.device("bk12").remove("gateway");   // taken off the gateway while the card is shown
        // The tap's cloud read fails, so a toast is shown and no activity is started.
        card.findViewById(R.id.item_device_setting_relative).performClick();
        waitFor(5, () -> "获取信息失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(home).peekNextStartedActivity());
    }

    @Test
    public void settingsRefuseBadNamesAndLimitsThenSaveBoth() throws Exception {
        // The intent comes from a real card tap, so the screen opens with the DeviceMessage read
        // from the cloud. This breaker's type has no spark row.
        ControllerActivity screen = Robolectric.buildActivity(ControllerActivity.class, tap(card(1), R.id.item_device_setting_relative)).setup().get();
        EditText name = screen.findViewById(R.id.text_device_name);
        assertEquals(View.GONE, screen.findViewById(R.id.rl_Spark).getVisibility());
        // A blank name is refused before anything is sent.
        name.setText("  ");
        save(screen);
        assertEquals("请输入名称", dialogText());
        // 客厅 is already the name of another breaker on this account.
        name.setText("客厅");
        save(screen);
        assertEquals("该名称已被占用，请另取名称。", dialogText());
        name.setText("空调插座");
        ((EditText) screen.findViewById(R.id.value_MaxTemp)).setText("130");
        save(screen);
        waitFor(5, () -> "参数限定值超限！".equals(dialogText()));
        assertEquals(80, properties("bk12").getInt("fMaxTemprature"));
        ((EditText) screen.findViewById(R.id.value_MaxTemp)).setText("70");
        ((EditText) screen.findViewById(R.id.value_LimitedCurrent)).setText("40");
        ((EditText) screen.findViewById(R.id.value_LimitedCapacity)).setText("9");
        screen.findViewById(R.id.LimitedCurrent_switch).performClick();
        // Status 3 makes the cloud refuse the limits, so the save reports failure with a toast and
        // the screen stays open.
        cloud.device("bk12").put("status", 3);   // offline: the cloud refuses the limits
        save(screen);
        waitFor(5, () -> "保存失败，请检查设备状态。".equals(ShadowToast.getTextOfLatestToast()));
        // The failed save's callback must have left the screen before the retry, or the callbacks
        // of the two saves could overlap.
        awaitNoCallbackInside(ControllerActivity.class);
        cloud.device("bk12").put("status", 1);
        // Back online, the same values are saved and the screen finishes.
        save(screen);
        waitFor(5, screen::isFinishing);
        assertEquals("空调插座", cloud.device("bk12").getString("nickName"));
        JSONObject saved = properties("bk12");
        // capacity on, current off, temperature on, no spark row on this type: 1010
        assertEquals(10, saved.getInt("iProtectState"));
        assertEquals(70, saved.getInt("fMaxTemprature"));
        assertEquals(40, saved.getInt("iCurrentLimit"));
        assertEquals(9, saved.getInt("iPowerLimit"));
    }

    @Test
    public void deleteIsRefusedWhileATimerNamesTheDeviceThenUnbinds() throws Exception {
        ControllerActivity screen = Robolectric.buildActivity(ControllerActivity.class, tap(card(1), R.id.item_device_setting_relative)).setup().get();
        screen.findViewById(R.id.controller_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Refused while scene-t1, a timer that names bk12, exists in the cloud.
        assertEquals("请您先删除设备的定时任务。", dialogText());
        // Removes that scene through WebAPI directly so the second attempt can go through.
        Await.ok((l, e) -> WebAPI.deleteScene("scene-t1", l, e));
        screen.findViewById(R.id.controller_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(5, screen::isFinishing);
        // Reloads the gateway's breakers from the cloud to show bk12 was unbound and not only
        // hidden.
        assertFalse(Screens.loadGateway("gw1").stream().anyMatch(left -> left.getIotId().equals("bk12")));
    }

    @Test
    public void gatewaySettingsRebootTheGateway() throws Exception {
        // Opens the screen in gateway mode with the isGateway flag and the current gateway bean,
        // since no card leads there.
        Intent intent = new Intent(home, ControllerActivity.class)
                .putExtra(home.getString(R.string.intent_key_isGateway), true)
                .putExtra("DeviceInfoBean", Cache.getCurrentGateway());
        ControllerActivity screen = Robolectric.buildActivity(ControllerActivity.class, intent).setup().get();
        // Gateway mode hides the Remote_liner section.
        assertEquals(View.GONE, screen.findViewById(R.id.Remote_liner).getVisibility());
        screen.findViewById(R.id.controller_reboot).performClick();
        waitFor(5, () -> "重启成功".equals(ShadowToast.getTextOfLatestToast()));
        // The cloud records the reboot as a message to gw1 whose eventid is Reboot.
        assertEquals("Reboot", cloud.messagesOf("gw1").get(0).optString("eventid"));
        awaitNoCallbackInside(ControllerActivity.class);

        // signed out meanwhile: reboot, rename and delete each tell their failure
        cloud.signOut();
        screen.findViewById(R.id.controller_reboot).performClick();
        waitFor(5, () -> "重启失败".equals(ShadowToast.getTextOfLatestToast()));
        awaitNoCallbackInside(ControllerActivity.class);
        save(screen);
        // Renaming while signed out gives the third toast; its text is not checked here.
        waitFor(5, () -> ShadowToast.shownToastCount() == 3);
        // With no cached scenes, delete is not refused because of a timer and goes on to the cloud
        // call, which fails while signed out.
        Cache.setScenes(new ArrayList<>());
        screen.findViewById(R.id.controller_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(5, () -> ShadowToast.shownToastCount() == 4);
        assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
    }

    /** Waits until no callback thread is still inside the screen's code (a Looper.loop there would never return). */
    private static void awaitNoCallbackInside(Class<?> screen) {
        // Scans the stacks of all live threads for a frame whose class name starts with the
        // screen's name, which also matches its inner and anonymous classes such as callbacks;
        // Await.until repeats the scan until no such frame remains.
        Await.until(() -> Thread.getAllStackTraces().values().stream().noneMatch(frames -> Arrays.stream(frames)
                .anyMatch(frame -> frame.getClassName().startsWith(screen.getName()))));
    }

    @Test
    public void dataScreenShowsReadingsAndPicksUpACloudChangeOnTheNextPoll() throws Exception {
        // Opened with card 0's data intent, so the screen shows bk11.
        ActivityController<DeviceDataActivity> controller = Robolectric.buildActivity(DeviceDataActivity.class, tap(card(0), R.id.relative_device_data)).setup();
        DeviceDataActivity screen = controller.get();
        // The first readings must arrive within two seconds.
        waitFor(2, () -> "2.10".equals(text(screen, R.id.all_electricity_text)));
        assertEquals("客厅", text(screen, R.id.device_name_text));
        assertEquals("29.00", text(screen, R.id.a_phase_temperature_text));
        // Changed after the screen is shown; only the screen's polling can bring it in, so the
        // wait is longer.
        cloud.setProperties("bk11", "{\"items\":{\"fIa\":6.5}}");
        waitFor(10, () -> "6.50".equals(text(screen, R.id.all_electricity_text)));
        controller.pause();

        // back after the poll has ended: polling starts again, also for a reading without a type
        awaitNoCallbackInside(DeviceDataActivity.class);
        controller.resume();
        cloud.device("bk11").getJSONObject("properties").remove("MicroBreakType");
        cloud.setProperties("bk11", "{\"items\":{\"fIa\":7.5,\"fLeakCurrent\":1.5}}");
        waitFor(10, () -> "7.50".equals(text(screen, R.id.all_electricity_text)));
        // The leakage current shows two decimals, 1.5 as 1.50.
        assertEquals("1.50", text(screen, R.id.all_current_text));
        // Signed out, the next poll fails and shows a toast instead of values.
        cloud.signOut();
        waitFor(10, () -> "获取信息失败！".equals(ShadowToast.getTextOfLatestToast()));
        controller.pause();
    }

}
