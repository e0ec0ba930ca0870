/*
 * Runs the app from its launcher intent through sign-in, the bottom tabs, the home tab's gateways
 * and breakers, the me tab, voice commands and leaving with Back, against the StandInCloud.
 * launch, home and opened are package-visible helpers that AddDeviceTest also builds on. home()
 * makes a new cloud, keeps it in the static field and waits until the first gateway's four
 * breakers are on screen. opened() consumes the application's started intents in order, so tests
 * must ask for screens in the order they were started. Every test begins with an emptied Cache.
 */
package com.aliyun.iot.ilop.demo.page.ilopmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aliyun.iot.aep.component.router.AddDevicePage;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.ilop.demo.page.apAdd.Step_1;
import com.aliyun.iot.ilop.demo.page.apAdd.Step_2;
import com.aliyun.iot.ilop.demo.page.apAdd.Step_3;
import com.aliyun.iot.ilop.demo.page.device.bind.BindAndUseActivity;
import com.aliyun.iot.ilop.demo.page.fragment.AlarmFragment;
import com.aliyun.iot.ilop.demo.page.fragment.BatteryFragment;
import com.aliyun.iot.ilop.demo.page.fragment.FunctionTabFragment;
import com.aliyun.iot.ilop.demo.page.fragment.HomeTabFragment;
import com.aliyun.iot.ilop.demo.page.fragment.MyAccountTabFragment;
import com.aliyun.iot.ilop.demo.page.fragment.ShareFragment;
import com.aliyun.iot.ilop.demo.page.login3rd.OALoginActivity;
import com.aliyun.iot.ilop.demo.tgData.Cache;
import com.aliyun.iot.ilop.demo.tgData.DeviceInfoBean;
import com.aliyun.iot.ilop.demo.tgData.MessageEvent;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.tengen.master.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.Await;
import standin.StandInCloud;

