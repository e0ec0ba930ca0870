/*
 * Mirrors one device's reported properties, each field a ChildBean of a timestamp plus a typed
 * value, and reads and writes them as JSON through the inherited gson. The Parcelable side carries
 * only deviceIotId, so the readings do not survive a parcel round trip. get(iotId) looks up the
 * matching message in Cache.getDeviceMessages(), which is how other code, such as the voice
 * controller, reaches a device's CircuitBreakerAddress.
 */
package com.aliyun.iot.ilop.demo.tgData;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 每个property都是一个JSON
 * {"time"=1541453894748,"value"="0"}
 */
public class DeviceMessage extends DBData implements Parcelable {

    /**
     * Each field name must match the property key in the JSON that Gson reads; a key missing from
     * the payload leaves its field null, so readers must null-check before touching .value.
     */
    public ChildBean<ValueCommon> CountDownList = null;
    public ChildBean<String> description = null;
    public ChildBean<ArrayList> LocalTimer = null;
    public ChildBean<ValueCommon> CountDown = null;
    public ChildBean<Integer> BreakId = null;
    public ChildBean<Integer> CircuitBreakerAddress = null;

    /**
     * index holds 0 or 1, but Gson writes and reads the constant name (BK220V), not this index.
     */
    public enum EnumCircuitBreakerType {
        BK220V(0), BK380V(1);
        public int index;

        EnumCircuitBreakerType(int index) {
            this.index = index;
        }
    }

    public ChildBean<EnumCircuitBreakerType> CircuitBreakerType = null;//BK220V ,BK380V

    public ChildBean<String> productfactory = null;

    public ChildBean<Integer> productdate = null;

    public ChildBean<Integer> iHighU = null;

    public ChildBean<Integer> iLowU = null;

    public ChildBean<Integer> iHighLeakI = null;

    public ChildBean<Integer> MaxDemandI = null;

    public ChildBean<Float> fKWHsum = null;

    public ChildBean<Float> fRatioUa = null;

    public ChildBean<Float> fRatioUb = null;

    public ChildBean<Float> fRatioUc = null;

    public ChildBean<Float> fRatioIa = null;

    public ChildBean<Float> fRatioIb = null;

    public ChildBean<Float> fRatioIc = null;

    public ChildBean<Float> fRatioIn = null;

    public ChildBean<Float> fRatioLeakI = null;

    public ChildBean<Float> fRatioTemprature = null;

    public ChildBean<Integer> iMaxTemprature = null;

    public ChildBean<Integer> CircuitBreakerReclosingState = null;

    public ChildBean<Integer> MicroBreakType = null;

    public ChildBean<Float> fLeakCurrent = null;

    public ChildBean<Float> fIa = null;

    public ChildBean<Float> fTempPha = null;

    public ChildBean<Integer> iOrgUa = null;

    public ChildBean<Float> fDemandIa = null;

    public ChildBean<Float> fKwhPha = null;

    public ChildBean<Float> fPhaP = null;

    public ChildBean<Float> fIb = null;

    public ChildBean<Float> fTempPhb = null;

    public ChildBean<Integer> iOrgUb = null;

    public ChildBean<Float> fDemandIb = null;

    public ChildBean<Float> fPhbP = null;

    public ChildBean<Float> fKwhPhb = null;

    public ChildBean<Float> fIc = null;

    public ChildBean<Float> fTempPhc = null;

    public ChildBean<Integer> iOrgUc = null;

    public ChildBean<Float> fDemandIc = null;

    public ChildBean<Float> fPhcP = null;

    public ChildBean<Float> fKwhPhc = null;

    public ChildBean<Float> fIn = null;

    public ChildBean<Float> fTempPhn = null;

    public ChildBean<Float> fKwhAll = null;

    public ChildBean<Float> fPsum = null;

    public ChildBean<Integer> iRatedI = null;

    public ChildBean<Integer> iCurrentLimit = null;

    public ChildBean<Integer> iPowerLimit = null;

    public ChildBean<Float> fMaxTemprature = null;

    public ChildBean<Integer> iProtectState = null;

    /**
     * Has no initializer, but as a reference field it still starts null like the others.
     */
    public ChildBean<Integer> latestOffFlag ;


    /**
     * This is the key that get() matches on and the only field written to a Parcel.
     */
    public String deviceIotId = null;


    @Override
    public String toJson() {
        return gson.toJson(this);
    }

    public static DeviceMessage fromJson(String json) {
        return gson.fromJson(json, DeviceMessage.class);
    }

    public void setDeviceIotId(String iotId) {
        this.deviceIotId = iotId;
    }

    public String getDeviceIotId() {
        return deviceIotId;
    }

    @Override
    public void validate() throws TgException {

    }

    /**
     * Restores deviceIotId only; every ChildBean field is null on the rebuilt object, so code that
     * needs readings should look the message up again with get().
     */
    protected DeviceMessage(Parcel in) {
        deviceIotId = in.readString();
    }

    public static final Creator<DeviceMessage> CREATOR = new Creator<DeviceMessage>() {
        @Override
        public DeviceMessage createFromParcel(Parcel in) {
            return new DeviceMessage(in);
        }

        @Override
        public DeviceMessage[] newArray(int size) {
            return new DeviceMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Must write fields in the same order the Parcel constructor reads them; today that is one
        // string.
        parcel.writeString(deviceIotId);
    }

    /**
     * A linear scan that returns the first cached message whose id equals iotId. Entries with a
     * null id are skipped, and a null iotId never matches, so both cases return null.
     */
    public static DeviceMessage get(String iotId) {
        for (DeviceMessage deviceMessage : Cache.getDeviceMessages()) {
            if (deviceMessage.deviceIotId != null && deviceMessage.deviceIotId.equals(iotId)) {
                return deviceMessage;
            }
        }
        return null;
    }

    /**
     * time is the report time from the payload's time key, as in the class example 1541453894748;
     * value takes the type given by each field's declaration.
     */
    public class ChildBean<T> implements Serializable {

        public long time;
        public T value;
    }


    /**
     * Both fields default to the empty string rather than null and are package-private, so only
     * this package and Gson read them.
     */
    public class ValueCommon {

        String time = "";
        String value = "";
    }

    @Override
    public String toString() {
        // Prints only iRatedI; a payload without it prints null.
        return "DeviceMessage{" +
                "\"iRatedI\":" + (iRatedI == null ? "null" : "{\"time\"=" + iRatedI.time + ",\"value\"=" + String.valueOf(iRatedI.value) + "}") +
                '}';
    }
}
