/*
 * Builds three wheels through WheelPicker and links them with one Runnable. That Runnable runs
 * whenever the year or month wheel settles on a new item, rebuilds the day list for that month and
 * keeps the chosen day where it still exists. The year wheel holds only the current year until
 * setRange widens it, and startYear maps a year to its wheel index.
 */
package com.aliyun.iot.ilop.demo.utils.settingPopupTimeUtils;

import android.app.Activity;

import java.util.Calendar;

/**
 * Year, month and day wheels; the day wheel follows the length of the chosen month. Reports the
 * year and the zero-padded month and day.
 */
public class DatePicker extends WheelPicker {
    private final WheelView year;
    private final WheelView month;
    private final WheelView day;
    /**
     * The year at wheel index 0; setSelectedItem subtracts it to find a year's index.
     */
    private int startYear;
    private OnYearMonthDayPickListener listener;

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    public DatePicker(Activity activity) {
        super(activity);
        Calendar now = Calendar.getInstance();
        startYear = now.get(Calendar.YEAR);
        year = addWheel(numbers(startYear, startYear));
        month = addWheel(numbers(1, 12));
        day = addWheel(numbers(1, 31));
        Runnable fitDays = new Runnable() {
            @Override
            public void run() {
                Calendar c = Calendar.getInstance();
                c.clear();
                // Calendar months count from 0, hence the -1; clear() drops the current time, so
                // only the date set here counts.
                c.set(Integer.parseInt(year.getSeletedItem()), Integer.parseInt(month.getSeletedItem()) - 1, 1);
                int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                String chosen = day.getSeletedItem();
                day.setItems(numbers(1, days));
                // A day beyond the new month moves to the month's last day: with 31 chosen,
                // February 2023 gives 28 days and index 27, that is "28".
                day.setSeletion(Math.min(Integer.parseInt(chosen), days) - 1);
            }
        };
        year.onSelectionChanged = fitDays;
        month.onSelectionChanged = fitDays;
    }

    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        year.setItems(numbers(startYear, endYear));
    }

    /** month counts from 1 */
    public void setSelectedItem(int year, int month, int day) {
        this.year.setSeletion(year - startYear);
        this.month.setSeletion(month - 1);
        // setSeletion does not fire onSelectionChanged, so the day list is rebuilt by hand before
        // the day is set; otherwise 29 February could be clamped against a shorter list left from
        // an earlier month.
        this.year.onSelectionChanged.run();
        this.day.setSeletion(day - 1);
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.listener = listener;
    }

    @Override
    void onConfirm() {
        if (listener != null) {
            listener.onDatePicked(year.getSeletedItem(), month.getSeletedItem(), day.getSeletedItem());
        }
    }
}
