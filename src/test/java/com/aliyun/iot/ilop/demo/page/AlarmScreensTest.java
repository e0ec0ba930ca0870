/*
 * Drives the alarm message screen and the per-device notice settings under Robolectric, signed in
 * on gateway gw1. Each filter step clears the list's adapter, makes a choice through the device
 * dialog or the date picker, then idles the main looper until the list shows exactly the expected
 * titles. The default time zone is switched to Asia/Shanghai before each test and put back after
 * it, so the day computed here from Calendar.getInstance() is the day the screen filters on. The
 * second test checks AlarmListAdapter's row reuse on parsed beans, with no cloud involved.
 */
package com.aliyun.iot.ilop.demo.page;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.ilop.demo.page.adapter.AlarmListAdapter;
import com.aliyun.iot.ilop.demo.page.bean.AlarmMessageBean;
import com.aliyun.iot.ilop.demo.page.fragment.AlarmFragment;
import com.aliyun.iot.ilop.demo.page.fragment.AlarmSetting;
import com.aliyun.iot.ilop.demo.tgData.WebAPI;
import com.tengen.master.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import standin.Await;

import static com.aliyun.iot.ilop.demo.page.Screens.dialogText;
import static com.aliyun.iot.ilop.demo.page.Screens.text;
import static com.aliyun.iot.ilop.demo.page.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: alarm messages by day and by device, and the notice switches of one device. */
@RunWith(RobolectricTestRunner.class)
public class AlarmScreensTest {
    private final TimeZone zone = TimeZone.getDefault();
    private AlarmFragment screen;

    /** The app's users are in China: the day filter must hold in their time zone. */
    @Before
    public void inChina() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Builds every row through the adapter instead of reading child views, so rows that are off
     * screen count too. A null adapter, as left by showsAfter, gives an empty list rather than
     * stale titles.
     */
    private List<String> titles() {
        ListView list = screen.findViewById(R.id.AlarmList);
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(text(adapter.getView(i, null, list), R.id.title));
        }
        return titles;
    }

    /**
     * Clearing the adapter first gives the wait its meaning: without it, titles that already
     * matched before the action would pass at once even if the action never reloaded the list. The
     * match is exact and in order.
     */
    private void showsAfter(Runnable action, String... titles) throws Exception {
        ((ListView) screen.findViewById(R.id.AlarmList)).setAdapter(null);
        action.run();
        waitFor(5, () -> titles().equals(Arrays.asList(titles)));
    }

    /**
     * Relies on the device picker being the latest AlertDialog shown, and clicks the item whose
     * text equals name.
     */
    private void chooseDevice(String name) {
        screen.findViewById(R.id.tv_alarm_device).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(name));
    }

    /**
     * Picks the date that lies days before today in the default zone. With Shanghai set and today
     * the 10th, chooseDayBefore(2) selects the 8th. Calendar.MONTH is zero-based, which is the
     * form updateDate takes.
     */
    private void chooseDayBefore(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        screen.findViewById(R.id.rl_time_selecter).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void messagesOfTheCachedDevicesByDeviceAndDayThenNoticeSwitches() throws Exception {
        Screens.signedInWith("gw1");
        screen = Robolectric.buildActivity(AlarmFragment.class, new Intent()).setup().get();
        // The first, unfiltered load lists both messages of the gateway's breakers in this order,
        // and row 0 belongs to the breaker named 空调.
        waitFor(5, () -> titles().equals(Arrays.asList("过流告警", "温度告警")));
        ListView list = screen.findViewById(R.id.AlarmList);
        assertEquals("空调", text(list.getAdapter().getView(0, null, list), R.id.nickname));

        // Device choices narrow and widen the list: 空调 keeps one message, and 全部设备 brings both
        // back.
        showsAfter(() -> chooseDevice("空调"), "过流告警");
        showsAfter(() -> chooseDevice("全部设备"), "过流告警", "温度告警");
        // The day filter on top of 全部设备 keeps only 温度告警, the message dated two days back.
        showsAfter(() -> chooseDayBefore(2), "温度告警");
        // With a day chosen but no single device, the settings button is refused with a dialog
        // instead of opening AlarmSetting.
        screen.findViewById(R.id.top_right_text).performClick();
        assertEquals("请先选择设备！", dialogText());
        showsAfter(() -> chooseDevice("厨房"), "温度告警");
        screen.findViewById(R.id.top_right_text).performClick();

        // After choosing 厨房, the same button starts AlarmSetting with that breaker's iotId, bk13.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals("bk13", intent.getStringExtra("iotId"));
        AlarmSetting setting = Robolectric.buildActivity(AlarmSetting.class, intent).setup().get();
        ListView events = setting.findViewById(R.id.alarm_setting_list);
        // The notice list loads asynchronously, and the adapter stays null until it arrives.
        waitFor(5, () -> events.getAdapter() != null);
        assertEquals(3, events.getAdapter().getCount());
        // Row 2 holds the third notice; its switch is flipped.
        Switch leakage = events.getAdapter().getView(2, null, events).findViewById(R.id.alarm_switch);
        leakage.performClick();
        waitFor(5, () -> {
            // Asks the cloud itself through WebAPI.getNoticeList until notice 2 reads disabled,
            // which proves the change was saved and not only shown.
            JSONArray notices = (JSONArray) Await.ok((l, e) -> WebAPI.getNoticeList("bk13", l, e));
            return !notices.optJSONObject(2).optBoolean("noticeEnabled");
        });
        assertFalse(leakage.isChecked());
    }

    @Test
    public void aRowRecycledForAReadMessageHidesTheUnreadDot() {
        // Message 0 is unread (isread "0") and message 1 is read (isread "1"); the row built for 0
        // is then reused for 1, so the title and the red dot must both be rebound, the dot going
        // to INVISIBLE rather than GONE.
        List<AlarmMessageBean> messages = JSON.parseArray("[{\"title\":\"过流告警\",\"isread\":\"0\",\"gmtcreate\":\"0\",\"extdata\":{\"nickname\":\"空调\"}},"
                + "{\"title\":\"温度告警\",\"isread\":\"1\",\"gmtcreate\":\"0\",\"extdata\":{\"nickname\":\"厨房\"}}]", AlarmMessageBean.class);
        ListView list = new ListView(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        AlarmListAdapter adapter = new AlarmListAdapter(messages, list.getContext());
        View row = adapter.getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.image_red).getVisibility());
        adapter.getView(1, row, list);
        assertEquals("温度告警", text(row, R.id.title));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.image_red).getVisibility());
    }
}
