// Stand-in for the BLE SDK's Util: dumps a PDU as hex.
package com.aliyun.iot.breeze.util;

import com.aliyun.iot.breeze.fragment.a;

import java.util.Arrays;

public class Util {
    /** appends the PDU's header and payload in hex, each line indented by indent spaces */
    public static void dump(StringBuilder builder, int indent, a pdu) {
        char[] pad = new char[indent];
        Arrays.fill(pad, ' ');
        builder.append(pad).append("header:").append(hex(pdu.header)).append('\n');
        builder.append(pad).append("payload:").append(hex(pdu.payload));
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format(" %02x", b & 0xff));
        }
        return s.toString();
    }
}
