/*
 * Static helpers with no shared state except the last click time that isFastClick keeps.
 */
package com.aliyun.iot.ilop.demo.utils;

import com.tengen.master.R;

/**
 * Text helpers for voice commands and dates, the fast-click guard and the breaker type icon.
 */
public class TengenUtils {
    private static final String CHINESE_DIGITS = "零一二三四五六七八九";
    private static long lastClickTime;

    /** The digits of text in order, e.g. "线路12" gives "12"; "" when there are none. */
    public static String extractNumber(String text) {
        // Digits from separate groups are joined, so "线路1和2" gives "12".
        return text.replaceAll("[^0-9]", "");
    }

    /** Whether text is a whole number written in digits. */
    public static boolean isNumber(String text) {
        // The whole string must be digits; an empty string gives false.
        return text.matches("[0-9]+");
    }

    /** A Chinese digit ("一" to "九", or "两") as a number; -1 for anything else. */
    public static int ChineseToNumber(String text) {
        if (text.equals("两")) {
            return 2;
        }
        // The position in CHINESE_DIGITS is the value, so "零" gives 0 and "七" gives 7; text of two
        // or more characters, such as "十一", gives -1.
        return text.length() == 1 ? CHINESE_DIGITS.indexOf(text) : -1;
    }

    /** True when called again within a second of the last call. */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        // The time is shared by every caller and updated even on a fast click, so taps 0.9 s apart
        // keep returning true; the first call compares with 0 and returns false.
        boolean fast = now - lastClickTime < 1000;
        lastClickTime = now;
        return fast;
    }

    /**
     * The icon of a breaker type (MicroBreakType): types 0 and 1 have one pole, 2 and 3 two, 4 and
     * 5 three, 6 and 7 four; the odd ones add leakage protection.
     */
    public static int getDeviceType(int microBreakType) {
        // Integer division pairs the types: 5 / 2 = 2 selects micro_break_type_3, while 0, 1 and
        // any value outside 0 to 7, such as 8 or -1, fall to micro_break_type_1.
        switch (microBreakType / 2) {
            case 1:
                return R.drawable.micro_break_type_2;
            case 2:
                return R.drawable.micro_break_type_3;
            case 3:
                return R.drawable.micro_break_type_4;
            default:
                return R.drawable.micro_break_type_1;
        }
    }
}
