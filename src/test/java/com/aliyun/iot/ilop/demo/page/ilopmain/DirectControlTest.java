/*
 * Tests direct control of a gateway over its own Wi-Fi, with no cloud involved: the screens talk
 * HTTP to a GatewayWebServer whose base URL is put in TenGenConfig.gatewayUrl. The flow runs intro
 * → connect (which checks the SSID and fetches the breaker list) → start menu (address assignment,
 * self-test, Wi-Fi settings) → switch screen, with each screen built from the intent the previous
 * one started. The tests judge results only by toasts, dialogs and the server's recorded state.
 * joinWifi and shownText are package-visible because AddDeviceTest uses them too.
 */
package com.aliyun.iot.ilop.demo.page.ilopmain;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aliyun.iot.ilop.demo.TenGenConfig;
import com.aliyun.iot.ilop.demo.tgData.ApData;
import com.aliyun.iot.ilop.demo.utils.VolleyUtil;
import com.tengen.master.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.Await;
import standin.GatewayWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Direct control over the gateway's own Wi-Fi, on the stand-in gateway web server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DirectControlTest {
    /**
     * The dialog text the app shows when a gateway request fails. awaitSuccess also stops waiting
     * when it appears, so a failed request fails the check at once instead of running into the
     * wait's limit.
     */
    private static final String HARDWARE_FAULT = "硬件地址故障，请您联系我们。";
    /**
     * A new server for each test, started in setup and stopped in teardown.
     */
    private GatewayWebServer gateway;

    @Before
    public void startGateway() throws IOException {
        // breaker(address, state) returns the server, so the calls chain. The order is kept: the
        // menu intent lists 3, 1, 2 with states 0, 1, 0.
        gateway = new GatewayWebServer("gw1").breaker(3, 0).breaker(1, 1).breaker(2, 0);
        TenGenConfig.gatewayUrl = gateway.start();
        // clickDeviceIds is static on the switch screen, so a selection left by one test would
        // otherwise carry into the next.
        TestControllerSwitchActivity.clickDeviceIds.clear();
    }

    @After
    public void stopGateway() throws IOException {
        gateway.stop();
    }

    @Test
    public void introThenConnectOnTheGatewayWifiOpensTheMenuWithTheBreakers() {
        TestControllerIntroduceActivity intro = Robolectric.setupActivity(TestControllerIntroduceActivity.class);
        intro.findViewById(R.id.button4).performClick();
        Intent toConnect = shadowOf(intro).getNextStartedActivity();
        // The intro screen finishes itself once it has started the connect screen.
        assertTrue(intro.isFinishing());

        joinWifi("HomeNet");
        TestControllerConnectActivity connect = Robolectric.buildActivity(TestControllerConnectActivity.class, toConnect).setup().get();
        connect.findViewById(R.id.button4).performClick();
        // On a network outside the gateway's naming pattern, a dialog asks for the gateway network
        // and no request is sent.
        assertEquals("请连接到网络\"tengen_gw_XXX\"", shownText());

        joinWifi("tengen_gw_001");
        connect.findViewById(R.id.button4).performClick();
        // The breaker list is fetched off the main thread, so the test waits until the menu screen
        // has been started.
        Await.until(() -> shadowOf(connect).peekNextStartedActivity() != null);
        Intent menu = shadowOf(connect).getNextStartedActivity();
        assertEquals(TestControllerStartActivity.class.getName(), menu.getComponent().getClassName());
        // The menu receives the breakers exactly as served, in the server's order, as a
        // serializable ApData list.
        assertEquals("[ApData{Address=3, BkState=0}, ApData{Address=1, BkState=1}, ApData{Address=2, BkState=0}]",
                menu.getSerializableExtra("apData").toString());
        assertTrue(connect.isFinishing());
    }

    @Test
    public void connectTellsOfAnEmptyListAndOfAGatewayThatDoesNotAnswer() throws IOException {
        GatewayWebServer empty = new GatewayWebServer("gw0");
        TenGenConfig.gatewayUrl = empty.start();
        joinWifi("tengen_gw_001");
        TestControllerConnectActivity connect = Robolectric.setupActivity(TestControllerConnectActivity.class);
        connect.findViewById(R.id.button4).performClick();
        // gw0 serves no breakers, and an empty list gives the general error dialog instead of
        // opening the menu.
        Await.until(() -> "发生错误，请联系我们。".equals(shownText()));

        empty.stop();
        connect.findViewById(R.id.button4).performClick();
        // Once the server is stopped, the failed request gives the message about cellular data,
        // and no screen is started.
        Await.until(() -> "您的手机在连接网关WiFi网络的同时，正在使用蜂窝数据，请在手机设置中禁用蜂窝数据，然后再试一次。".equals(shownText()));
        assertEquals(null, shadowOf(connect).getNextStartedActivity());
    }

    @Test
    public void menuAssignsAddressesRunsTheSelfTestAndSetsTheGatewayWifi() {
        // Adds a breaker at address 0 with state 1 on the server only. The menu's own list stays
        // at address 3.
        gateway.breaker(0, 1);
        TestControllerStartActivity menu = Robolectric.buildActivity(TestControllerStartActivity.class, withBreakers(3, 0)).setup().get();

        menu.findViewById(R.id.btnAddress).performClick();
        awaitSuccess(DirectControlTest::confirm);
        // After assignment the server lists addresses 3, 1, 2 and 4. The breaker that had 0 now
        // holds 4.
        assertEquals(Arrays.asList(3, 1, 2, 4), gateway.addresses());

        menu.findViewById(R.id.btnSelfChecking).performClick();
        awaitSuccess(DirectControlTest::confirm);
        assertEquals(1, gateway.leakChecks());

        menu.findViewById(R.id.btnSetWifi).performClick();
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.ssid)).setText("HomeNet");
        press(form);
        assertEquals("请输入账号或密码", shownText());
        // A missing password means the form is refused before any request, so the server has
        // stored nothing.
        assertEquals(null, gateway.savedSsid());

        menu.findViewById(R.id.btnSetWifi).performClick();
        AlertDialog filled = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) filled.findViewById(R.id.ssid)).setText("HomeNet");
        ((EditText) filled.findViewById(R.id.password)).setText("secret99");
        awaitSuccess(() -> press(filled));
        assertEquals("HomeNet/secret99", gateway.savedSsid() + "/" + gateway.savedKey());

        menu.findViewById(R.id.btnControllerHand).performClick();
        Intent hand = shadowOf(menu).getNextStartedActivity();
        assertEquals(TestControllerSwitchActivity.class.getName(), hand.getComponent().getClassName());
        // The hand-control screen gets the menu's own list (only address 3), not the server's full
        // set.
        assertEquals("[ApData{Address=3, BkState=0}]", hand.getSerializableExtra("apData").toString());
    }

    @Test
    public void menuShowsTheErrorDialogWhenTheGatewayDoesNotAnswer() throws IOException {
        gateway.stop();
        TestControllerStartActivity menu = Robolectric.buildActivity(TestControllerStartActivity.class, withBreakers(3, 0)).setup().get();
        menu.findViewById(R.id.btnSelfChecking).performClick();
        confirm();
        // With the server stopped, the self-test request fails and shows the hardware-fault
        // dialog.
        Await.until(() -> HARDWARE_FAULT.equals(shownText()));

        // closed before the request failed: no dialog on the finished screen
        AtomicBoolean failed = new AtomicBoolean();
        // compareAndSet(false, …) only ever turns the flag from false to true. It becomes true
        // when a finished request's URL ends in "/dispatch" and then stays true.
        VolleyUtil.getRequestQueue().addRequestFinishedListener(request -> failed.compareAndSet(false, request.getUrl().endsWith("/dispatch")));
        menu.findViewById(R.id.btnAddress).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The tap is queued on the paused main looper, so the screen is already finishing when the
        // click is handled and the request is sent.
        menu.finish();   // the tap on 确定 is handled after this
        Await.until(failed::get);
        // The failure on a finished screen must open no dialog.
        assertEquals(null, shownText());
    }

    @Test
    public void switchScreenSwitchesTheSelectedLinesOnTheGateway() {
        TestControllerSwitchActivity screen = Robolectric.buildActivity(TestControllerSwitchActivity.class,
                withBreakers(3, 0, 1, 1, 2, 0)).setup().get();
        GridView grid = screen.findViewById(R.id.click_apData_items);
        TextView selectAll = screen.findViewById(R.id.top_right_text);
        // The grid fills its cells asynchronously, so the test waits for all three.
        Await.until(() -> grid.getChildCount() == 3);
        // Each cell reads "address N" followed by the state text: BkState 0 and 1 give different
        // texts.
        assertEquals("地址 3 已断开", cellText(grid, 0));
        assertEquals("地址 1 已通", cellText(grid, 1));

        screen.findViewById(R.id.relative_open).performClick();
        // Pressing close with nothing selected only shows the select-a-line prompt.
        assertEquals("请选择线路", shownText());

        // tick 3, 1 and 2, then untick 3: 合闸 closes 1 and 2
        for (int position : new int[]{0, 1, 2, 0}) {
            grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        }
        screen.findViewById(R.id.relative_open).performClick();
        awaitSuccess(DirectControlTest::confirm);
        // Address 3 was never sent and stays 0. Address 1 was already 1, and 2 goes from 0 to 1.
        assertEquals("0 1 1", gateway.state(3) + " " + gateway.state(1) + " " + gateway.state(2));

        // select all, then 分闸 opens every line
        gateway.breaker(4, 1);
        selectAll.performClick();
        // While everything is selected, the top-right label switches to the cancel text. A second
        // tap switches back and clears the selection.
        assertEquals("取消", selectAll.getText().toString());
        screen.findViewById(R.id.relative_close).performClick();
        awaitSuccess(DirectControlTest::confirm);
        assertEquals("0 0 0 1", gateway.state(3) + " " + gateway.state(1) + " " + gateway.state(2) + " " + gateway.state(4));

        selectAll.performClick();
        assertEquals("全选", selectAll.getText().toString());
        screen.findViewById(R.id.relative_close).performClick();
        assertEquals("请选择线路", shownText());
    }

    @Test
    public void switchScreenOpenedAgainSendsOnlyLinesOfItsOwnGrid() {
        TestControllerSwitchActivity first = Robolectric.buildActivity(TestControllerSwitchActivity.class, withBreakers(3, 0, 2, 0)).setup().get();
        GridView grid = first.findViewById(R.id.click_apData_items);
        Await.until(() -> grid.getChildCount() == 2);
        // Position 0 is address 3. The screen is left with it still ticked.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));   // address 3
        first.findViewById(R.id.top_back).performClick();

        TestControllerSwitchActivity again = Robolectric.buildActivity(TestControllerSwitchActivity.class, withBreakers(2, 0)).setup().get();
        GridView only2 = again.findViewById(R.id.click_apData_items);
        Await.until(() -> only2.getChildCount() == 1);
        only2.performItemClick(only2.getChildAt(0), 0, only2.getItemIdAtPosition(0));
        again.findViewById(R.id.relative_open).performClick();
        awaitSuccess(DirectControlTest::confirm);
        // Address 3 stays 0: the second screen sent only its own line, address 2, even though the
        // first screen's selection was held statically.
        assertEquals("0 1", gateway.state(3) + " " + gateway.state(2));
    }

    /** The phone joins the Wi-Fi network of this name. */
    static void joinWifi(String ssid) {
        // Sets both the WifiManager connection info (which holds the SSID) and the
        // ConnectivityManager's Wi-Fi entry as connected. Code reading either one then sees the
        // phone on this network.
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** An intent carrying breakers given as address, state pairs. */
    private static Intent withBreakers(int... pairs) {
        // pairs is read two at a time as (Address, BkState), so it must have an even length or
        // pairs[i + 1] throws. For example, withBreakers(3, 0, 2, 0) gives [Address 3/BkState 0,
        // Address 2/BkState 0].
        ArrayList<ApData> list = new ArrayList<>();
        for (int i = 0; i < pairs.length; i += 2) {
            ApData data = new ApData();
            data.Address = pairs[i];
            data.BkState = pairs[i + 1];
            list.add(data);
        }
        // An ArrayList is Serializable, so the list travels as a serializable extra under the
        // "apData" key the screens read.
        return new Intent().putExtra("apData", list);
    }

    static String shownText() {
        // Returns null when no dialog exists or the latest one is closed, so a dismissed dialog
        // does not count as shown text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        // MaterialDialog keeps its message in a content TextView. Any other dialog must be an
        // AlertDialog, whose message is read through the Robolectric shadow; other types fail the
        // cast.
        if (dialog instanceof MaterialDialog) {
            return ((MaterialDialog) dialog).getContentView().getText().toString();
        }
        return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
    }

    private static void confirm() {
        press((AlertDialog) ShadowDialog.getLatestDialog());
    }

    private static void press(AlertDialog dialog) {
        // The click's work is posted to the main looper, so the looper is idled to run it before
        // the caller checks the result.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the action that sends a request, then waits for its success toast. */
    private static void awaitSuccess(Runnable action) {
        // The count is taken before the action, so only a toast shown after it counts.
        int shown = ShadowToast.shownToastCount();
        action.run();
        Await.until(() -> ShadowToast.shownToastCount() > shown || HARDWARE_FAULT.equals(shownText()));
        // If the wait ended on the fault dialog instead, the latest toast is not the success text
        // and this check fails.
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
    }

    private static String cellText(GridView grid, int position) {
        // Joins the cell's name view and state view with a space, for example "地址 3" and "已断开".
        return ((TextView) grid.getChildAt(position).findViewById(R.id.device_name)).getText() + " "
                + ((TextView) grid.getChildAt(position).findViewById(R.id.device_date)).getText();
    }
}
