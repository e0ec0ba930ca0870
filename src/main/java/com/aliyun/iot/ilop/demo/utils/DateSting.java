/*
 * Formats dates with a new SimpleDateFormat on each call, in the device's locale and time zone.
 */
package com.aliyun.iot.ilop.demo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date labels for the energy chart.
 */
public class DateSting {

    /** The day as "MM-dd". */
    public static String getDayString(Date date) {
        return new SimpleDateFormat("MM-dd", Locale.getDefault()).format(date);
    }
}
