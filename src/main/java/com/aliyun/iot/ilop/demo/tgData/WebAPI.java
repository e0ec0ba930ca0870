/*
 * Wraps the app's cloud calls as static methods, and each method reports its result through
 * Volley-style success and error listeners. Most methods build a parameter map and pass it, with
 * an API path and version, to ServerConnect.makeRequest. loadDeviceByGateway and
 * unbindAccountAndDevice call the IoT API client directly over HTTPS with iotAuth, and property
 * writes go through a PanelDevice. Several replies are parsed with fastjson and stored in the
 * shared Cache: subdevices and their property messages, scenes and the CheckSelf scene, and share
 * notices. Calls chain on success. loadDeviceByGateway fetches each device's properties and then
 * reloads scenes, and scene create, update and delete also reload the scene list. getSceneList
 * reads the current gateway from Cache, so that gateway must be set before any filtered scenes are
 * cached.
 */
package com.aliyun.iot.ilop.demo.tgData;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.ilop.demo.page.bean.RemoteRequestPropertiesBean;
import com.aliyun.iot.ilop.demo.page.bean.RequestPropertiesBean;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAPI {
    /**
     * Requests the first page of the account's bindings, up to 100 entries; bindings past the
     * first 100 are not fetched. isGateWay picks the nodeType filter: GATEWAY when true and DEVICE
     * when false. The reply reaches listener unparsed, and errorListener goes to ServerConnect
     * unchanged.
     */
    public static void ListBindingByAccount(boolean isGateWay, final Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        final Map<String, Object> maps = new HashMap<>();
        maps.put("pageNo", 1);
        maps.put("pageSize", 100);
        if (isGateWay) {
            maps.put("nodeType", "GATEWAY");
        } else {
            maps.put("nodeType", "DEVICE");
        }
        final String requestPath = "/uc/listBindingByAccount";
        final String version = "1.0.8";
        Response.Listener<Object> sucListener = new Response.Listener<Object>() {

            @Override
            public void onResponse(Object response) {
                // A null listener makes success a no-op, while failures still reach errorListener;
                // most wrappers below follow this pattern.
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        };
        ServerConnect.makeRequest(requestPath, version, maps, sucListener, errorListener);
    }

    /**
     * Lists a gateway's subdevices, first page of up to 100, then fetches each device's
     * properties. Only after every properties reply has arrived does it sort the devices, cache
     * them, reload scenes and give listener the sorted list. errorListener must be non-null,
     * because every failure path calls it without a check, and several pass null instead of an
     * error.
     */
    public static void loadDeviceByGateway(String iotId, final Response.Listener<List<DeviceInfoBean>> listener, final Response.ErrorListener errorListener) {

        final Map<String, Object> maps = new HashMap<>();
        maps.put("iotId", iotId);
        maps.put("pageNo", 1);
        maps.put("pageSize", 100);
        IoTRequestBuilder builder = new IoTRequestBuilder()
                .setPath("/subdevices/list")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(maps);
        //请求对象
        IoTRequest request = builder.build();
        //发起API调用。
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();

        // The callbacks run after send returns, so this method returns before any result exists
        // and callers must wait for a listener.
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Log.e("????????????", e.getLocalizedMessage());
                VolleyError volleyError = new VolleyError(e.getLocalizedMessage());
                errorListener.onErrorResponse(volleyError);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                int code = response.getCode();
                String localizeMsg = response.getLocalizedMsg();
                // Any response code other than 200 fails at once with the server's localized
                // message, and data is inspected only on 200.
                if (code != 200) {
                    VolleyError volleyError = new VolleyError(localizeMsg);
                    errorListener.onErrorResponse(volleyError);
                } else {
                    Object data = response.getData();
                    // A missing payload is reported with the same localized message as a failed
                    // code, so callers cannot tell the two apart by type.
                    if (data == null) {
                        VolleyError volleyError = new VolleyError(localizeMsg);
                        errorListener.onErrorResponse(volleyError);
                        return;
                    }
                    // The payload must be an org.json JSONObject, because the cast and
                    // getJSONArray below depend on it; any other type fails here.
                    if (!(data instanceof JSONObject)) {
                        VolleyError volleyError = new VolleyError(localizeMsg);
                        errorListener.onErrorResponse(volleyError);
                        return;
                    }
                    try {
                        JSONObject jsonObject = (JSONObject) data;
                        // The device array sits under the "data" key. getJSONArray throws
                        // JSONException when the key is absent, and the catch below turns that
                        // into an error response.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // fastjson maps each array element onto a DeviceInfoBean and keeps the
                        // server's order.
                        final List<DeviceInfoBean> deviceInfoBeanList = JSON.parseArray(jsonArray.toString(), DeviceInfoBean.class);

                        if (deviceInfoBeanList.size() > 0) {
                            final List<DeviceMessage> listMessages = new ArrayList<>();
                            final List<DeviceInfoBean> listDevices = new ArrayList<>();
                            // One properties request starts per device inside this loop without
                            // waiting, so replies can arrive in any order.
                            for (int i = 0; i < deviceInfoBeanList.size(); i++) {

                                Log.e("WebAPI", "deviceInfoBean: " + deviceInfoBeanList.get(i).toJson());

                                // index fixes the loop position for this callback, so each reply
                                // updates the bean its request was made for.
                                final int index = i;
                                WebAPI.getDeviceProperties(deviceInfoBeanList.get(i).getIotId(), new Response.Listener<Object>() {
                                    @Override
                                    public void onResponse(Object response) {

                                        // The raw properties reply is parsed by
                                        // DeviceMessage.fromJson. Its CircuitBreakerAddress value
                                        // is copied onto the bean as an int, and the sort below
                                        // orders by that value.
                                        DeviceMessage deviceMessage = DeviceMessage.fromJson(response.toString());

                                        deviceMessage.setDeviceIotId(deviceInfoBeanList.get(index).getIotId());

                                        deviceInfoBeanList.get(index).setCircuitBreakerAddress(deviceMessage.CircuitBreakerAddress.value.intValue());

                                        // Both lists grow in reply-arrival order. listDevices is
                                        // reordered once complete, but listMessages keeps arrival
                                        // order.
                                        listDevices.add(deviceInfoBeanList.get(index));
                                        listMessages.add(deviceMessage);

                                        Log.e("WebAPI", "listDevices.size() = " + listDevices.size() + "listDevices = " + listDevices);
                                        Log.e("WebAPI", "listMessages.size() = " + listMessages.size() + " ,deviceInfoBeanList.size() = " + deviceInfoBeanList.size());
                                        // Completion is detected by count, so the reply that
                                        // brings listMessages up to the device count finishes the
                                        // job. If any properties request fails, that count is
                                        // never reached and listener is never called for this
                                        // load.
                                        if (listMessages.size() == deviceInfoBeanList.size()) {

                                            //运用排序从低到高显示设备
                                            Collections.sort(listDevices, (o1, o2) -> {

                                                // Sorts ascending by breaker address: addresses 3,
                                                // 1, 2 come out as 1, 2, 3, and equal addresses
                                                // compare as 0, which keeps their relative order.
                                                if (o1.getCircuitBreakerAddress() > o2.getCircuitBreakerAddress()) {
                                                    return 1;
                                                }

                                                //默认结果
                                                return o1.getCircuitBreakerAddress() == o2.getCircuitBreakerAddress() ? 0 : -1;
                                            });

                                            // Both caches are written before getSceneList starts,
                                            // so the scene refresh runs after this gateway's
                                            // device list is stored.
                                            Cache.setDeviceMessages(listMessages);
                                            Cache.setDeviceInfoBeans(listDevices);

                                            // listener gets listDevices only if the scene refresh
                                            // succeeds. A scene error goes to errorListener
                                            // instead, and the devices stay cached either way.
                                            WebAPI.getSceneList(new Response.Listener<Object>() {
                                                @Override
                                                public void onResponse(Object response) {
                                                    listener.onResponse(listDevices);
                                                }
                                            }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    errorListener.onErrorResponse(error);
                                                }
                                            });
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // A failed properties request reports null, not the
                                        // VolleyError it received. With several failing devices
                                        // this fires once per failure.
                                        errorListener.onErrorResponse(null);
                                    }
                                });
                            }
                        }

                        // An empty subdevice list clears the cached device beans and is reported
                        // as a failure with null. Callers therefore see a gateway without
                        // subdevices as an error.
                        if (deviceInfoBeanList.size() == 0) {
                            //数组为空
                            Cache.clearDeviceInfoBeans();

                            errorListener.onErrorResponse(null);
                            return;
                        }

                    } catch (Exception e) {
                        // Any exception thrown while parsing or starting the property requests is
                        // reported with its message, including a JSONException for a missing
                        // "data" key.
                        e.printStackTrace();
                        errorListener.onErrorResponse(new VolleyError(e.getMessage()));
                    }
                }
            }
        });
    }


    /**
     * Fetches one device's current property set by iotId and forwards the reply untouched.
     * loadDeviceByGateway parses that reply through its toString with DeviceMessage.fromJson.
     */
    public static void getDeviceProperties(String iotId, final Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        final Map<String, Object> maps = new HashMap<>();
        maps.put("iotId", iotId);
        final String requestPath = "/thing/properties/get";
        final String version = "1.0.4";
        Response.Listener<Object> sucListener = new Response.Listener<Object>() {

            @Override
            public void onResponse(Object response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        };
        ServerConnect.makeRequest(requestPath, version, maps, sucListener, errorListener);

    }


    //删除（解绑）某一设备
    public static void unbindAccountAndDevice(String iotId, final Response.Listener<Void> listener, Response.ErrorListener errorListener) {

        // This method calls the IoT API client directly with HTTPS and iotAuth instead of going
        // through ServerConnect, like loadDeviceByGateway does.
        final Map<String, Object> maps = new HashMap<>();
        maps.put("iotId", iotId);
        IoTRequestBuilder builder = new IoTRequestBuilder()
                .setPath("/uc/unbindAccountAndDev")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(maps);
        //请求对象
        IoTRequest request = builder.build();
        //发起API调用。
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();

        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // Transport failures are wrapped in a VolleyError, so callers handle both request
                // paths through the same listener types.
                ALog.d("WebAPI", "onFailure");
                errorListener.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                int code = response.getCode();
                String localizeMsg = response.getLocalizedMsg();
                if (code != 200) {
                    VolleyError volleyError = new VolleyError(localizeMsg);
                    errorListener.onErrorResponse(volleyError);
                } else {
                    // A 200 reply carries no payload here: the listener is typed Void and receives
                    // null. Both listeners are called without null checks and must be set.
                    listener.onResponse(null);
                }

            }
        });

    }

    /**
     * The body nests as {"request": {"identityId": identityId, "accountMetaV2": {email, appKey,
     * nickName}}}, with nickName taken from user.loginName.
     */
    public static void modifyAccount(String identityId, Account user, final Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        // The three maps are nested by reference, and only the outer maps goes to the server, so
        // the body has a single top-level key, request.
        final Map<String, Object> request = new HashMap<>();
        final Map<String, Object> maps = new HashMap<>();
        final Map<String, Object> accountMeta = new HashMap<>();
        accountMeta.put("email", user.email);
        accountMeta.put("appKey", user.appKey);
        accountMeta.put("nickName", user.loginName);
        request.put("identityId", identityId);
        request.put("accountMetaV2", accountMeta);
        maps.put("request", request);
        final String requestPath = "/iotx/account/modifyAccount";
        final String version = "1.0.5";
        final Response.Listener<Object> sucListener = new Response.Listener<Object>() {

            @Override
            public void onResponse(Object response) {
                // The modify reply is forwarded as is, and a null listener is tolerated.
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        };
        ServerConnect.makeRequest(requestPath, version, maps, sucListener, errorListener);
    }

    /**
     * Invokes the device service "mutiCtrl" and sends argsValue unchanged as its args, so the
     * caller decides what the map holds. listener is called without a null check and must be set.
     */
    public static void oneButtonSwitch(String iotId, Map<String, Object> argsValue, final Response.Listener<Object> listener, Response.ErrorListener errorListener) {

        final Map<String, Object> maps = new HashMap<>();
        maps.put("identifier", "mutiCtrl");
        maps.put("args", argsValue);
        maps.put("iotId", iotId);
        final String requestPath = "/thing/service/invoke";
        final String version = "1.0.2";
        final Response.Listener<Object> sucListener = new Response.Listener<Object>() {

            @Override
            public void onResponse(Object response) {
                listener.onResponse(response);
            }
        };
        ServerConnect.makeRequest(requestPath, version, maps, sucListener, errorListener);


    }

    /**
     * Invokes the device service "leakCurrentCheck" with no arguments and forwards the reply
     * untouched.
     */
    public static void manualCheckLeak(String iotId, final Response.Listener<Object> listener, Response.ErrorListener errorListener) {


        final Map<String, Object> maps = new HashMap<>();
        maps.put("identifier", "leakCurrentCheck");
        // An empty map is sent for args rather than leaving the key out, so the body always
        // carries an args object.
        maps.put("args", new HashMap<>());
        maps.put("iotId", iotId);
        final String requestPath = "/thing/service/invoke";
        final String version = "1.0.2";
        final Response.Listener<Object> sucListener = new Response.Listener<Object>() {

            @Override
            public void onResponse(Object response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        };
        ServerConnect.makeRequest(requestPath, version, maps, sucListener, errorListener);

    }

    /**
     * Initializes the panel device, sets the switch to open, then reloads the current gateway's
     * subdevices so the cache reflects the change. The listener gets true only after that reload
     * succeeds, and false when the write or the reload fails. Cache.getCurrentGateway() must be
     * non-null.
     */
    public static void setSwitchProperties(Context context, final String iotId, final int open, final Response.Listener<Boolean> listener) {

        // A new PanelDevice is created per call. The property write is issued inside its init
        // callback, so it only runs once init has completed.
        final PanelDevice panelDevice = new PanelDevice(iotId);
        Log.e("WebAPI", "open: " + open);
        panelDevice.init(context, new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {
                RequestPropertiesBean requestPropertiesBean = new RequestPropertiesBean();
                requestPropertiesBean.setIotId(iotId);
                // Both items start at 0 before the switch is set, so the rest of the payload is
                // always sent as 0.
                requestPropertiesBean.setItems(new RequestPropertiesBean.Items(0, 0));
                // open is written unchanged into the reclosing state, and this method does not
                // limit it to 0 or 1.
                requestPropertiesBean.getItems().setCircuitBreakerReclosingState(open);
                setProperties(panelDevice, requestPropertiesBean, new Response.Listener<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        if (!response) {
                            if (listener != null) {
                                listener.onResponse(false);
                            }
                            return;
                        }
                        // Reloading with the current gateway's iotId runs loadDeviceByGateway
                        // again, which rewrites the cached devices and messages with the
                        // post-write values. Only after that does listener hear true.
                        WebAPI.loadDeviceByGateway(Cache.getCurrentGateway().getIotId(), new Response.Listener<List<DeviceInfoBean>>() {
                            @Override
                            public void onResponse(List<DeviceInfoBean> response) {
                                if (listener != null) {
                                    listener.onResponse(true);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (listener != null) {
                                    listener.onResponse(false);
                                }
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * Queries the "fKwhPha" property timeline between the two dates, with pageSize 1 and ordered
     * set to true, so a single entry comes back. Both dates must be non-null because getTime is
     * called on each.
     */
    public static void getDevicePositiveVoltameter(Date startTime, Date endTime, String iotId, final Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        final Map<String, Object> maps = new HashMap<>();
        maps.put("iotId", iotId);
        maps.put("identifier", "fKwhPha");
        // getTime sends the start as milliseconds since the epoch, and the end below is sent the
        // same way.
        maps.put("start", startTime.getTime());
        Log.e("1", String.valueOf(startTime));
        maps.put("end", endTime.getTime());
        maps.put("pageSize", 1);
        maps.put("ordered", true);
        final String requestPath = "/thing/property/timeline/get";
        final String version = "1.0.2";
        final Response.Listener<Object> sucListener = new Response.Listener<Object>() {

            @Override
            public void onResponse(Object response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        };
        ServerConnect.makeRequest(requestPath, version, maps, sucListener, errorListener);
    }

    /**
     * Builds the same query as getDevicePositiveVoltameter, except that ordered is false. With
     * pageSize 1, the two methods each fetch one entry from opposite orderings of the same window.
     */
    public static void getDeviceInvertedVoltameter(Date startTime, Date endTime, String iotId, final Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        final Map<String, Object> maps = new HashMap<>();
        maps.put("iotId", iotId);
        maps.put("identifier", "fKwhPha");
        maps.put("start", startTime.getTime());
        maps.put("end", endTime.getTime());
        maps.put("pageSize", 1);
        maps.put("ordered", false);
        final String requestPath = "/thing/property/timeline/get";
        final String version = "1.0.2";
        final Response.Listener<Object> sucListener = new Response.Listener<Object>() {

            @Override
            public void onResponse(Object response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        };
        ServerConnect.makeRequest(requestPath, version, maps, sucListener, errorListener);
    }

    //设置设备昵称
    public static void setDeviceNickName(String deviceName, String iotId, final Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        // Sends deviceName as the nickName of the device with the given iotId and forwards the
        // reply. A null listener is tolerated.
        final Map<String, Object> maps = new HashMap<>();
        maps.put("iotId", iotId);
        maps.put("nickName", deviceName);
        final String requestPath = "/uc/setDeviceNickName";
        final String version = "1.0.2";
        Response.Listener<Object> sucListener = new Response.Listener<Object>() {

            @Override
            public void onResponse(Object response) {
                Log.e("WebAPI", "========setDeviceNickName+++Success======");
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        };
        ServerConnect.makeRequest(requestPath, version, maps, sucListener, errorListener);
    }

    //分享数据
    public static void createShareDevices(boolean isMobile, String accountAttr, List<String> iotIds, final Response.Listener<Object> listener, final Response.ErrorListener errorListener) {
        // isMobile sets how the server should read accountAttr: MOBILE when true, EMAIL otherwise.
        // Every iotId in iotIds is shared with that one account in a single request.
        String accountAttrType;
        if (isMobile) {
            accountAttrType = "MOBILE";
        } else {
            accountAttrType = "EMAIL";
        }
        final Map<String, Object> maps = new HashMap<>();
        maps.put("iotIdList", iotIds);
        maps.put("accountAttr", accountAttr);
        maps.put("accountAttrType", accountAttrType);
        final String requestPath = "/uc/shareDevicesAndScenes";
        final String version = "1.0.7";

        final Response.Listener<Object> sucListener = new Response.Listener<Object>() {

            @Override
            public void onResponse(Object response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        };
        ServerConnect.makeRequest(requestPath, version, maps, sucListener, errorListener);
    }


    //获取分享列表
    public static void getShareDevices(final Response.Listener<Object> listener, final Response.ErrorListener errorListener) {
        // Fetches the first page of 30 share notices, splits them into two cache lists by
        // isReceiver, then hands the unparsed response to listener. Notices past the first 30 are
        // not read.
        final Map<String, Object> maps = new HashMap<>();
        maps.put("pageNo", 1);
        maps.put("pageSize", 30);
        final String requestPath = "/uc/getShareNoticeList";
        final String version = "1.0.2";
        final Response.Listener<Object> sucListener = new Response.Listener<Object>() {

            @Override
            public void onResponse(Object response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = (JSONObject) response;
                    Log.e("AccountActivity", "jsonObject: " + jsonObject);
                    // The notices sit under "data". A missing key throws JSONException, which goes
                    // to errorListener if it is set, and the share caches keep their old contents.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    final List<ShareDevice> deviceShareList = JSON.parseArray(jsonArray.toString(), ShareDevice.class);
                    Log.e("AccountActivity", "deviceShareList: " + deviceShareList);

                    // Entries with isReceiver 0 become the cached share devices, and entries with
                    // 1 become the cached share owners. An entry with any other value lands in
                    // neither list.
                    Cache.setShareDevices(shareDevicesItem(deviceShareList));

                    Cache.setShareOwners(shareOwnersItem(deviceShareList));

                    if (listener != null) {
                        listener.onResponse(response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (errorListener != null) {
                        errorListener.onErrorResponse(new VolleyError(e.getMessage()));
                    }
                }
            }
        };
        ServerConnect.makeRequest(requestPath, version, maps, sucListener, errorListener);
    }


    /**
     * Returns a new list with the entries whose isReceiver is 0, in input order. An empty input
     * gives an empty list, and the input list is left as it was.
     */
    private static List<ShareDevice> shareDevicesItem(List<ShareDevice> list) {
        List<ShareDevice> shareDevices = new ArrayList<>();
        for (ShareDevice shareDevice : list) {
            if (shareDevice.isReceiver == 0) {
                shareDevices.add(shareDevice);
            }
        }

        return shareDevices;
    }

    /**
     * Same filter as shareDevicesItem but for isReceiver equal to 1. For example, flags 0, 1, 1
     * give two owners here and one device there.
     */
    private static List<ShareDevice> shareOwnersItem(List<ShareDevice> list) {
        List<ShareDevice> shareOwners = new ArrayList<>();

        for (ShareDevice shareDevice : list) {
            if (shareDevice.isReceiver == 1) {
                shareOwners.add(shareDevice);
            }
        }
        return shareOwners;
    }

    //清除分享设备列表中的全部数据
    public static void clearAllShareDevices(final Response.Listener<Object> listener, final Response.ErrorListener errorListener) {
        // After the server clears the notice list, getShareDevices runs again so the share caches
        // are rebuilt from the cleared state. listener receives that second response rather than
        // the clear reply, and errorListener must be non-null for the refetch path.
        final Map<String, Object> maps = new HashMap<>();
        final String requestPath = "/uc/clearShareNoticeList";
        final String version = "1.0.2";
        final Response.Listener<Object> sucListener = new Response.Listener<Object>() {

            @Override
            public void onResponse(Object response) {
                WebAPI.getShareDevices(new Response.Listener<Object>() {
                    @Override
                    public void onResponse(Object response) {
                        if (listener != null) {
                            listener.onResponse(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        errorListener.onErrorResponse(error);
                    }
                });
            }
        };
        ServerConnect.makeRequest(requestPath, version, maps, sucListener, errorListener);
    }


    //取消设备分享
    public static void cancelShareDevice(List<String> recordIdList, final Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        // Every record id goes out in one request, and the reply is forwarded as is.
        final Map<String, Object> maps = new HashMap<>();
        maps.put("recordIdList", recordIdList);
        final String requestPath = "/uc/cancelShare";
        final String version = "1.0.2";
        final Response.Listener<Object> sucListener = new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        };
        ServerConnect.makeRequest(requestPath, version, maps, sucListener, errorListener);
    }


    //确认分享请求
    public static void confirmShare(String batchId, int agree, final Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        // agree is sent as given for the whole batchId, and this method does not check its value.
        final Map<String, Object> maps = new HashMap<>();
        maps.put("agree", agree);
        maps.put("batchId", batchId);
        final String requestPath = "/uc/confirmShare";
        final String version = "1.0.7";
        final Response.Listener<Object> sucListener = new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        };
        ServerConnect.makeRequest(requestPath, version, maps, sucListener, errorListener);
    }


    //创建场景
    public static void createScene(String name, String description, String time, String weekly, List<Map> actionsValues, List<Map> caConditions, final Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        // The time string is sent in the icon field and weekly in iconColor, so the schedule
        // travels in those two fields. groupId "1" matches the group getSceneList reads, so the
        // new scene can show up in the refresh below.
        Log.e("WebAPI", "name_create=======: " + name);
        final Map<String, Object> maps = new HashMap<>();
        maps.put("enable", true);
        maps.put("icon", time);
        maps.put("groupId", "1");
        maps.put("description", description);
        maps.put("mode", "all");
        maps.put("sceneType", "CA");
        maps.put("iconColor", weekly);
        maps.put("name", name);
        maps.put("caConditions", caConditions);
        maps.put("actions", actionsValues);
        final String requestPath = "/scene/create";
        final String version = "1.0.5";
        final Response.Listener<Object> sucListener = new Response.Listener<Object>() {

            @Override
            public void onResponse(Object response) {
                // After the create succeeds the scene list is reloaded to refresh Cache, and
                // listener gets the list reply rather than the create reply. errorListener must be
                // set for this second call.
                WebAPI.getSceneList(new Response.Listener<Object>() {
                    @Override
                    public void onResponse(Object response) {
                        if (listener != null) {
                            listener.onResponse(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        errorListener.onErrorResponse(error);
                    }
                });
            }
        };
        ServerConnect.makeRequest(requestPath, version, maps, sucListener, errorListener);
    }

    //更新场景
    public static void updateScene(String sceneId, String name, String description, String time, String weekly, List<Map> actionsValues, List<Map> caConditions, final Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        // Sends the same body as createScene plus the sceneId to update, with time and weekly
        // again carried in icon and iconColor. Success is likewise followed by a scene-list
        // reload.
        final Map<String, Object> maps = new HashMap<>();
        maps.put("enable", true);
        maps.put("sceneId", sceneId);
        maps.put("icon", time);
        maps.put("groupId", "1");
        maps.put("description", description);
        maps.put("mode", "all");
        maps.put("sceneType", "CA");
        maps.put("iconColor", weekly);
        maps.put("name", name);
        maps.put("caConditions", caConditions);
        maps.put("actions", actionsValues);
        final String requestPath = "/scene/update";
        final String version = "1.0.5";
        final Response.Listener<Object> sucListener = new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                WebAPI.getSceneList(new Response.Listener<Object>() {
                    @Override
                    public void onResponse(Object response) {
                        if (listener != null) {
                            listener.onResponse(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        errorListener.onErrorResponse(error);
                    }
                });
            }
        };
        ServerConnect.makeRequest(requestPath, version, maps, sucListener, errorListener);
    }

    //删除场景
    public static void deleteScene(String sceneId, final Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        // Deletes the scene by sceneId, then reloads the scene list. listener gets the list reply,
        // so the cache no longer holds the deleted scene once it is called.
        final Map<String, Object> maps = new HashMap<>();
        maps.put("sceneId", sceneId);
        // groupId is sent explicitly as null here, whereas create, update and list all use "1".
        maps.put("groupId", null);
        final String requestPath = "/scene/delete";
        final String version = "1.0.2";
        final Response.Listener<Object> sucListener = new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                WebAPI.getSceneList(new Response.Listener<Object>() {
                    @Override
                    public void onResponse(Object response) {
                        if (listener != null) {
                            listener.onResponse(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        errorListener.onErrorResponse(error);
                    }
                });
            }
        };
        ServerConnect.makeRequest(requestPath, version, maps, sucListener, errorListener);
    }

    //获取场景列表信息
    public static void getSceneList(final Response.Listener<Object> listener, final Response.ErrorListener errorListener) {
        // Loads up to 50 scenes of group "1" and rebuilds the scene caches against the current
        // gateway and its devices. listener receives the parsed JSONObject rather than the scene
        // list.
        final Map<String, Object> maps = new HashMap<>();
        maps.put("groupId", "1");
        maps.put("pageSize", 50);
        maps.put("pageNo", 1);
        maps.put("type", "ilop");
        final String requestPath = "/scene/list/get";
        final String version = "1.0.5";
        final Response.Listener<Object> sucListener = new Response.Listener<Object>() {

            @Override
            public void onResponse(Object object) {
                JSONObject jsonObject = null;
                try {
                    // The cast and the "scenes" lookup assume a JSONObject reply. Only a
                    // JSONException from the lookup is caught below.
                    jsonObject = (JSONObject) object;
                    JSONArray jsonArray = jsonObject.getJSONArray("scenes");
                    final List<Scene> sceneList = JSON.parseArray(jsonArray.toString(), Scene.class);
                    final List<Scene> timerSceneList = new ArrayList<>();
                    // a gateway without a CheckSelf scene must not keep the previous gateway's
                    Cache.clearCheckSelfScene();
                    for (Scene scene : sceneList) {
                        Log.e("WebAPI", "scene: " + scene.toJson());
                        // With no current gateway no scene is kept, so Cache.setScenes receives an
                        // empty list and the CheckSelf scene stays cleared.
                        if (Cache.getCurrentGateway() != null) {
                            // A scene becomes the check-self scene only when its name is exactly
                            // "CheckSelf" and its description contains the gateway's iotId. If
                            // several scenes match, the last one in the reply wins.
                            if (scene.description.contains(Cache.getCurrentGateway().getIotId()) && scene.name.equals("CheckSelf")) {
                                Cache.setCheckSelfScene(scene);
                            } else {
                                // Any other scene is kept when its description contains the iotId
                                // of some device from DeviceInfoBean.get(). The contains check
                                // stops duplicates, so a description naming devices A and B adds
                                // the scene once.
                                for (DeviceInfoBean deviceInfoBean : DeviceInfoBean.get()) {

                                    if (scene.description.contains(deviceInfoBean.getIotId()) && !timerSceneList.contains(scene)) {
                                        timerSceneList.add(scene);
                                    }
                                }
                            }
                        }
                    }

                    // The cached scene list is replaced, even with an empty list, so scenes from
                    // an earlier load do not linger.
                    Cache.setScenes(timerSceneList);

                    if (listener != null) {
                        listener.onResponse(jsonObject);
                    }

                } catch (JSONException e) {
                    // The error text carries the fixed prefix "WebAPI::addItem, " ahead of the
                    // JSON message.
                    if (errorListener != null) {
                        errorListener.onErrorResponse(new VolleyError("WebAPI::addItem, " + e.getMessage()));
                    }
                }

            }
        };

        ServerConnect.makeRequest(requestPath, version, maps, sucListener, errorListener);

    }


    /**
     * Uses the same parameters as getSceneList but on the batchget path, and filters by neither
     * gateway nor device. Each scene named CheckSelf replaces the cached one, and every other
     * scene is cached.
     */
    public static void getSceneListAll(final Response.Listener<Object> listener, final Response.ErrorListener errorListener) {
        final Map<String, Object> maps = new HashMap<>();
        maps.put("groupId", "1");
        maps.put("pageSize", 50);
        maps.put("pageNo", 1);
        maps.put("type", "ilop");
        final String requestPath = "/living/scene/batchget";
        final String version = "1.0.5";
        final Response.Listener<Object> sucListener = new Response.Listener<Object>() {

            @Override
            public void onResponse(Object object) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = (JSONObject) object;
                    JSONArray jsonArray = jsonObject.getJSONArray("scenes");
                    final List<Scene> sceneList = JSON.parseArray(jsonArray.toString(), Scene.class);
                    final List<Scene> timerSceneList = new ArrayList<>();
                    for (Scene scene : sceneList) {
                        Log.e("WebAPI", "scene: " + scene.toJson());
                        // Matches on name alone; the cached CheckSelf scene is not cleared first,
                        // so one from an earlier call stays if this reply has none.
                        if (scene.name.equals("CheckSelf")) {
                            Cache.setCheckSelfScene(scene);
                        } else {
                            timerSceneList.add(scene);
                        }
                    }

                    Cache.setScenes(timerSceneList);

                    if (listener != null) {
                        listener.onResponse(jsonObject);
                    }

                } catch (JSONException e) {
                    if (errorListener != null) {
                        errorListener.onErrorResponse(new VolleyError("WebAPI::addItem, " + e.getMessage()));
                    }
                }

            }
        };

        ServerConnect.makeRequest(requestPath, version, maps, sucListener, errorListener);

    }


    public static void setProperties(PanelDevice panelDevice, RequestPropertiesBean requestPropertiesBean, final Response.Listener<Boolean> listener) {
        Gson gson = new Gson();
        String params = gson.toJson(requestPropertiesBean, RequestPropertiesBean.class);
        // The bean is serialized with Gson and sent through the panel device. listener gets only
        // the success flag, ignores the callback's second value, and must be non-null.
        panelDevice.setProperties(params, new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {
                listener.onResponse(b);
            }
        });
    }

    public static void setRemoteProperties(Context context, String iotid, String MaxTemp, String LimitedCurrent, String LimitedCapacity, String ProtectEnable, final Response.Listener<Boolean> listener) {
        // A fresh PanelDevice is created, and the four limits are set as strings on the request
        // bean.
        final PanelDevice panelDevice = new PanelDevice(iotid);
        final RemoteRequestPropertiesBean requestPropertiesBean = new RemoteRequestPropertiesBean();
        requestPropertiesBean.setIotId(iotid);

        requestPropertiesBean.setMaxTemp(MaxTemp);
        requestPropertiesBean.setLimitedCurrent(LimitedCurrent);
        requestPropertiesBean.setLimitedCapacity(LimitedCapacity);
        requestPropertiesBean.setProtectEnable(ProtectEnable);

        Log.e("WebAPI", "-----" + requestPropertiesBean.toString());
        // The payload is the bean's toString output rather than a Gson serialization like
        // setProperties uses.
        panelDevice.setProperties(requestPropertiesBean.toString(), new IPanelCallback() {

            @Override
            public void onComplete(boolean bSuc, Object o) {
                Log.e("setProperties", "setProps(), request complete," + bSuc);
                // listener learns the result before the reply is inspected. The JSON parse below
                // only feeds logs, and its failure does not change what listener received.
                listener.onResponse(bSuc);
                Log.e("setProperties", "setProps(), request complete," + o.toString());
                try {
                    JSONObject data = new JSONObject((String) o);
                    Log.e("setProperties", "setProps(), request complete," + data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("setProperties", "3," + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Queries subdevices by iotId, productKey and deviceName, first page of 30, with lang set to
     * zh-CN. Both listeners are wrapped, called without checks, and must be non-null.
     */
    public static void getSubDevice(String iotId, String productKey, String deviceName, final Response.Listener<Object> listener, final Response.ErrorListener errorl) {
        final Map<String, Object> maps = new HashMap<>();
        maps.put("iotId", iotId);
        maps.put("productKey", productKey);
        maps.put("deviceName", deviceName);
        maps.put("pageNo", 1);
        maps.put("pageSize", 30);
        maps.put("lang", "zh-CN");

        final String requestPath = "/living/device/subdevice/query";
        final String version = "1.0.0";
        final Response.Listener<Object> sucListener = new Response.Listener<Object>() {

            @Override
            public void onResponse(Object response) {
                listener.onResponse(response);
            }
        };
        final Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                errorl.onErrorResponse(error);
            }
        };
        ServerConnect.makeRequest(requestPath, version, maps, sucListener, errorListener);
    }

    /**
     * Fetches device info for iotId and logs the raw reply before forwarding it. Both listeners
     * must be non-null, and the error path also logs the error's localized message.
     */
    public static void get(String iotId, final Response.Listener<Object> listener, final Response.ErrorListener eListener) {
        final Map<String, Object> maps = new HashMap<>();
        maps.put("iotId", iotId);

        final String requestPath = "/thing/info/get";
        final String version = "1.0.2";
        final Response.Listener<Object> sucListener = new Response.Listener<Object>() {

            @Override
            public void onResponse(Object response) {
                Log.e("+", response.toString());
                listener.onResponse(response);
            }
        };
        final Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error=", error.getLocalizedMessage());
                eListener.onErrorResponse(error);
            }
        };

        ServerConnect.makeRequest(requestPath, version, maps, sucListener, errorListener);
    }


    /**
     * Invokes the "Reboot" service with an empty args map and forwards the reply after a log line.
     * Neither listener is null-checked.
     */
    public static void Reboot(String iotId, final Response.Listener<Object> listener, final Response.ErrorListener eListener) {
        final Map<String, Object> maps = new HashMap<>();
        maps.put("iotId", iotId);
        maps.put("identifier", "Reboot");
        maps.put("args", new HashMap<>());

        final String requestPath = "/thing/service/invoke";
        final String version = "1.0.2";
        Response.Listener<Object> sucListener = new Response.Listener<Object>() {

            @Override
            public void onResponse(Object response) {
                Log.e("WebAPI", "========RebootDevice+++Success======");
                listener.onResponse(response);
            }
        };
        final Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                eListener.onErrorResponse(error);
            }
        };

        ServerConnect.makeRequest(requestPath, version, maps, sucListener, errorListener);

    }

    /**
     * Sends input to the debug ping endpoint and forwards whatever comes back. Both listeners must
     * be set.
     */
    public static void ping(String input, final Response.Listener<Object> listener, final Response.ErrorListener eListener) {
        final Map<String, Object> maps = new HashMap<>();
        maps.put("input", input);
        final String requestPath = "/kit/debug/ping";
        final String version = "1.0.0";
        Response.Listener<Object> sucListener = new Response.Listener<Object>() {

            @Override
            public void onResponse(Object response) {
                Log.e("WebAPI", "========input test success! ======");
                listener.onResponse(response);
            }
        };
        final Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                eListener.onErrorResponse(error);
            }
        };

        ServerConnect.makeRequest(requestPath, version, maps, sucListener, errorListener);

    }

    /**
     * Reads the first batch of up to 100 push messages of type MESSAGE for the given iotIds,
     * without time bounds. nextToken 0 starts from the beginning.
     */
    public static void getUserMessageAllDevice(List<String> iotIds, final Response.Listener<Object> listener, final Response.ErrorListener errorListener) {
        Map<String, Object> maps = new HashMap<>();
        maps.put("nextToken", 0);
        maps.put("maxResults", 100);
        maps.put("type", "MESSAGE");
        maps.put("iotIds", iotIds);
        final String requestPath = "/message/center/query/push/message";
        final String version = "1.0.0";
        final Response.Listener<Object> sucListener = new Response.Listener<Object>() {

            @Override
            public void onResponse(Object response) {
                listener.onResponse(response);
            }
        };
        final Response.ErrorListener eListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                errorListener.onErrorResponse(error);
            }
        };
        ServerConnect.makeRequest(requestPath, version, maps, sucListener, eListener);
    }

    /**
     * With a calendar, the window runs from 00:00:00 of that day up to the calendar time. Without
     * a calendar, no time bounds are sent.
     */
    public static void getUserMessageByTime(List<String> iotIds, Calendar calendar, final Response.Listener<Object> listener, final Response.ErrorListener errorListener) {
        // Only the keys set here are sent; when calendar is null the time keys are simply absent
        // from the map.
        Map<String, Object> maps = new HashMap<>();
        if (calendar != null) {
            Date now = calendar.getTime();
            Date start = new Date(now.getTime());
            start.setHours(0);
            start.setMinutes(0);
            start.setSeconds(0);
            // Drops the leftover milliseconds after the hour, minute and second were zeroed in
            // local time. For example, a now of 14:35:27.842 gives a start of 00:00:00.000 on that
            // day.
            start.setTime(start.getTime() - start.getTime() % 1000);
            maps.put("startCreateTime", start.getTime());
            maps.put("endCreateTime", now.getTime());
        }
        maps.put("nextToken", 0);
        maps.put("maxResults", 100);
        maps.put("type", "MESSAGE");
        // When iotIds is null the cached device iotIds are used instead. If that cache is empty,
        // errorListener is called at once with null and no request is sent.
        if (iotIds == null) {
            if (Cache.getDeviceIotIdes().size() < 1) {
                errorListener.onErrorResponse(null);
                return;
            }
            maps.put("iotIds", Cache.getDeviceIotIdes());
        } else {
            maps.put("iotIds", iotIds);
        }

        final String requestPath = "/message/center/query/push/message";
        final String version = "1.0.0";
        final Response.Listener<Object> sucListener = new Response.Listener<Object>() {

            @Override
            public void onResponse(Object response) {
                listener.onResponse(response);
            }
        };
        final Response.ErrorListener eListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                errorListener.onErrorResponse(error);
            }
        };

        ServerConnect.makeRequest(requestPath, version, maps, sucListener, eListener);
    }

    //获取用户绑定设备列表信息
    public static void getListBindingByAccount(final Response.Listener<Object> listener, final Response.ErrorListener errorListener) {
        // Uses the same endpoint and version as ListBindingByAccount but without nodeType, so the
        // first 100 bindings of any node type come back.
        final Map<String, Object> maps = new HashMap<>();
        maps.put("pageNo", 1);
        maps.put("pageSize", 100);
        final String requestPath = "/uc/listBindingByAccount";
        final String version = "1.0.8";
        Response.Listener<Object> sucListener = new Response.Listener<Object>() {

            @Override
            public void onResponse(Object response) {
                Log.e("WebAPI", "========getDeviceNickName+++Success======");
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        };
        ServerConnect.makeRequest(requestPath, version, maps, sucListener, errorListener);
    }

    //查询设备告警/故障信息推送（通知服务开关）
    public static void getNoticeList(String iotId, final Response.Listener<Object> listener, final Response.ErrorListener errorListener) {
        // Lists the notice settings of one device and forwards the reply untouched. A null
        // listener is tolerated.
        final Map<String, Object> maps = new HashMap<>();
        maps.put("iotId", iotId);
        final String requestPath = "/message/center/device/notice/list";
        final String version = "1.0.5";
        Response.Listener<Object> sucListener = new Response.Listener<Object>() {

            @Override
            public void onResponse(Object response) {
                Log.e("WebAPI", "========getNoticeList_Success======");
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        };
        ServerConnect.makeRequest(requestPath, version, maps, sucListener, errorListener);
    }

    //设备告警/故障信息推送通知服务开关设置
    public static void setNotice(String iotId, String eventId, boolean NoticeEnabled, final Response.Listener<Object> listener, final Response.ErrorListener errorListener) {
        // Switches push notices for one eventId of the device. NoticeEnabled is sent as a boolean
        // under the key noticeEnabled.
        final Map<String, Object> maps = new HashMap<>();
        maps.put("iotId", iotId);
        maps.put("eventId", eventId);
        maps.put("noticeEnabled", NoticeEnabled);
        final String requestPath = "/message/center/device/notice/set";
        final String version = "1.0.5";
        Response.Listener<Object> sucListener = new Response.Listener<Object>() {

            @Override
            public void onResponse(Object response) {
                Log.e("WebAPI", "========setNotice_Success======");
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        };
        ServerConnect.makeRequest(requestPath, version, maps, sucListener, errorListener);
    }


}