import static com.aliyun.iot.ilop.demo.page.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The app as a user starts it: the launcher intent, sign-in, the tabs, home, the me tab, voice and back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Static so the static home() can set it. It only refers to the current test's cloud after
     * home() or an explicit freshCloud assignment; otherwise it still holds an earlier test's
     * instance.
     */
    private static StandInCloud cloud;

    @Before
    public void clearCache() {
        Cache.clearAllData();
    }

    /** Starts the manifest's launcher activity. */
    static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Taken from the manifest, so the test fails if MainActivity stops being the launcher
        // activity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the returned controller's activity is already
        // visible.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Signed in as the first seed account, on the home tab with the first gateway's four breakers. */
    static MainActivity home() {
        cloud = Await.freshCloud("13800000001", "123456");
        MainActivity main = launch().get();
        // Four is the first gateway's breaker count. The adapter is set once the cloud has
        // answered, which is why a null adapter must be allowed while waiting.
        Await.until(() -> grid(main).getAdapter() != null && grid(main).getAdapter().getCount() == 4);
        return main;
    }

    private static GridView grid(Activity main) {
        return (GridView) main.findViewById(R.id.home_device_list);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The started screens up to the given one, which must be among them; returns its intent. */
    static Intent opened(Class<?> screen) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Each call to getNextStartedActivity removes the intent it returns, so intents before the
        // match are lost. Intents without a component are skipped.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        // fail throws, so the return after it is never reached.
        fail(screen.getSimpleName() + " was not opened");
        return null;
    }

    private static boolean shown(MainActivity main, Class<? extends Fragment> tab) {
        // The screen adds each tab fragment tagged with its class name, which is what this lookup
        // relies on.
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tab.getName());
        return fragment != null && fragment.isVisible();
    }

    private static int state(String iotId) {
        // optInt returns 0 when the property is missing, so a missing state reads as 0. A device
        // without a properties object makes optJSONObject return null and the call throw.
        return StandInCloud.get().device(iotId).optJSONObject("properties").optInt("CircuitBreakerReclosingState");
    }

    @Test
    public void signedOutSignsInAndGetsFourTabsHomeFirst() {
        // With no account signed in, MainActivity finishes itself and starts the sign-in screen.
        Await.freshCloud(null, null);
        MainActivity signedOut = launch().get();
        assertTrue(signedOut.isFinishing());
        OALoginActivity login = Robolectric.buildActivity(OALoginActivity.class, opened(OALoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_password)).setText("654321");
        login.findViewById(R.id.login_btn).performClick();
        Await.until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password only shows a toast, and the sign-in screen stays open.
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        // After a correct sign-in the sign-in screen finishes and starts MainActivity, which
        // opened() then returns.
        Await.until(login::isFinishing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened(MainActivity.class)).setup().get();
        assertFalse(main.isFinishing());
        assertTrue(shown(main, HomeTabFragment.class));
        assertTrue(main.findViewById(R.id.index_bottom_bar_home_text).isSelected());
        for (int tab : new int[]{R.id.index_bottom_bar_function, R.id.index_bottom_bar_monitor, R.id.index_bottom_bar_me}) {
            assertTrue(main.findViewById(tab).isShown());
        }
    }

    @Test
    public void tabsSwitchAndShowTheirPages() {
        MainActivity main = home();
        int[] tabs = {R.id.index_bottom_bar_function, R.id.index_bottom_bar_monitor, R.id.index_bottom_bar_me, R.id.index_bottom_bar_home};
        int[] texts = {R.id.index_bottom_bar_function_text, R.id.index_bottom_bar_monitor_text, R.id.index_bottom_bar_me_text, R.id.index_bottom_bar_home_text};
        List<Class<? extends Fragment>> pages = Arrays.asList(FunctionTabFragment.class, BatteryFragment.class, MyAccountTabFragment.class, HomeTabFragment.class);
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Tab switches are fragment transactions posted to the main looper, so the looper is
            // idled before checking.
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = 0; j < tabs.length; j++) {
                // After the i-th click exactly one page is visible and only its label is selected.
                // For example, i = 1 shows BatteryFragment and nothing else.
                assertEquals(i == j, shown(main, pages.get(j)));
                assertEquals(i == j, main.findViewById(texts[j]).isSelected());
            }
        }
    }

    @Test
    public void homeShowsGatewaysAndBreakersRefreshesAndRemembersTheChosenGateway() throws Exception {
        MainActivity main = home();
        assertEquals("一楼配电箱", text(main, R.id.home_gateway_name));
        assertEquals("在线", text(main, R.id.home_gateway_status));
        assertEquals("一楼配电箱", text(main, R.id.home_title_text));
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_title_image).getVisibility());
        View card = grid(main).getChildAt(0);
        assertEquals("客厅", ((TextView) card.findViewById(R.id.device_panel_name)).getText().toString());
        // The first breaker card shows its current with two decimals and the unit.
        assertEquals("2.10 A", ((TextView) card.findViewById(R.id.item_current)).getText().toString());

        // pull to refresh shows what changed on the cloud
        cloud.device("bk11").put("nickName", "餐厅");
        // (a pull's header animation never ends on the paused test looper: call what the pull calls)
        PtrFrameLayout ptr = (PtrFrameLayout) main.findViewById(R.id.material_style_ptr_frame);
        // Calls the same handler a pull would, because a real pull's animation never completes on
        // the paused looper.
        ReflectionHelpers.<PtrHandler>getField(ptr, "mPtrHandler").onRefreshBegin(ptr);
        Await.until(() -> "餐厅".equals(((DeviceInfoBean) grid(main).getAdapter().getItem(0)).getDeviceName()));

        // switch to the second gateway; the next start opens on it
        main.findViewById(R.id.home_title_layout).performClick();
        ListView gateways = (ListView) main.findViewById(R.id.home_title_list);
        // The first account's two gateways.
        assertEquals(2, gateways.getAdapter().getCount());
        gateways.performItemClick(null, 1, 1);
        Await.until(() -> "二楼配电箱".equals(text(main, R.id.home_gateway_name)) && grid(main).getAdapter().getCount() == 2);
        // Clearing the cache and launching again shows the chosen gateway is remembered outside
        // Cache.
        Cache.clearAllData();
        MainActivity again = launch().get();
        Await.until(() -> "二楼配电箱".equals(text(again, R.id.home_gateway_name)) && grid(again).getAdapter() != null);
        // The second gateway's first breaker, loaded fresh for the new launch.
        assertEquals("书房", ((DeviceInfoBean) grid(again).getAdapter().getItem(0)).getDeviceName());
    }

    @Test
    public void homeOpensGatewaySettingsAlarmsAndTheAddFlows() {
        MainActivity main = home();
        main.findViewById(R.id.home_device_img).performClick();
        Intent settings = opened(ControllerActivity.class);
        // The gateway image opens ControllerActivity marked as a gateway, carrying gw1's
        // DeviceInfoBean.
        assertTrue(settings.getBooleanExtra(main.getString(R.string.intent_key_isGateway), false));
        assertEquals("gw1", ((DeviceInfoBean) settings.getSerializableExtra("DeviceInfoBean")).getIotId());
        main.findViewById(R.id.ilop_main_notification_btn).performClick();
        opened(AlarmFragment.class);

        // "+" → add a device: the add page's pick is bound to the account and the home reloads
        main.findViewById(R.id.ilop_main_add_btn).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.home_pop_tv1).performClick();
        // The add page is started for a result, so the pick comes back to MainActivity through
        // receiveResult.
        Intent addPage = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AddDevicePage.class.getName(), addPage.getComponent().getClassName());
        AddDevicePage page = Robolectric.buildActivity(AddDevicePage.class, addPage).setup().get();
        // The device list is found by its place in the layout: the second child of the content
        // view's first child. Any change to that layout moves it.
        ListView devices = (ListView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // One device is pending for this account, and it is the one that gets bound as gw9.
        assertEquals(1, devices.getAdapter().getCount());
        devices.performItemClick(null, 0, 0);
        // Hands the page's result intent to MainActivity, which then starts BindAndUseActivity.
        shadowOf(main).receiveResult(addPage, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        Robolectric.buildActivity(BindAndUseActivity.class, opened(BindAndUseActivity.class)).setup();
        // The seed's two gateways plus the bound gw9.
        Await.until(() -> Cache.getGateways().size() == 3);
        assertTrue(cloud.boundIotIds("u1").contains("gw9"));

        // "+" → gateway in AP mode
        main.findViewById(R.id.ilop_main_add_btn).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.home_pop_tv2).performClick();
        Robolectric.buildActivity(Step_1.class, opened(Step_1.class)).setup();
        // Step_2 and Step_3 are built without intents, so this only checks that the screens come
        // up with no extras.
        Robolectric.buildActivity(Step_2.class).setup();
        Robolectric.buildActivity(Step_3.class).setup();
    }

    @Test
    public void homeTellsAFailedRefreshAtOnceAndLeavesTheBusWhenClosed() throws Exception {
        cloud = Await.freshCloud("13800000001", "123456");
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        Await.until(() -> grid(main).getAdapter() != null && grid(main).getAdapter().getCount() == 4);
        // Ends the cloud session, so the refresh below gets a not-signed-in answer.
        cloud.signOut();
        PtrFrameLayout ptr = (PtrFrameLayout) main.findViewById(R.id.material_style_ptr_frame);
        ReflectionHelpers.<PtrHandler>getField(ptr, "mPtrHandler").onRefreshBegin(ptr);
        Await.until(() -> "用户未登录".equals(ShadowToast.getTextOfLatestToast()));
        // the failed answer holds no cloud thread: the next answer comes at once
        AtomicBoolean next = new AtomicBoolean();
        // deliver runs the task on the cloud's answering thread. If the failed answer were still
        // holding that thread, the flag would not be set within the one-unit wait.
        StandInCloud.deliver(() -> next.set(true));
        waitFor(1, next::get);

        Fragment home = main.getSupportFragmentManager().findFragmentByTag(HomeTabFragment.class.getName());
        // The home fragment listens on EventBus while alive, and destroying the activity must
        // unregister it.
        assertTrue(EventBus.getDefault().isRegistered(home));
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(home));
    }

    @Test
    public void signedInElsewhereSignsOutToTheSignInScreen() throws Exception {
        home();
        // The cloud reports a sign-in elsewhere. The app must sign out, toast, and open the
        // sign-in screen.
        cloud.signInElsewhere();
        // at once: no cloud thread is held in a Looper on the way
        waitFor(1, () -> !LoginBusiness.isLogin() && "您的账号已在别处登录！".equals(ShadowToast.getTextOfLatestToast()));
        opened(OALoginActivity.class);
    }

    @Test
    public void meTabShowsTheNameOpensItsRowsRenamesAndSignsOut() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.index_bottom_bar_me).performClick();
        assertEquals("张三", text(main, R.id.my_account_name));
        int[] rows = {R.id.my_account_row_share, R.id.my_account_row_manual, R.id.my_account_row_box, R.id.my_account_row_direct, R.id.my_account_row_account};
        Class<?>[] screens = {ShareFragment.class, AppOperatingManualActivity.class, ElectronicBoxDirectionActivity.class, TestControllerIntroduceActivity.class, AccountActivity.class};
        Intent intent = null;
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            // opened() returns each row's intent in turn, so after the loop intent holds
            // AccountActivity's intent.
            intent = opened(screens[i]);
        }

        // rename on the account screen
        ActivityController<AccountActivity> account = Robolectric.buildActivity(AccountActivity.class, intent).setup();
        assertEquals("张三", text(account.get(), R.id.account_name));
        account.get().findViewById(R.id.account_name_layout).performClick();
        EditTextAccountNameActivity rename = Robolectric.buildActivity(EditTextAccountNameActivity.class, opened(EditTextAccountNameActivity.class)).setup().get();
        ((EditText) rename.findViewById(R.id.editText)).setText("王五");
        rename.findViewById(R.id.top_right_text).performClick();
        Await.until(rename::isFinishing);
        // Pausing and resuming makes the account screen read the name again, picking up the
        // rename.
        account.pause().resume();
        assertEquals("王五", text(account.get(), R.id.account_name));

        // sign out, confirmed
        account.get().findViewById(R.id.sign_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(() -> "退出登录成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LoginBusiness.isLogin());
        opened(OALoginActivity.class);
        // The account screen finishes when signing out, so Back from the sign-in screen cannot
        // return to it.
        assertTrue(account.get().isFinishing());   // Back on the sign-in screen does not come here
    }

    @Test
    public void spokenCommandsActOnTheCloudAndSilenceIsTold() {
        MainActivity main = home();
        String[] said = {"小天关闭线路二", "小田打开空开", "小天打开漏保只检"};
        for (String sentence : said) {
            main.findViewById(R.id.index_bottom_bar_speak).performClick();
            ((RecognizerDialog) ShadowDialog.getLatestDialog()).hear(sentence);
            // == compares references, which matches only the first element of the array. After it,
            // the test waits until bk12 is off and checks that bk11 kept state 1.
            if (sentence == said[0]) {
                Await.until(() -> state("bk12") == 0);
                assertEquals(1, state("bk11"));
            }
        }
        // The second sentence switches bk12 back on along with bk14. The third sends a
        // leakCurrentCheck message to gw1.
        Await.until(() -> state("bk12") == 1 && state("bk14") == 1 && cloud.messagesOf("gw1").toString().contains("leakCurrentCheck"));

        main.findViewById(R.id.index_bottom_bar_speak).performClick();
        RecognizerDialog dialog = (RecognizerDialog) ShadowDialog.getLatestDialog();
        dialog.hear("");
        // When the recognizer hears nothing, the dialog stays open and shows the no-speech hint in
        // its "errtxt" view.
        assertTrue(dialog.isShowing());
        assertEquals("您好像没有说话哦...", ((TextView) dialog.getWindow().getDecorView().findViewWithTag("errtxt")).getText().toString());
    }

    @Test
    public void spokenCircuitNumbersOfTwoDigitsSwitchTheirBreaker() throws Exception {
        MainActivity main = home();
        cloud.device("bk13").getJSONObject("properties").put("CircuitBreakerAddress", 20);
        // Posting the load-all event makes the app reload its breakers, so the cached bean picks
        // up the new address 20.
        EventBus.getDefault().post(new MessageEvent(main.getString(R.string.intent_load_all_view)));
        Await.until(() -> DeviceInfoBean.get("bk13").getCircuitBreakerAddress() == 20);
        main.findViewById(R.id.index_bottom_bar_speak).performClick();
        ((RecognizerDialog) ShadowDialog.getLatestDialog()).hear("小天关闭线路20");
        Await.until(() -> state("bk13") == 0);
        // "20" is read as one two-digit address: only bk13 switches off, and bk12 at address 2
        // keeps state 1.
        assertEquals(1, state("bk12"));
        main.findViewById(R.id.index_bottom_bar_speak).performClick();
        ((RecognizerDialog) ShadowDialog.getLatestDialog()).hear("小天关闭线路2");
        // A single "2" still reaches bk12, so the two-digit reading does not break one-digit
        // addresses.
        Await.until(() -> state("bk12") == 0);
    }

    @Test
    public void backOnceHintsBackTwiceQuicklyLeaves() {
        MainActivity main = home();
        main.onBackPressed();
        // The first Back only toasts a hint and keeps the screen.
        assertEquals("再次点击退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Turns System.exit into a SecurityException that carries the status. checkPermission is
        // left empty so every other permission check still passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            main.onBackPressed();
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally, so later tests run without the exit check even if the assertion
            // fails.
            System.setSecurityManager(null);
        }
        // The screen is finished before the exit call.
        assertTrue(main.isFinishing());
    }
}
