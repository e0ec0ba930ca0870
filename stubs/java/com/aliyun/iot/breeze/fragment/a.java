// Stand-in for the BLE SDK's PDU: one frame written to a device, a 4-byte header (control, command,
// frame, payload length) and its payload.
package com.aliyun.iot.breeze.fragment;

import java.util.Arrays;

public class a {
    public final byte[] header;
    public final byte[] payload;

    private a(byte[] header, byte[] payload) {
        this.header = header;
        this.payload = payload;
    }

    /** parses a written value; a short value gives a short header and no payload */
    public static a a(byte[] value) {
        byte[] bytes = value == null ? new byte[0] : value;
        int headerLength = Math.min(4, bytes.length);
        int payloadLength = headerLength == 4 ? Math.min(bytes[3] & 0xff, bytes.length - 4) : 0;
        return new a(Arrays.copyOf(bytes, headerLength),
                Arrays.copyOfRange(bytes, headerLength, headerLength + payloadLength));
    }

    @Override
    public String toString() {
        return "PDU{header=" + header.length + " bytes, payload=" + payload.length + " bytes}";
    }
}
