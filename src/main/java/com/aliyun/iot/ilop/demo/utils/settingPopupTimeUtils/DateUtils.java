/*
 * Turns a date string into a Date with a pattern, returning null instead of throwing when the text
 * does not match.
 */
package com.aliyun.iot.ilop.demo.utils.settingPopupTimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** Parses text in the given SimpleDateFormat pattern; null when it does not match. */
    public static Date parseDate(String text, String pattern) {
        try {
            // Parsing is lenient by default: "2024-13-01" with yyyy-MM-dd rolls over to January
            // 2025 rather than failing.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
