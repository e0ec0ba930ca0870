// Stand-in for the IoT cloud (a server that commands devices): accounts, bindings, gateways and
// breakers with their properties, scenes, shares, messages, notice switches and the energy
// timeline, all in memory. It is seeded from stubs/data/cloud-seed.json, or from the file that
// the system property "standin.cloud.seed" names; tests may load their own seed. It answers the
// paths the app sends in the shapes the app parses, and acts on its state; every callback comes
// on a new background thread without a Looper, one at a time.
package standin;

import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.credential.listener.IoTTokenInvalidListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInCloud {
    public static final String APP_KEY = "standin-app-key";
    private static final long HOUR = 3600L * 1000;
    private static final ExecutorService DELIVERY = Executors.newSingleThreadExecutor();
    private static StandInCloud instance;

    private final List<JSONObject> accounts = new ArrayList<>();
    final Map<String, JSONObject> devices = new LinkedHashMap<>();
    private final List<JSONObject> bindings = new ArrayList<>();
    private final List<JSONObject> scenes = new ArrayList<>();
    private final List<JSONObject> shares = new ArrayList<>();
    private final List<JSONObject> messages = new ArrayList<>();
    private final Map<String, JSONArray> events = new HashMap<>();
    private final Map<String, Boolean> notices = new HashMap<>();
    private final Map<String, List<double[]>> timeline = new HashMap<>();
    private final Map<String, List<JSONObject>> invocations = new HashMap<>();
    final List<JSONObject> pending = new ArrayList<>();
    private String current;
    private int nextId = 1;
    private IoTTokenInvalidListener tokenInvalidListener;

    /** The cloud, loaded from the seed that the system property names on first use. */
    public static synchronized StandInCloud get() {
        if (instance == null) {
            load(System.getProperty("standin.cloud.seed", "stubs/data/cloud-seed.json"));
        }
        return instance;
    }

    /** Replaces the whole state with the seed in the given file. */
    public static synchronized StandInCloud load(String seedFile) {
        try {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File(seedFile).toPath()), StandardCharsets.UTF_8));
            instance = new StandInCloud(seed);
            MobileChannel.getInstance().reset();
            return instance;
        } catch (Exception e) {
            throw new IllegalStateException("cannot load the cloud seed " + seedFile, e);
        }
    }

    private StandInCloud(JSONObject seed) throws JSONException {
        long now = System.currentTimeMillis();
        addAll(accounts, seed.getJSONArray("accounts"));
        JSONArray seedDevices = seed.getJSONArray("devices");
        for (int i = 0; i < seedDevices.length(); i++) {
            JSONObject device = seedDevices.getJSONObject(i);
            devices.put(device.getString("iotId"), device);
            JSONObject energy = device.optJSONObject("energy");
            if (energy != null) {
                // fKwhPha read hourly at half past, from the first of the days (meter at base) up to
                // now; over each day the meter grows evenly by that day's use, so the day's last
                // reading less its first is that use: perDay, or perDay[d % length] for the d-th
                // day (oldest first) when perDay is a list
                List<double[]> readings = new ArrayList<>();
                int days = energy.getInt("days");
                JSONArray uses = energy.optJSONArray("perDay");
                double meter = energy.getDouble("base");
                Calendar day = Calendar.getInstance();
                day.set(Calendar.HOUR_OF_DAY, 0);
                day.set(Calendar.MINUTE, 30);
                day.set(Calendar.SECOND, 0);
                day.set(Calendar.MILLISECOND, 0);
                day.add(Calendar.DATE, 1 - days);
                for (int d = 0; d < days; d++, day.add(Calendar.DATE, 1)) {
                    double use = uses == null ? energy.getDouble("perDay") : uses.getDouble(d % uses.length());
                    for (int h = 0; h < 24; h++) {
                        // today's last reading is the meter now
                        long time = Math.min(day.getTimeInMillis() + h * HOUR, now);
                        readings.add(new double[]{time, meter + use * Math.max(0, time - day.getTimeInMillis()) / (23 * HOUR)});
                        if (time == now) {
                            break;
                        }
                    }
                    meter += use;
                }
                timeline.put(device.getString("iotId"), readings);
            }
        }
        addAll(bindings, seed.getJSONArray("bindings"));
        addAll(scenes, seed.optJSONArray("scenes"));
        addAll(shares, seed.optJSONArray("shares"));
        addAll(pending, seed.optJSONArray("pending"));
        JSONArray seedMessages = seed.optJSONArray("messages");
        for (int i = 0; seedMessages != null && i < seedMessages.length(); i++) {
            JSONObject message = seedMessages.getJSONObject(i);
            message.put("gmtcreate", String.valueOf(now - message.getLong("minutesAgo") * 60000));
            messages.add(message);
        }
        JSONObject seedEvents = seed.optJSONObject("events");
        for (Iterator<String> it = seedEvents.keys(); it.hasNext(); ) {
            String productKey = it.next();
            events.put(productKey, seedEvents.getJSONArray(productKey));
        }
        current = seed.optString("signedIn", null);
    }

    private static void addAll(List<JSONObject> list, JSONArray array) throws JSONException {
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
    }

    // ---- sign-in ----

    public synchronized JSONObject currentAccount() {
        return current == null ? null : findAccount("identityId", current);
    }

    /** Returns null on success, else why the sign-in was refused. */
    public synchronized String signIn(String loginName, String password) {
        if (loginName == null || loginName.isEmpty() || password == null || password.isEmpty()) {
            return "账号或密码不能为空";
        }
        JSONObject account = findAccount("phone", loginName);
        if (account == null) {
            account = findAccount("email", loginName);
        }
        if (account == null || !password.equals(account.optString("password"))) {
            return "账号或密码错误";
        }
        current = account.optString("identityId");
        return null;
    }

    public synchronized void signOut() {
        current = null;
    }

    public void setTokenInvalidListener(IoTTokenInvalidListener listener) {
        tokenInvalidListener = listener;
    }

    /** The account signs in on another phone: this session's token becomes invalid. */
    public void signInElsewhere() {
        final IoTTokenInvalidListener listener = tokenInvalidListener;
        if (listener != null) {
            deliver(listener::onIoTTokenInvalid);
        }
    }

    private JSONObject findAccount(String key, String value) {
        for (JSONObject account : accounts) {
            if (value.equals(account.optString(key))) {
                return account;
            }
        }
        return null;
    }

    // ---- devices ----

    public synchronized JSONObject device(String iotId) {
        return iotId == null ? null : devices.get(iotId);
    }

    /** Applies {"items": {name: value}} to the device; returns null or why it was refused. */
    public synchronized String setProperties(String iotId, String params) {
        JSONObject device = device(iotId);
        if (device == null) {
            return "设备不存在";
        }
        try {
            JSONObject items = new JSONObject(params).getJSONObject("items");
            JSONObject properties = device.getJSONObject("properties");
            for (Iterator<String> it = items.keys(); it.hasNext(); ) {
                String name = it.next();
                properties.put(name, items.get(name));
            }
            push(iotId, items);
            return null;
        } catch (JSONException e) {
            return "参数错误";
        }
    }

    private void push(String iotId, JSONObject changed) throws JSONException {
        JSONObject items = new JSONObject();
        for (Iterator<String> it = changed.keys(); it.hasNext(); ) {
            String name = it.next();
            items.put(name, new JSONObject().put("value", changed.get(name)).put("time", System.currentTimeMillis()));
        }
        MobileChannel.getInstance().push("/thing/properties", new JSONObject().put("iotId", iotId).put("items", items).toString());
    }

    // ---- requests ----

    /** While true the cloud cannot be reached: each request fails with an IOException, as with no network. */
    public volatile boolean unreachable;

    public void send(final IoTRequest request, final IoTCallback callback) {
        if (unreachable) {
            deliver(() -> callback.onFailure(request, new java.io.IOException("network is unreachable")));
            return;
        }
        deliver(() -> callback.onResponse(request, answer(request.getPath(), request.getParams())));
    }

    /**
     * Runs a callback on a new thread without a Looper, one callback at a time as one SDK worker
     * would (the app's callbacks share unsynchronized lists). A callback that stays in
     * Looper.loop() holds the queue for two seconds at most.
     */
    public static void deliver(final Runnable callback) {
        DELIVERY.execute(() -> {
            Thread thread = new Thread(callback);
            thread.start();
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    private synchronized IoTResponse answer(String path, Map<String, Object> params) {
        if (current == null) {
            return error(401, "用户未登录");
        }
        try {
            JSONObject p = new JSONObject(params == null ? new HashMap<>() : params);
            return new IoTResponse(200, "success", handle(path, p));
        } catch (Refusal r) {
            return error(r.code, r.getMessage());
        } catch (JSONException | RuntimeException e) {
            return error(400, "参数错误: " + e.getMessage());
        }
    }

    private static IoTResponse error(int code, String message) {
        return new IoTResponse(code, message, null);
    }

    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private Object handle(String path, JSONObject p) throws JSONException {
        switch (path) {
            case "/uc/listBindingByAccount":
                return listBindings(p.optString("nodeType", null));
            case "/subdevices/list":
            case "/living/device/subdevice/query":
                return page(subDevices(bound(p.getString("iotId"))));
            case "/thing/properties/get":
                return properties(bound(p.getString("iotId")));
            case "/thing/info/get":
                return info(bound(p.getString("iotId")), null);
            case "/thing/service/invoke":
                return invoke(bound(p.getString("iotId")), p.getString("identifier"), p.optJSONObject("args"));
            case "/uc/unbindAccountAndDev":
                return unbind(current, bound(p.getString("iotId")).getString("iotId"));
            case "/uc/setDeviceNickName":
                bound(p.getString("iotId")).put("nickName", p.getString("nickName"));
                return null;
            case "/iotx/account/modifyAccount":
                return modifyAccount(p.getJSONObject("request"));
            case "/scene/create":
            case "/scene/update":
                return saveScene(p);
            case "/scene/delete":
                scenes.remove(scene(p.getString("sceneId")));
                return null;
            case "/scene/list/get":
            case "/living/scene/batchget":
                return listScenes();
            case "/uc/shareDevicesAndScenes":
                return share(p);
            case "/uc/getShareNoticeList":
                return shareNotices();
            case "/uc/confirmShare":
                return confirmShare(p.getString("batchId"), p.getInt("agree"));
            case "/uc/clearShareNoticeList":
                for (JSONObject record : visibleShares()) {
                    record.append("clearedBy", current);
                }
                return null;
            case "/uc/cancelShare":
                return cancelShare(p.getJSONArray("recordIdList"));
            case "/message/center/query/push/message":
                return queryMessages(p);
            case "/message/center/device/notice/list":
                return noticeList(bound(p.getString("iotId")));
            case "/message/center/device/notice/set":
                return setNotice(bound(p.getString("iotId")), p.getString("eventId"), p.getBoolean("noticeEnabled"));
            case "/thing/property/timeline/get":
                return timeline(bound(p.getString("iotId")).getString("iotId"), p);
            case "/uc/bindAccountAndDev":
                return bindByToken(p.getString("productKey"), p.getString("deviceName"), p.getString("token"));
            case "/thing/product/info/get":
                return productInfo(p.getString("productKey"));
            case "/kit/debug/ping":
                return new JSONObject().put("output", p.opt("input"));
            default:
                throw new Refusal(404, "API不存在: " + path);
        }
    }

    /** The device, if the signed-in account may use it (bound itself, or a breaker of a bound gateway). */
    private JSONObject bound(String iotId) {
        JSONObject device = devices.get(iotId);
        if (device == null) {
            throw new Refusal(6205, "设备不存在");
        }
        String gateway = device.optString("gateway", null);
        if (binding(current, iotId) == null && (gateway == null || binding(current, gateway) == null)) {
            throw new Refusal(6221, "设备未绑定");
        }
        return device;
    }

    private JSONObject binding(String identityId, String iotId) {
        for (JSONObject b : bindings) {
            if (b.optString("identityId").equals(identityId) && b.optString("iotId").equals(iotId)) {
                return b;
            }
        }
        return null;
    }

    private JSONObject info(JSONObject device, JSONObject binding) throws JSONException {
        JSONObject info = new JSONObject();
        for (String key : new String[]{"iotId", "productKey", "deviceName", "nickName", "status", "nodeType", "productName"}) {
            info.put(key, device.opt(key));
        }
        if (binding != null) {
            info.put("owned", binding.optInt("owned")).put("identityId", binding.optString("identityId"));
        }
        return info;
    }

    private static JSONObject page(List<JSONObject> items) throws JSONException {
        return new JSONObject().put("data", new JSONArray(items)).put("total", items.size()).put("pageNo", 1).put("pageSize", items.size());
    }

    private JSONObject listBindings(String nodeType) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject b : bindings) {
            JSONObject device = devices.get(b.optString("iotId"));
            if (b.optString("identityId").equals(current) && device != null
                    && (nodeType == null || nodeType.equals(device.optString("nodeType")))) {
                result.add(info(device, b));
            }
        }
        return page(result);
    }

    private List<JSONObject> subDevices(JSONObject gateway) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject device : devices.values()) {
            if (gateway.getString("iotId").equals(device.optString("gateway"))) {
                result.add(info(device, null));
            }
        }
        return result;
    }

    private JSONObject properties(JSONObject device) throws JSONException {
        JSONObject result = new JSONObject();
        JSONObject properties = device.getJSONObject("properties");
        long time = System.currentTimeMillis();
        for (Iterator<String> it = properties.keys(); it.hasNext(); ) {
            String name = it.next();
            result.put(name, new JSONObject().put("value", properties.get(name)).put("time", time));
        }
        return result;
    }

    private Object invoke(JSONObject device, String identifier, JSONObject args) throws JSONException {
        String iotId = device.getString("iotId");
        invocations.computeIfAbsent(iotId, k -> new ArrayList<>()).add(new JSONObject().put("identifier", identifier).put("args", args));
        switch (identifier) {
            case "mutiCtrl": {
                // switch the gateway's breakers at the given addresses
                JSONArray addresses = args.getJSONArray("address");
                int value = args.getInt("ctrlValue");
                List<Integer> wanted = new ArrayList<>();
                for (int i = 0; i < addresses.length(); i++) {
                    wanted.add(addresses.getInt(i));
                }
                for (JSONObject breaker : devices.values()) {
                    JSONObject properties = breaker.getJSONObject("properties");
                    if (iotId.equals(breaker.optString("gateway")) && wanted.contains(properties.optInt("CircuitBreakerAddress", -1))) {
                        properties.put("CircuitBreakerReclosingState", value);
                        push(breaker.getString("iotId"), new JSONObject().put("CircuitBreakerReclosingState", value));
                    }
                }
                return new JSONObject();
            }
            case "leakCurrentCheck":
                addMessage(iotId, "leakCurrentCheck", "漏电自检", "网关已完成一次漏电自检");
                return new JSONObject();
            case "Reboot":
                addMessage(iotId, "Reboot", "设备重启", "网关已重启");
                return new JSONObject();
            default:
                throw new Refusal(9201, "服务不存在: " + identifier);
        }
    }

    private void addMessage(String iotId, String eventId, String title, String body) throws JSONException {
        messages.add(new JSONObject().put("id", "m" + nextId++).put("iotid", iotId).put("eventid", eventId)
                .put("title", title).put("body", body).put("type", "MESSAGE")
                .put("gmtcreate", String.valueOf(System.currentTimeMillis())));
    }

    /** Unbinds a device bound to the account; a breaker of a gateway the account owns leaves that gateway. */
    private Object unbind(String identityId, String iotId) {
        JSONObject b = binding(identityId, iotId);
        JSONObject gateway = binding(identityId, devices.get(iotId).optString("gateway"));
        if (b == null && gateway != null && gateway.optInt("owned") == 1) {
            devices.get(iotId).remove("gateway");
            return null;
        }
        if (b == null) {
            throw new Refusal(6221, "设备未绑定");
        }
        bindings.remove(b);
        return null;
    }

    /**
     * Binds a pending device (one that the add flows found) to the signed-in account; returns its
     * iotId. A device that this account bound with the same token answers its iotId again.
     */
    private Object bindByToken(String productKey, String deviceName, String token) throws JSONException {
        for (JSONObject device : pending) {
            if (device.optString("productKey").equals(productKey) && device.optString("deviceName").equals(deviceName)) {
                if (!device.optString("token").equals(token)) {
                    throw new Refusal(6610, "绑定令牌无效");
                }
                pending.remove(device);
                device.remove("ssid");
                devices.put(device.getString("iotId"), device);
                bindings.add(new JSONObject().put("identityId", current).put("iotId", device.getString("iotId")).put("owned", 1));
                return device.getString("iotId");
            }
        }
        for (JSONObject device : devices.values()) {
            if (device.optString("productKey").equals(productKey) && device.optString("deviceName").equals(deviceName)
                    && device.has("token") && device.getString("token").equals(token) && binding(current, device.getString("iotId")) != null) {
                return device.getString("iotId");
            }
        }
        throw new Refusal(6205, "设备不存在");
    }

    private JSONObject productInfo(String productKey) throws JSONException {
        List<JSONObject> known = new ArrayList<>(devices.values());
        known.addAll(pending);
        for (JSONObject device : known) {
            if (device.optString("productKey").equals(productKey)) {
                return new JSONObject().put("productKey", productKey).put("productName", device.optString("productName")).put("nodeType", device.optString("nodeType"));
            }
        }
        throw new Refusal(6205, "产品不存在");
    }

    private Object modifyAccount(JSONObject request) throws JSONException {
        if (!current.equals(request.getString("identityId"))) {
            throw new Refusal(403, "无权修改该账号");
        }
        String nickName = request.getJSONObject("accountMetaV2").optString("nickName");
        if (nickName.isEmpty()) {
            throw new Refusal(400, "昵称不能为空");
        }
        currentAccount().put("nickName", nickName);
        return null;
    }

    // ---- scenes ----

    private JSONObject scene(String sceneId) {
        for (JSONObject scene : scenes) {
            if (scene.optString("id").equals(sceneId) && scene.optString("owner").equals(current)) {
                return scene;
            }
        }
        throw new Refusal(6226, "场景不存在");
    }

    private Object saveScene(JSONObject p) throws JSONException {
        if (p.optString("name").isEmpty()) {
            throw new Refusal(400, "场景名称不能为空");
        }
        JSONObject scene;
        if (p.has("sceneId")) {
            scene = scene(p.getString("sceneId"));
        } else {
            scene = new JSONObject().put("id", "scene" + nextId++).put("owner", current).put("valid", true).put("status", 1);
            scenes.add(scene);
        }
        for (String key : new String[]{"name", "description", "icon", "iconColor", "enable", "groupId", "caConditions", "actions"}) {
            scene.put(key, p.opt(key));
        }
        return scene.getString("id");
    }

    private JSONObject listScenes() throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject scene : scenes) {
            if (scene.optString("owner").equals(current)) {
                list.put(scene);
            }
        }
        return new JSONObject().put("scenes", list).put("total", list.length());
    }

    // ---- shares ----

    private Object share(JSONObject p) throws JSONException {
        String key = "MOBILE".equals(p.getString("accountAttrType")) ? "phone" : "email";
        JSONObject receiver = findAccount(key, p.getString("accountAttr"));
        if (receiver == null) {
            throw new Refusal(2064, "该账号不存在");
        }
        if (receiver.getString("identityId").equals(current)) {
            throw new Refusal(2065, "不能分享给自己");
        }
        JSONArray iotIds = p.getJSONArray("iotIdList");
        String batchId = "batch" + nextId++;
        for (int i = 0; i < iotIds.length(); i++) {
            JSONObject device = bound(iotIds.getString(i));
            shares.add(new JSONObject().put("recordId", "record" + nextId++).put("batchId", batchId)
                    .put("initiator", current).put("receiver", receiver.getString("identityId"))
                    .put("targetId", device.getString("iotId")).put("status", -1)
                    .put("gmtCreate", System.currentTimeMillis()));
        }
        return new JSONObject().put("batchId", batchId);
    }

    private List<JSONObject> visibleShares() {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject record : shares) {
            boolean mine = current.equals(record.optString("initiator")) || current.equals(record.optString("receiver"));
            if (mine && !record.optString("clearedBy").contains(current)) {
                result.add(record);
            }
        }
        return result;
    }

    private JSONObject shareNotices() throws JSONException {
        List<JSONObject> notices = new ArrayList<>();
        for (JSONObject record : visibleShares()) {
            JSONObject device = devices.get(record.getString("targetId"));
            JSONObject initiator = findAccount("identityId", record.getString("initiator"));
            JSONObject receiver = findAccount("identityId", record.getString("receiver"));
            notices.add(new JSONObject().put("recordId", record.get("recordId")).put("batchId", record.get("batchId"))
                    .put("isReceiver", current.equals(record.getString("receiver")) ? 1 : 0)
                    .put("targetId", record.get("targetId")).put("targetType", "DEVICE")
                    .put("nickName", device.optString("nickName")).put("deviceName", device.optString("deviceName")).put("productName", device.optString("productName"))
                    .put("description", initiator.optString("nickName") + "分享了设备" + device.optString("deviceName"))
                    .put("initiatorAlias", initiator.optString("phone", initiator.optString("email")))
                    .put("receiverAlias", receiver.optString("phone", receiver.optString("email")))
                    .put("status", record.getInt("status")).put("gmtCreate", record.optLong("gmtCreate")));
        }
        return page(notices);
    }

    private Object confirmShare(String batchId, int agree) throws JSONException {
        boolean found = false;
        for (JSONObject record : shares) {
            if (record.optString("batchId").equals(batchId) && current.equals(record.optString("receiver")) && record.optInt("status") == -1) {
                found = true;
                record.put("status", agree == 1 ? 0 : 1);
                if (agree == 1 && binding(current, record.getString("targetId")) == null) {
                    bindings.add(new JSONObject().put("identityId", current).put("iotId", record.getString("targetId")).put("owned", 0));
                }
            }
        }
        if (!found) {
            throw new Refusal(2066, "分享记录不存在");
        }
        return null;
    }

    private Object cancelShare(JSONArray recordIds) throws JSONException {
        for (int i = 0; i < recordIds.length(); i++) {
            JSONObject record = null;
            for (JSONObject r : shares) {
                if (r.optString("recordId").equals(recordIds.getString(i)) && current.equals(r.optString("initiator"))) {
                    record = r;
                }
            }
            if (record == null) {
                throw new Refusal(2066, "分享记录不存在");
            }
            shares.remove(record);
            JSONObject b = binding(record.getString("receiver"), record.getString("targetId"));
            if (record.getInt("status") == 0 && b != null && b.optInt("owned") == 0) {
                bindings.remove(b);
            }
        }
        return null;
    }

    // ---- messages and notices ----

    private JSONObject queryMessages(JSONObject p) throws JSONException {
        JSONArray iotIds = p.getJSONArray("iotIds");
        List<String> wanted = new ArrayList<>();
        for (int i = 0; i < iotIds.length(); i++) {
            wanted.add(iotIds.getString(i));
        }
        long start = p.optLong("startCreateTime", Long.MIN_VALUE);
        long end = p.optLong("endCreateTime", Long.MAX_VALUE);
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject message : messages) {
            long time = Long.parseLong(message.getString("gmtcreate"));
            if (wanted.contains(message.getString("iotid")) && time >= start && time <= end && result.size() < p.optInt("maxResults", 100)) {
                JSONObject device = devices.get(message.getString("iotid"));
                JSONObject extdata = new JSONObject().put("iotid", device.getString("iotId")).put("productkey", device.optString("productKey"))
                        .put("productname", device.optString("productName")).putOpt("nickname", device.optString("nickName").isEmpty() ? null : device.optString("nickName"));
                result.add(new JSONObject(message.toString()).put("isread", message.optString("isread", "0")).put("extdata", extdata));
            }
        }
        return new JSONObject().put("data", new JSONArray(result)).put("nextToken", result.size());
    }

    private JSONArray noticeList(JSONObject device) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray productEvents = events.get(device.optString("productKey"));
        for (int i = 0; productEvents != null && i < productEvents.length(); i++) {
            JSONObject event = productEvents.getJSONObject(i);
            Boolean enabled = notices.get(device.getString("iotId") + "/" + event.getString("eventId"));
            result.put(new JSONObject().put("eventId", event.getString("eventId")).put("eventName", event.getString("eventName"))
                    .put("iotId", device.getString("iotId")).put("noticeEnabled", enabled == null || enabled));
        }
        return result;
    }

    private Object setNotice(JSONObject device, String eventId, boolean enabled) throws JSONException {
        JSONArray list = noticeList(device);
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("eventId").equals(eventId)) {
                notices.put(device.getString("iotId") + "/" + eventId, enabled);
                return null;
            }
        }
        throw new Refusal(400, "事件不存在: " + eventId);
    }

    // ---- energy timeline ----

    private JSONObject timeline(String iotId, JSONObject p) throws JSONException {
        if (!"fKwhPha".equals(p.getString("identifier"))) {
            throw new Refusal(400, "属性不存在: " + p.getString("identifier"));
        }
        long start = p.getLong("start");
        long end = p.getLong("end");
        List<double[]> readings = new ArrayList<>();
        for (double[] r : timeline.containsKey(iotId) ? timeline.get(iotId) : new ArrayList<double[]>()) {
            if (r[0] >= start && r[0] <= end) {
                readings.add(r);
            }
        }
        if (!p.optBoolean("ordered")) {
            java.util.Collections.reverse(readings);
        }
        JSONArray items = new JSONArray();
        for (double[] r : readings.subList(0, Math.min(readings.size(), p.optInt("pageSize", 100)))) {
            items.put(new JSONObject().put("iotId", iotId).put("property", "fKwhPha").put("data", r[1]).put("timestamp", (long) r[0]));
        }
        return new JSONObject().put("items", items).put("nextValid", readings.size() > items.length());
    }

    /** Devices waiting to be bound (copies), for the stand-in add page and LAN discovery. */
    public synchronized List<JSONObject> pendingDevices() {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject device : pending) {
            try {
                result.add(new JSONObject(device.toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return result;
    }

    /** A pending device takes Wi-Fi credentials and joins that network; returns false for an unknown device. */
    public synchronized boolean provision(String deviceName, String ssid) {
        for (JSONObject device : pending) {
            if (device.optString("deviceName").equals(deviceName) && ssid != null && !ssid.isEmpty()) {
                try {
                    device.put("ssid", ssid);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                return true;
            }
        }
        return false;
    }

    /** Devices bound to the signed-in account (for checks in tests). */
    public synchronized Collection<String> boundIotIds(String identityId) {
        List<String> result = new ArrayList<>();
        for (JSONObject b : bindings) {
            if (b.optString("identityId").equals(identityId)) {
                result.add(b.optString("iotId"));
            }
        }
        return result;
    }

    /** Services invoked on a device with their args, oldest first (for checks in tests). */
    public synchronized List<JSONObject> invocationsOf(String iotId) {
        return new ArrayList<>(invocations.getOrDefault(iotId, new ArrayList<>()));
    }

    /** Messages recorded for a device (for checks in tests). */
    public synchronized List<JSONObject> messagesOf(String iotId) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject message : messages) {
            if (message.optString("iotid").equals(iotId)) {
                result.add(message);
            }
        }
        return result;
    }
}
