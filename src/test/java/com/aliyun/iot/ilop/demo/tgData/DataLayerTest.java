/*
 * Tests WebAPI's calls against a StandInCloud that is reloaded for every test. Each test checks
 * both what a call hands to its listener and what it leaves in Cache and DeviceMessage. signIn
 * runs first and gives an empty Cache, and most tests then call loadFirstGateway so Cache holds a
 * current gateway and its breakers. Every asynchronous call is wrapped in Await.ok or Await.error,
 * which keep the main looper running until one of the two listeners fires. Tests steer failures by
 * editing the cloud object directly, through its device records, signOut and the unreachable flag.
 */
package com.aliyun.iot.ilop.demo.tgData;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileSubscrbieListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.alink.linksdk.channel.core.base.AError;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Await;
import standin.StandInCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * The current test's cloud; its device records are edited in place to set up a case before
     * WebAPI reads them.
     */
    private StandInCloud cloud;

    @Before
    public void signIn() {
        // Reloads the same seed and signs in, so every test starts from the same accounts and
        // bindings.
        cloud = Await.freshCloud("13800000001", "123456");
        // Cache is reached only through static calls, so gateways, scenes and shares from an
        // earlier test would otherwise carry over.
        Cache.clearAllData();
    }

    /** Loads the account's gateways as the home tab does, makes the first current and loads its breakers. */
    private List<DeviceInfoBean> loadFirstGateway() throws Exception {
        JSONObject answer = (JSONObject) Await.ok((l, e) -> WebAPI.ListBindingByAccount(true, l, e));
        // The answer's "data" array becomes the gateway beans.
        List<DeviceInfoBean> gateways = JSON.parseArray(answer.getJSONArray("data").toString(), DeviceInfoBean.class);
        Cache.setGatewayInfoBeans(gateways);
        // get(0) throws if the account has no binding.
        Cache.setCurrentGateway(gateways.get(0));
        // Returns the breaker list handed to the listener; tests compare it with what Cache holds
        // afterwards.
        return Await.<List<DeviceInfoBean>>ok((l, e) -> WebAPI.loadDeviceByGateway(gateways.get(0).getIotId(), l, e));
    }

    private int state(String iotId) throws Exception {
        // Reads the value from the cloud rather than from Cache, so asserts see what a switch call
        // actually wrote.
        JSONObject properties = (JSONObject) Await.ok((l, e) -> WebAPI.getDeviceProperties(iotId, l, e));
        return properties.getJSONObject("CircuitBreakerReclosingState").getInt("value");
    }

    /**
     * Keeps Cache's order, so comparing the result with a fixed list checks that the breakers are
     * sorted.
     */
    private List<Integer> addresses() {
        List<Integer> result = new ArrayList<>();
        for (DeviceInfoBean bean : Cache.getDeviceInfoBeans()) {
            result.add(bean.getCircuitBreakerAddress());
        }
        return result;
    }

    @Test
    public void gatewayBreakersLoadSortedWithReadingsAndItsScenes() throws Exception {
        List<DeviceInfoBean> devices = loadFirstGateway();
        // Addresses 1 to 4 in order, and the listener receives the same list that Cache stores.
        assertEquals(Arrays.asList(1, 2, 3, 4), addresses());
        assertEquals(devices, Cache.getDeviceInfoBeans());
        assertEquals("客厅", devices.get(0).getDeviceName());
        assertEquals("tengen_bk_0014", devices.get(3).getDeviceName());
        // The load also stores each breaker's readings in DeviceMessage, looked up by iotId.
        assertEquals(8.4f, DeviceMessage.get("bk12").fIa.value, 0.001f);
        // the scene of the other gateway's breaker is left out; the CheckSelf scene is recognised
        assertEquals(1, Cache.getScenes().size());
        assertEquals("晚间断电", Cache.getScenes().get(0).name);
        assertEquals("scene-c1", Cache.getCheckSelfScene().id);
    }

    @Test
    public void emptyGatewayClearsTheCacheAndReportsNullError() throws Exception {
        // gw1 is loaded first so Cache is full; the empty answer for gw2 must clear it rather than
        // leave gw1's breakers behind.
        loadFirstGateway();
        // Removing the gateway field from both of gw2's breakers leaves gw2 with none, and the
        // call then reports an error that is null.
        cloud.device("bk21").remove("gateway");
        cloud.device("bk22").remove("gateway");
        assertNull(Await.<List<DeviceInfoBean>>error((l, e) -> WebAPI.loadDeviceByGateway("gw2", l, e)));
        assertTrue(Cache.getDeviceInfoBeans().isEmpty());
    }

    @Test
    public void cloudErrorsReachTheErrorListenerWithTheirMessage() {
        // The cloud's own error message arrives unchanged as the VolleyError message.
        assertEquals("设备未绑定", Await.<List<DeviceInfoBean>>error((l, e) -> WebAPI.loadDeviceByGateway("gw3", l, e)).getMessage());
        assertEquals("场景不存在", Await.error((l, e) -> WebAPI.deleteScene("nope", l, e)).getMessage());
        // After signOut, the same kind of list call fails with the cloud's not-signed-in message.
        cloud.signOut();
        assertEquals("用户未登录", Await.error((l, e) -> WebAPI.getSceneList(l, e)).getMessage());
        // no network: the client's failure reaches the error listener too
        cloud.unreachable = true;
        assertEquals("网络不可用", Await.error((l, e) -> WebAPI.getSceneList(l, e)).getMessage());
        // unbindAccountAndDevice reports the network failure through its error listener as well.
        assertEquals("网络不可用", Await.<Void>error((l, e) -> WebAPI.unbindAccountAndDevice("gw2", l, e)).getMessage());
    }

    @Test
    public void breakerReportingItsTypeAndNoRatedCurrentLoadsAndPrints() throws Exception {
        // bk11 now reports its type as a string and has no iRatedI before the load reads it.
        JSONObject properties = cloud.device("bk11").getJSONObject("properties");
        properties.put("CircuitBreakerType", "BK380V");
        properties.remove("iRatedI");
        loadFirstGateway();
        // The string is mapped to the enum constant, and toString prints the missing rated current
        // as null.
        assertEquals(DeviceMessage.EnumCircuitBreakerType.BK380V, DeviceMessage.get("bk11").CircuitBreakerType.value);
        assertEquals("DeviceMessage{\"iRatedI\":null}", DeviceMessage.get("bk11").toString());
    }

    @Test
    public void switchingOneBreakerReportsAFailedWriteOrReload() throws Exception {
        loadFirstGateway();
        Application app = RuntimeEnvironment.getApplication();
        // setSwitchProperties answers only through its listener, with a Boolean; an unknown iotId
        // gives false rather than an error.
        assertFalse(Await.<Boolean>ok((l, e) -> WebAPI.setSwitchProperties(app, "bk99", 1, l)));
        // the gateway was unbound meanwhile, so the reload after the write fails
        Await.<Void>ok((l, e) -> WebAPI.unbindAccountAndDevice("gw1", l, e));
        assertFalse(Await.<Boolean>ok((l, e) -> WebAPI.setSwitchProperties(app, "bk11", 0, l)));
    }

    @Test
    public void oneKeySwitchChangesExactlyTheGivenAddressesAndPushesThem() throws Exception {
        loadFirstGateway();
        // Synchronized because the channel's listener writes to this list and the test thread
        // reads it.
        List<String> pushed = Collections.synchronizedList(new ArrayList<>());
        // Subscribing to this topic routes pushes to the downstream listener below; both
        // subscription callbacks are empty since only the pushes are checked.
        MobileChannel.getInstance().subscrbie("/thing/properties", new IMobileSubscrbieListener() {
            public void onSuccess(String topic) {
            }

            public void onFailed(String topic, AError error) {
            }

            public boolean needUISafety() {
                return false;
            }
        });
        MobileChannel.getInstance().registerDownstreamListener(false, new IMobileDownstreamListener() {
            public void onCommand(String topic, String data) {
                pushed.add(data);
            }

            public boolean shouldHandle(String topic) {
                return true;
            }
        });
        // address lists the breaker addresses to change, ctrlValue the state to write, and num the
        // count of addresses, which matches the list's size of 2.
        Map<String, Object> args = new HashMap<>();
        args.put("address", Arrays.asList(1, 3));
        args.put("ctrlValue", 0);
        args.put("num", 2);
        Await.ok((l, e) -> WebAPI.oneButtonSwitch("gw1", args, l, e));
        // The breakers at addresses 1 and 3 change to 0 while address 2 keeps 1, so only the
        // listed ones are written.
        assertEquals(0, state("bk11"));
        assertEquals(0, state("bk13"));
        assertEquals(1, state("bk12"));
        // One push per changed breaker, carrying the written value.
        assertEquals(2, pushed.size());
        JSONObject push = new JSONObject(pushed.get(0));
        assertEquals(0, push.getJSONObject("items").getJSONObject("CircuitBreakerReclosingState").getInt("value"));
    }

    @Test
    public void deviceAndAccountActions() throws Exception {
        loadFirstGateway();
        // The leak check and the reboot each leave one message at gw1, hence 2.
        Await.ok((l, e) -> WebAPI.manualCheckLeak("gw1", l, e));
        Await.ok((l, e) -> WebAPI.Reboot("gw1", l, e));
        assertEquals(2, cloud.messagesOf("gw1").size());
        Await.ok((l, e) -> WebAPI.setDeviceNickName("照明", "bk14", l, e));
        // WebAPI.get returns the device record, where the rename shows as nickName.
        assertEquals("照明", ((JSONObject) Await.ok((l, e) -> WebAPI.get("bk14", l, e))).getString("nickName"));
        Account account = new Account();
        account.loginName = "张先生";
        // The Account's loginName is what ends up as the cloud account's nickName.
        Await.ok((l, e) -> WebAPI.modifyAccount("u1", account, l, e));
        assertEquals("张先生", cloud.currentAccount().getString("nickName"));
        Await.<Void>ok((l, e) -> WebAPI.unbindAccountAndDevice("gw2", l, e));
        // After unbinding gw2 only gw1 stays bound to u1, so the second unbind below fails with
        // the not-bound message.
        assertEquals(Collections.singletonList("gw1"), cloud.boundIotIds("u1"));
        assertEquals("设备未绑定", Await.<Void>error((l, e) -> WebAPI.unbindAccountAndDevice("gw2", l, e)).getMessage());
    }

    @Test
    public void scenesCreateUpdateDeleteAndList() throws Exception {
        loadFirstGateway();
        List<Map> none = new ArrayList<>();
        // createScene refreshes Cache's scenes: the count goes from 1 to 2, with the new scene at
        // index 1.
        Await.ok((l, e) -> WebAPI.createScene("早间上电", "bk13 合", "07:30", "12345", none, none, l, e));
        assertEquals(2, Cache.getScenes().size());
        Scene created = Cache.getScenes().get(1);
        assertEquals("早间上电", created.name);
        Await.ok((l, e) -> WebAPI.updateScene(created.id, "早间上电", "bk13 分", "08:00", "67", none, none, l, e));
        // The updated scene's icon takes the fourth argument.
        assertEquals("08:00", Cache.getScenes().get(1).icon);
        Await.ok((l, e) -> WebAPI.deleteScene(created.id, l, e));
        assertEquals(1, Cache.getScenes().size());
        // The CheckSelf scene is deleted in the cloud and cleared in Cache by hand; the reload
        // then finds none, so it stays null.
        Await.ok((l, e) -> WebAPI.deleteScene("scene-c1", l, e));
        Cache.clearCheckSelfScene();
        Await.ok((l, e) -> WebAPI.getSceneList(l, e));
        assertNull(Cache.getCheckSelfScene());
    }

    @Test
    public void sharesCreateListConfirmCancelAndClear() throws Exception {
        loadFirstGateway();
        Await.ok((l, e) -> WebAPI.createShareDevices(true, "13800000002", Arrays.asList("gw1", "bk11"), l, e));
        // An account the cloud does not know is rejected with its own message.
        assertEquals("该账号不存在", Await.error((l, e) -> WebAPI.createShareDevices(false, "nobody@example.com", Arrays.asList("gw1"), l, e)).getMessage());
        Await.ok((l, e) -> WebAPI.getShareDevices(l, e));
        // The counts include share records from the seed as well as the one just created.
        assertEquals(3, Cache.getShareDevices().size());
        assertEquals(1, Cache.getShareOwners().size());
        ShareDevice received = Cache.getShareOwners().get(0);
        assertEquals("tengen_gw_0003", received.deviceName);
        // Confirming the received batch with 1 binds its gateway gw3 to u1.
        Await.ok((l, e) -> WebAPI.confirmShare(received.batchId, 1, l, e));
        assertTrue(cloud.boundIotIds("u1").contains("gw3"));
        // Cancelling the record at index 1 and reloading drops the count from 3 to 2.
        Await.ok((l, e) -> WebAPI.cancelShareDevice(Collections.singletonList(Cache.getShareDevices().get(1).recordId), l, e));
        Await.ok((l, e) -> WebAPI.getShareDevices(l, e));
        assertEquals(2, Cache.getShareDevices().size());
        Await.ok((l, e) -> WebAPI.clearAllShareDevices(l, e));
        assertTrue(Cache.getShareDevices().isEmpty());
        assertTrue(Cache.getShareOwners().isEmpty());
    }

    @Test
    public void alarmMessagesOfTodayAndNoticeSwitches() throws Exception {
        loadFirstGateway();
        // Passing today's Calendar keeps only today's messages, 1 of the 2 returned with null.
        JSONObject today = (JSONObject) Await.ok((l, e) -> WebAPI.getUserMessageByTime(null, Calendar.getInstance(), l, e));
        JSONArray messages = today.getJSONArray("data");
        assertEquals(1, messages.length());
        assertEquals("过流告警", messages.getJSONObject(0).getString("title"));
        JSONObject all = (JSONObject) Await.ok((l, e) -> WebAPI.getUserMessageByTime(null, null, l, e));
        assertEquals(2, all.getJSONArray("data").length());
        // Turning off bk12's LeakageAlarm notice changes only the third entry of its list; the
        // first stays enabled.
        Await.ok((l, e) -> WebAPI.setNotice("bk12", "LeakageAlarm", false, l, e));
        JSONArray notices = (JSONArray) Await.ok((l, e) -> WebAPI.getNoticeList("bk12", l, e));
        assertEquals(3, notices.length());
        assertFalse(notices.getJSONObject(2).getBoolean("noticeEnabled"));
        assertTrue(notices.getJSONObject(0).getBoolean("noticeEnabled"));
        // The message query depends on what Cache holds; once Cache is cleared, the call reports a
        // null error.
        Cache.clearAllData();
        assertNull(Await.error((l, e) -> WebAPI.getUserMessageByTime(null, null, l, e)));
    }

    @Test
    public void energyTimelineGivesFirstOrLastReadingOfTheRange() throws Exception {
        // nine whole days up to yesterday's end; the air conditioner's meter grows 2.5 a day
        Calendar start = Calendar.getInstance();
        // start becomes today's midnight and end one second before it, at 23:59:59 yesterday;
        // start then moves back 9 days.
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        Date end = new Date(start.getTimeInMillis() - 1000);
        start.add(Calendar.DATE, -9);
        // Positive gives the first reading of the range and Inverted the last: with 2.5 a day, 320
        // at the end means 320 − 22.5 = 297.5 at the start.
        JSONObject first = (JSONObject) Await.ok((l, e) -> WebAPI.getDevicePositiveVoltameter(start.getTime(), end, "bk12", l, e));
        JSONObject last = (JSONObject) Await.ok((l, e) -> WebAPI.getDeviceInvertedVoltameter(start.getTime(), end, "bk12", l, e));
        double firstReading = first.getJSONArray("items").getJSONObject(0).getDouble("data");
        double lastReading = last.getJSONArray("items").getJSONObject(0).getDouble("data");
        assertEquals(320.0, lastReading, 0.001);
        assertEquals(320.0 - 9 * 2.5, firstReading, 0.001);
    }

    @Test
    public void voiceCommandsActOnTheCloud() throws Exception {
        loadFirstGateway();
        Application app = RuntimeEnvironment.getApplication();
        // initVoice takes the recognized text and acts later, so until polls the cloud while the
        // main looper runs.
        VoiceControllerManager.initVoice("小天关闭空开", app);
        Await.until(() -> {
            try {
                // state throws checked exceptions, which a BooleanSupplier cannot, so they are
                // rethrown as AssertionError.
                return state("bk11") == 0 && state("bk12") == 0 && state("bk13") == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // This command switches only bk12, and bk11 stays at 0.
        VoiceControllerManager.initVoice("小天打开线路二", app);
        Await.until(() -> {
            try {
                return state("bk12") == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(0, state("bk11"));
        VoiceControllerManager.initVoice("小天打开漏保自检", app);
        // This command leaves exactly one message at gw1.
        Await.until(() -> cloud.messagesOf("gw1").size() == 1);
    }
}
