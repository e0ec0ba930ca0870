/*
 * Checks the energy tab's rows and the 31-day chart against cloud data from
 * stubs/data/cloud-seed.json, which is first changed and written to a temporary file where a test
 * needs other figures. The first test reads the tab inside MainActivity, compares the month,
 * last-month and year figures of two breakers, then opens the kitchen's chart and checks each
 * day's value against the seed's daily uses. The other two build DeviceListViewAdapter rows
 * directly: one checks that a reused row never shows another breaker's late figures, the other
 * that a breaker with ten days of data gives a ten-entry map and no uncaught exception.
 */
package com.aliyun.iot.ilop.demo.page;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.aliyun.iot.ilop.demo.page.adapter.DeviceListViewAdapter;
import com.aliyun.iot.ilop.demo.page.ilopmain.BatteryChartActivity;
import com.aliyun.iot.ilop.demo.page.ilopmain.MainActivity;
import com.aliyun.iot.ilop.demo.tgData.Cache;
import com.aliyun.iot.ilop.demo.utils.DateSting;
import com.github.mikephil.charting.data.LineData;
import com.tengen.master.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInCloud;

import static com.aliyun.iot.ilop.demo.page.Screens.text;
import static com.aliyun.iot.ilop.demo.page.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: the energy tab's rows and the 31-day chart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EnergyScreensTest {

    /**
     * Parses the figure a row shows; the "- -" placeholder would throw NumberFormatException.
     */
    private static double number(View row, int id) {
        return Double.parseDouble(text(row, id));
    }

    @Test
    public void eachRowShowsItsOwnBreakersEnergyAndTheChartShows31Days() throws Exception {
        // the seed, with the living room's meter growing 1 kWh a day and the air conditioner's 2.5
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/cloud-seed.json")), StandardCharsets.UTF_8));
        JSONArray devices = seed.getJSONArray("devices");
        JSONObject kitchen = null;
        for (int i = 0; i < devices.length(); i++) {
            JSONObject energy = devices.getJSONObject(i).optJSONObject("energy");
            String iotId = devices.getJSONObject(i).getString("iotId");
            if (iotId.equals("bk11") || iotId.equals("bk12")) {
                // A constant daily growth makes every figure proportional to the days it counts,
                // so each figure of bk12 should be 2.5 times the same figure of bk11.
                energy.put("perDay", iotId.equals("bk11") ? 1.0 : 2.5);
            } else if (iotId.equals("bk13")) {
                // The kitchen's (bk13) energy record is kept to work out the expected chart values
                // below.
                kitchen = energy;
            }
        }
        File file = File.createTempFile("seed", ".json");
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // The changed seed becomes the cloud's data, and the cache is cleared so nothing from an
        // earlier test remains.
        StandInCloud.load(file.getPath()).signIn("13800000001", "123456");
        Cache.clearAllData();

        // the energy tab of the main screen, whose home tab loads the first gateway
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.index_bottom_bar_monitor).performClick();
        ListView list = main.findViewById(R.id.battery_device_items);
        // The wait ends once four rows exist and row 3's year figure has left its "- -"
        // placeholder.
        waitFor(5, () -> list.getChildCount() == 4 && !text(list.getChildAt(3), R.id.current_year).equals("- -"));
        View livingRoom = list.getChildAt(0);
        View airConditioner = list.getChildAt(1);
        assertEquals("客厅", text(livingRoom, R.id.device_name_button));
        // the whole days of this month and the part of today gone by
        int daysThisMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
        // The 0.51 tolerance covers the part of today: on the 15th, 14 whole days plus 0 to 1 kWh
        // for today give 14 to 15, checked as 14.5 ± 0.51.
        assertEquals(daysThisMonth + 0.5, number(livingRoom, R.id.current_month), 0.51);
        for (int id : new int[]{R.id.current_month, R.id.last_month, R.id.current_year}) {
            // both figures are rounded to 2 decimals
            assertEquals(2.5 * number(livingRoom, id), number(airConditioner, id), 0.02);
        }

        shadowOf(main).clearNextStartedActivities(); // the home tab's permission request
        // Row 2 is the kitchen; its chart icon starts BatteryChartActivity once the daily data has
        // loaded.
        list.getChildAt(2).findViewById(R.id.battery_chart_image).performClick();
        waitFor(10, () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The intent carries 30 days of figures, while the chart has 31 points, its last labelled
        // with today.
        assertEquals(30, ((Map<?, ?>) intent.getSerializableExtra("electricData")).size());
        BatteryChartActivity chart = Robolectric.buildActivity(BatteryChartActivity.class, intent).setup().get();
        // Reads the chart's data field by reflection.
        LineData data = ReflectionHelpers.getField(chart.findViewById(R.id.battery_month_lineChart), "data");
        assertEquals(31, data.getXVals().size());
        assertEquals(31, data.getDataSets().get(0).getEntries().size());
        assertEquals(DateSting.getDayString(new Date()), data.getXVals().get(30));
        // the kitchen's use of each whole day, d days ago, as the seed gives it (oldest day first)
        JSONArray uses = kitchen.getJSONArray("perDay");
        // Entry 30 - d holds the day d days ago, and the seed's list repeats from its oldest day.
        // With days 40 and 7 uses, d = 1 reads index (40 - 1 - 1) % 7 = 3. Entry 0 and today's
        // entry 30 are not checked.
        for (int d = 1; d < 30; d++) {
            double use = uses.getDouble((kitchen.getInt("days") - 1 - d) % uses.length());
            assertEquals(use, data.getDataSets().get(0).getEntries().get(30 - d).getVal(), 0.001);
        }
    }

    @Test
    public void aRowScrolledOnToABreakerThatCannotBeReadShowsNoOtherBreakersFigures() throws Exception {
        StandInCloud cloud = Screens.signedInWith("gw1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(host);
        DeviceListViewAdapter adapter = new DeviceListViewAdapter(host, new ArrayList<>(Cache.getDeviceInfoBeans()));
        View row = adapter.getView(0, null, list);
        // Row 0's figures load before the cloud is changed.
        waitFor(5, () -> !text(row, R.id.current_year).equals("- -"));
        cloud.device("bk12").remove("gateway");   // taken off the gateway: its readings cannot be read
        adapter.getView(0, row, list);   // the living room's figures asked again,
        adapter.getView(1, row, list);   // and the row scrolls on to the air conditioner before they come
        // The row now shows bk12, whose read fails, so it keeps its placeholder.
        assertEquals("- -", text(row, R.id.current_year));
        View kitchen = adapter.getView(2, null, list);   // its figures come after the living room's
        // When the kitchen's figures are in, the earlier request for the living room has had time
        // to answer; the reused row must still show placeholders, not those figures.
        waitFor(5, () -> !text(kitchen, R.id.current_year).equals("- -"));
        for (int id : new int[]{R.id.current_month, R.id.last_month, R.id.current_year}) {
            assertEquals("- -", text(row, id));
        }
    }

    @Test
    public void theChartOfABreakerFittedTenDaysAgoShowsItsTenDaysWithoutCrashing() throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/cloud-seed.json")), StandardCharsets.UTF_8));
        JSONArray devices = seed.getJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) {
            if (devices.getJSONObject(i).getString("iotId").equals("bk14")) {
                // bk14 gets only ten days of energy data, fewer than the chart's 30-day window.
                devices.getJSONObject(i).getJSONObject("energy").put("days", 10);
            }
        }
        File file = File.createTempFile("seed", ".json");
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        StandInCloud.load(file.getPath()).signIn("13800000001", "123456");
        Cache.clearAllData();
        Screens.loadGateway("gw1");
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions from any thread instead of ending the run, so a crash on a callback
        // thread shows up in the assertion below.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            // Row 3 is bk14, the breaker given ten days.
            new DeviceListViewAdapter(host, new ArrayList<>(Cache.getDeviceInfoBeans())).getView(3, null, new ListView(host))
                    .findViewById(R.id.battery_chart_image).performClick();
            waitFor(10, () -> shadowOf(host).peekNextStartedActivity() != null);
            assertEquals(10, ((Map<?, ?>) shadowOf(host).getNextStartedActivity().getSerializableExtra("electricData")).size());
            // Comparing the list's text puts any caught exception into the failure message.
            assertEquals("[]", crashes.toString());
        } finally {
            // Put back even on failure, since the default handler is global to the JVM.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
