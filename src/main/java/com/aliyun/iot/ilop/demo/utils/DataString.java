/*
 * Static helpers that turn a list into text from each element's toString, with or without commas.
 */
package com.aliyun.iot.ilop.demo.utils;

import java.util.List;

/**
 * Joins list items for cron fields and stored weekday strings.
 */
public class DataString {

    /** [1, 3, 7] gives "1,3,7". */
    public static String ListToString(List<?> list) {
        StringBuilder builder = new StringBuilder();
        // A comma goes before every element except the first, so an empty list gives "" and a
        // single element gets no comma.
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(list.get(i));
        }
        return builder.toString();
    }

    /** [1, 3, 7] gives "137". */
    public static String ListToStringWithoutDivision(List<?> list) {
        StringBuilder builder = new StringBuilder();
        for (Object item : list) {
            // With no separator, [1, 12] and [11, 2] both give "112".
            builder.append(item);
        }
        return builder.toString();
    }
}
