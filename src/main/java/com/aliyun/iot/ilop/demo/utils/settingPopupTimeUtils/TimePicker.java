/*
 * Two wheels built by WheelPicker, where an item's index equals its hour or minute value. The
 * selection is set by parsing the text and reported by reading the selected item's text.
 */
package com.aliyun.iot.ilop.demo.utils.settingPopupTimeUtils;

import android.app.Activity;

/**
 * Hour (00-23) and minute (00-59) wheels; reports both zero-padded. Callers pass mode 0.
 */
public class TimePicker extends WheelPicker {
    private final WheelView hour;
    private final WheelView minute;
    private OnTimePickListener listener;

    public interface OnTimePickListener {
        void onTimePicked(String hour, String minute);
    }

    public TimePicker(Activity activity, int mode) {
        super(activity);
        hour = addWheel(numbers(0, 23));
        minute = addWheel(numbers(0, 59));
    }

    /** Hour and minute as texts, with or without a leading zero: "8" or "08". */
    public void setSelectedItem(String hour, String minute) {
        // The index equals the value, so "8" and "08" both give index 8; text that is not a number
        // throws NumberFormatException, and the wheel clamps out-of-range values, so "25" selects
        // 23.
        this.hour.setSeletion(Integer.parseInt(hour.trim()));
        this.minute.setSeletion(Integer.parseInt(minute.trim()));
    }

    public void setOnTimePickListener(OnTimePickListener listener) {
        this.listener = listener;
    }

    @Override
    void onConfirm() {
        if (listener != null) {
            listener.onTimePicked(hour.getSeletedItem(), minute.getSeletedItem());
        }
    }
}
