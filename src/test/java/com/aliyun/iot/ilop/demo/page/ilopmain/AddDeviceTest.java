/*
 * Drives the ways of adding a gateway (AP mode, a scanned code, LAN discovery and the provisioning
 * test screen) under Robolectric. It works against the StandInCloud singleton and a
 * GatewayWebServer whose base URL is written into TenGenConfig.gatewayUrl. Each screen is built
 * from the intent the one before it started, using MainActivityTest.home/opened and
 * DirectControlTest.joinWifi/shownText. The tests share process-wide state: Cache, the
 * LocalDeviceMgr singleton, EventBus and the home tab's bind-retry timer. For that reason setup
 * empties the cache and teardown stops discovery and posts "stopBind", so nothing from one test
 * runs on into the next.
 */
package com.aliyun.iot.ilop.demo.page.ilopmain;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.iot.aep.component.router.AddDevicePage;
import com.aliyun.iot.aep.component.scan.ScanManager;
import com.aliyun.iot.ilop.demo.TenGenConfig;
import com.aliyun.iot.ilop.demo.page.TestConnectWifi.TestEnterWifi;
import com.aliyun.iot.ilop.demo.page.apAdd.Step_1;
import com.aliyun.iot.ilop.demo.page.apAdd.Step_2;
import com.aliyun.iot.ilop.demo.page.apAdd.Step_3;
import com.aliyun.iot.ilop.demo.page.device.bind.NewOneKeyBind;
import com.aliyun.iot.ilop.demo.page.fragment.HomeTabFragment;
import com.aliyun.iot.ilop.demo.tgData.Cache;
import com.aliyun.iot.ilop.demo.tgData.DeviceInfoBean;
import com.aliyun.iot.ilop.demo.tgData.MessageEvent;
import com.tengen.master.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

import in.srain.cube.views.ptr.PtrFrameLayout;

import standin.Await;
import standin.GatewayWebServer;
import standin.StandInCloud;

import static com.aliyun.iot.ilop.demo.page.Screens.waitFor;
import static com.aliyun.iot.ilop.demo.page.ilopmain.DirectControlTest.joinWifi;
import static com.aliyun.iot.ilop.demo.page.ilopmain.DirectControlTest.shownText;
import static com.aliyun.iot.ilop.demo.page.ilopmain.MainActivityTest.home;
import static com.aliyun.iot.ilop.demo.page.ilopmain.MainActivityTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a gateway: AP mode, a scanned code, LAN discovery and the provisioning test screen, on the
 * stand-ins. The home pop-up's add page → BindAndUseActivity is in MainActivityTest
 * (homeOpensGatewaySettingsAlarmsAndTheAddFlows).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AddDeviceTest {
    /** The gateway in AP mode: the seed's pending gateway. */
    private final GatewayWebServer gateway = new GatewayWebServer("tengen_gw_0009");

    @Before
    public void startGateway() throws IOException {
        // Clears gateways cached by an earlier test. Without this, counts such as
        // Cache.getGateways().size() == 3 would start from a stale list.
        Cache.clearAllData();
        // start() returns the server's base URL. App code reads this static, so tests that start
        // another server (nameless, unexpected) overwrite it for the rest of their run.
        TenGenConfig.gatewayUrl = gateway.start();
    }

    @After
    public void stopAll() throws IOException {
        gateway.stop();
        // LocalDeviceMgr is a singleton, so a discovery left running would keep delivering devices
        // into the next test.
        LocalDeviceMgr.getInstance().stopDiscovery();
        // Ends the home tab's bind polling.
        // theBindRetryRunsOnePollEndsWithThePullOnAndStaysStopped shows that a "stopBind" leaves
        // the poll stopped across pause and resume.
        EventBus.getDefault().post(new MessageEvent("stopBind"));
    }

    /**
     * Opens the "+" pop-up on the main screen, then clicks the item with this id inside the latest
     * PopupWindow Robolectric recorded. The id must belong to that pop-up's content view, or
     * findViewById returns null and the click throws.
     */
    private static void pop(MainActivity main, int item) {
        main.findViewById(R.id.ilop_main_add_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    @Test
    public void apModeSendsTheWifiFindsTheGatewayAndBindsIt() throws Exception {
        MainActivity main = home();
        // another device already on the LAN is found in the same look, ahead of the gateway
        ReflectionHelpers.<List<JSONObject>>getField(StandInCloud.get(), "pending").add(0, new JSONObject("{productKey:a1GatewayPK,deviceName:tengen_gw_0008,token:token-gw8}"));
        StandInCloud.get().provision("tengen_gw_0008", "HomeNet");
        // home_pop_tv2 is the AP-mode entry, so Step_1 is among the started screens that opened()
        // drains next.
        pop(main, R.id.home_pop_tv2);
        Step_1 step1 = Robolectric.buildActivity(Step_1.class, opened(Step_1.class)).setup().get();
        joinWifi("HomeNet");
        // While the phone is still on HomeNet, Step_1 refuses to go on and only toasts the gateway
        // network it expects.
        step1.findViewById(R.id.setWifi_ap_1_btn_next).performClick();
        assertEquals("请检查是否正确连接到\"tengen-XXX\"", ShadowToast.getTextOfLatestToast());
        joinWifi("tengen-0009");
        // An SSID following the "tengen-" pattern passes the check, and Step_1 starts Step_2.
        step1.findViewById(R.id.setWifi_ap_1_btn_next).performClick();

        Step_2 step2 = Robolectric.buildActivity(Step_2.class, opened(Step_2.class)).setup().get();
        ((EditText) step2.findViewById(R.id.setWifi_ap_2_wifiName)).setText("HomeNet");
        // With the password empty, Step_2 shows the missing-credentials dialog and sends nothing
        // to the gateway.
        step2.findViewById(R.id.setWifi_ap_2_btn_next).performClick();
        assertEquals("请输入账号或密码", shownText());
        ((EditText) step2.findViewById(R.id.setWifi_ap_2_wifiPwd)).setText("secret99");
        step2.findViewById(R.id.setWifi_ap_2_btn_next).performClick();
        // Step_2 finishes only after the request carrying the credentials has completed. The
        // server then reports the SSID and key it stored.
        Await.until(step2::isFinishing);
        assertEquals("HomeNet/secret99", gateway.savedSsid() + "/" + gateway.savedKey());

        Step_3 step3 = Robolectric.buildActivity(Step_3.class, opened(Step_3.class)).setup().get();
        step3.findViewById(R.id.setWifi_ap_3_btn_bind).performClick();
        // Three gateways means the seed's two plus the newly bound one, so the new one sits at
        // index 2 of the gateway list opened next.
        Await.until(() -> step3.isFinishing() && Cache.getGateways().size() == 3);
        // A successful bind closes the whole AP flow, back to Step_1, not just Step_3.
        assertTrue(step1.isFinishing());
        main.findViewById(R.id.home_title_layout).performClick();
        ListView gateways = main.findViewById(R.id.home_title_list);
        // The new gateway first shows a fixed name, because the cloud has no nickname for it yet.
        assertEquals("新网关", ((DeviceInfoBean) gateways.getAdapter().getItem(2)).getDeviceName());
        // the home tab retries the bind (at once, then every 4 s) with pull-to-refresh off; the
        // cloud answers a retry with the bound gateway, and the home list reloads
        Fragment home = main.getSupportFragmentManager().findFragmentByTag(HomeTabFragment.class.getName());
        // Gives the bound device gw9 a nickname. A later retry of the bind receives it, and the
        // home list reloads with it.
        StandInCloud.get().device("gw9").put("nickName", "车库网关");
        waitFor(10, () -> "车库网关".equals(Cache.getGateways().get(2).getDeviceName()));
        // times counts the poll's attempts, so at least 2 means the immediate attempt and at least
        // one timed retry both ran.
        assertTrue(ReflectionHelpers.<Integer>getField(home, "times") >= 2);
        // Pull-to-refresh stays disabled for as long as the retry poll is running.
        assertFalse(main.findViewById(R.id.material_style_ptr_frame).isEnabled());
    }

    @Test
    public void theBindRetryRunsOnePollEndsWithThePullOnAndStaysStopped() {
        // A new cloud with the first seed account signed in, so launch() lands on the home tab.
        Await.freshCloud("13800000001", "123456");
        ActivityController<MainActivity> controller = MainActivityTest.launch();
        Fragment home = controller.get().getSupportFragmentManager().findFragmentByTag(HomeTabFragment.class.getName());
        // pull-to-refresh, watched for the thread that turns it back on
        AtomicReference<Thread> enabledOn = new AtomicReference<>();
        // Replaces the fragment's pull layout with one that records the thread of each enable
        // call, and null on each disable. A non-null value therefore means the most recent call
        // turned the pull back on, and shows which thread made it.
        ReflectionHelpers.setField(home, "mPtrFrameLayout", new PtrFrameLayout(controller.get()) {
            @Override
            public void setEnabled(boolean enabled) {
                super.setEnabled(enabled);
                enabledOn.set(enabled ? Thread.currentThread() : null);
            }
        });
        // a second bind while the first poll runs takes its place
        EventBus.getDefault().post(new MessageEvent("bind"));
        // The Timer the first "bind" started. It must be read before the second post replaces the
        // field.
        Timer first = ReflectionHelpers.getField(home, "timer");
        EventBus.getDefault().post(new MessageEvent("bind"));
        try {
            // java.util.Timer.schedule throws IllegalStateException once the timer is cancelled.
            // An accepted task here means the second bind left the first poll running.
            first.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the first poll still runs");
        } catch (IllegalStateException cancelled) {
            // cancelled
        }
        // a poll paused before its last attempt resumes, ends and turns pull-to-refresh back on
        controller.pause().stop();
        // Written while the activity is stopped, so the resumed poll continues from this attempt
        // count rather than from zero.
        ReflectionHelpers.setField(home, "times", 15);
        controller.restart().resume();
        Await.until(() -> enabledOn.get() != null);
        // The enable must happen on the main looper's thread, not on the Timer's own thread,
        // because views may only be touched there.
        assertSame(Looper.getMainLooper().getThread(), enabledOn.get());
        // a stopped poll does not come back after a pause
        EventBus.getDefault().post(new MessageEvent("bind"));
        // Stops the poll the previous line started, so the pause/resume cycle below has a stopped
        // poll to (not) bring back.
        EventBus.getDefault().post(new MessageEvent("stopBind"));
        Timer stopped = ReflectionHelpers.getField(home, "timer");
        controller.pause().stop().restart().resume();
        // Resume must not create a new poll. The field still holds the same stopped Timer.
        assertSame(stopped, ReflectionHelpers.getField(home, "timer"));
    }

    @Test
    public void apModeTellsOfASilentGatewayAndOfARefusedBind() throws IOException {
        Await.freshCloud("13800000001", "123456");
        // With the server down, Step_2's request cannot connect, which gives the
        // communication-failure dialog with its three numbered hints.
        gateway.stop();
        Step_2 step2 = Robolectric.setupActivity(Step_2.class);
        ((EditText) step2.findViewById(R.id.setWifi_ap_2_wifiName)).setText("HomeNet");
        ((EditText) step2.findViewById(R.id.setWifi_ap_2_wifiPwd)).setText("secret99");
        step2.findViewById(R.id.setWifi_ap_2_btn_next).performClick();
        Await.until(() -> "与网关通讯失败：\n1.请检查是否正确连接到tengen-XXX。\n2.请重启网关后再次尝试。\n3.请联系客服。".equals(shownText()));
        // This server answers but gives no device name. The app treats that as a failed
        // provisioning: a toast, not a dialog.
        GatewayWebServer nameless = new GatewayWebServer(null);
        TenGenConfig.gatewayUrl = nameless.start();
        step2.findViewById(R.id.setWifi_ap_2_btn_next).performClick();
        Await.until(() -> "配网失败，请将网关重置为AP模式，确认配网Wifi账号和密码无误后重新点击\"下一步\"！".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog opened for the request is dismissed on failure, not left over the
        // screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        nameless.stop();

        // Carries an outdated token ("old"), which the cloud refuses with an invalid-token answer.
        Intent stale = new Intent().putExtra("productKey", "a1GatewayPK").putExtra("deviceName", "tengen_gw_0009").putExtra("token", "old");
        Step_3 step3 = Robolectric.buildActivity(Step_3.class, stale).setup().get();
        step3.findViewById(R.id.setWifi_ap_3_btn_bind).performClick();
        Await.until(() -> "绑定令牌无效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A refused bind keeps Step_3 open, so the user can press bind again.
        assertFalse(step3.isFinishing());
        // Makes every cloud call fail. The bind then gives the generic failure toast, not the
        // token message.
        StandInCloud.get().unreachable = true;
        step3.findViewById(R.id.setWifi_ap_3_btn_bind).performClick();
        Await.until(() -> "绑定失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void apModeTriesAgainWhenTheGatewayDoesNotShowUpOnTheLan() throws IOException {
        Await.freshCloud("13800000001", "123456");
        GatewayWebServer unexpected = new GatewayWebServer("tengen_gw_0077");
        // The server names itself tengen_gw_0077, while LAN discovery finds the seed's pending
        // tengen_gw_0009. Step_2 therefore waits for a device that never appears, and the wait
        // times out.
        TenGenConfig.gatewayUrl = unexpected.start();
        Step_2 step2 = Robolectric.setupActivity(Step_2.class);
        // the 30 s wait for the gateway on the LAN, shortened
        ReflectionHelpers.setField(step2, "timer", new Timer() {
            @Override
            public void schedule(TimerTask task, long delay) {
                super.schedule(task, 50);
            }
        });
        ((EditText) step2.findViewById(R.id.setWifi_ap_2_wifiName)).setText("HomeNet");
        ((EditText) step2.findViewById(R.id.setWifi_ap_2_wifiPwd)).setText("secret99");
        // Two rounds prove a timed-out wait leaves Step_2 ready to try again, with the dialog
        // closed both times.
        for (int attempt = 1; attempt <= 2; attempt++) {
            // The toast count is taken before the click, so the wait below needs a new toast.
            // Otherwise it could match the identical toast from the previous round.
            int toasts = ShadowToast.shownToastCount();
            step2.findViewById(R.id.setWifi_ap_2_btn_next).performClick();
            Await.until(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("配网失败，请将网关重置为AP模式并通过Wifi连接，确认配网Wifi账号和密码无误后重新点击\"下一步\"！", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        unexpected.stop();
    }

    @Test
    public void aScannedDeviceCodeOpensTheAddPage() {
        MainActivity main = home();
        // A Wi-Fi network payload is not claimed by the scanner, so scanned() returns false and
        // nothing is started.
        assertFalse(ScanManager.getInstance().scanned("WIFI:S:HomeNet;P:secret99;;"));
        // A link carrying a productKey query parameter is claimed. It opens AddDevicePage for a
        // result with request code 1 and the productKey as an extra.
        assertTrue(ScanManager.getInstance().scanned("https://tengen.example/add?productKey=a1GatewayPK"));
        ShadowActivity.IntentForResult page = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AddDevicePage.class.getName(), page.intent.getComponent().getClassName());
        assertEquals(1, page.requestCode);
        assertEquals("a1GatewayPK", page.intent.getStringExtra("productKey"));
    }

    @Test
    public void lanDiscoveryListsTheFoundDevicesAndBindsTheTappedOne() throws Exception {
        MainActivity main = home();
        StandInCloud cloud = StandInCloud.get();
        // Appended after the seed's pending gateway, so discovery lists tengen_gw_0008 second, at
        // position 1.
        ReflectionHelpers.<List<JSONObject>>getField(cloud, "pending").add(new JSONObject("{iotId:gw8,productKey:a1GatewayPK,"
                + "deviceName:tengen_gw_0008,token:token-gw8,nickName:车库网关,productName:智能网关,nodeType:GATEWAY,status:1,properties:{}}"));
        cloud.provision("tengen_gw_0009", "HomeNet");
        cloud.provision("tengen_gw_0008", "HomeNet");
        // home_pop_tv3 is the LAN-discovery entry that starts NewOneKeyBind.
        pop(main, R.id.home_pop_tv3);
        NewOneKeyBind bind = Robolectric.buildActivity(NewOneKeyBind.class, opened(NewOneKeyBind.class)).setup().get();
        bind.findViewById(R.id.newBind_search).performClick();
        ListView found = bind.findViewById(R.id.bind_no_list);
        Await.until(() -> found.getAdapter().getCount() == 2);
        // The adapter's items are plain device-name strings.
        assertEquals("tengen_gw_0008", found.getAdapter().getItem(1));
        cloud.unreachable = true;
        // While the cloud is unreachable, tapping the item gives the failure toast, closes the
        // progress dialog and binds nothing.
        found.performItemClick(null, 1, 1);
        Await.until(() -> "绑定失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        cloud.unreachable = false;
        found.performItemClick(null, 1, 1);
        // The seed's two gateways plus gw8.
        Await.until(() -> Cache.getGateways().size() == 3);
        assertTrue(cloud.boundIotIds("u1").contains("gw8"));
        // Only the tapped device is bound. The other discovered gateway, gw9, stays unbound.
        assertFalse(cloud.boundIotIds("u1").contains("gw9"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void provisioningTestScreenPutsTheDeviceOnTheWifiForDiscovery() {
        Await.freshCloud("13800000001", "123456");
        TestEnterWifi screen = Robolectric.buildActivity(TestEnterWifi.class,
                new Intent(RuntimeEnvironment.getApplication(), TestEnterWifi.class)).setup().get();
        ((EditText) screen.findViewById(R.id.ssid)).setText("HomeNet");
        ((EditText) screen.findViewById(R.id.password)).setText("secret99");
        // Sends the entered SSID and password. After that the gateway is on HomeNet and
        // discoverable on the LAN.
        screen.findViewById(R.id.step_next).performClick();
        List<DeviceInfo> found = new ArrayList<>();
        // Discovery is started directly on the LocalDeviceMgr singleton. The listener collects
        // every list it is given, and stopAll stops the run.
        LocalDeviceMgr.getInstance().startDiscovery(screen, EnumSet.of(DiscoveryType.LOCAL_ONLINE_DEVICE), null, (type, list) -> found.addAll(list));
        Await.until(() -> !found.isEmpty());
        // The device found is the one served by this class's gateway field.
        assertEquals("tengen_gw_0009", found.get(0).deviceName);
    }
}
