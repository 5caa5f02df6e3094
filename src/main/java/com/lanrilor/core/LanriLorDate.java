/*
 * Captures one moment as UTC calendar fields, stored as shorts at construction, and prints them in
 * two fixed layouts. formatDateTime gives month/day/year and time to the second. toString gives a
 * dash-and-colon form that adds milliseconds.
 */
package com.lanrilor.core;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Wrapper for date.
 */
public final class LanriLorDate implements Serializable {
    private short year;
    private short month;
    private short day;
    private short hour;
    private short minute;
    private short second;
    private short millisecond;

    /**
     * Construct LanriLorDate from current date.
     */
    public LanriLorDate() {
        this(new Date());
    }

    /**
     * Construct LanriLorDate from given date, in UTC.
     *
     * @param date The date.
     */
    public LanriLorDate(Date date) {
        // Reading in UTC makes the fields independent of the device time zone, so equal Date
        // values always give equal text.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        now.setTime(date);
        year = (short) now.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so both formatters add one; stored month 0 prints as
        // 01.
        month = (short) now.get(Calendar.MONTH);
        day = (short) now.get(Calendar.DAY_OF_MONTH);
        hour = (short) now.get(Calendar.HOUR_OF_DAY);
        minute = (short) now.get(Calendar.MINUTE);
        second = (short) now.get(Calendar.SECOND);
        millisecond = (short) now.get(Calendar.MILLISECOND);
    }

    public String formatDateTime() {
        // Example: month 2, day 5, year 7, hour 9, minute 3, second 4 gives 03/05/7 09:03:04,
        // since year has no padding.
        return String.format(Locale.ENGLISH, "%02d/%02d/%d %02d:%02d:%02d", month + 1, day, year, hour, minute, second);
    }

    @Override
    public String toString() {
        // Milliseconds pad to three digits, so 5 prints as 005; no locale is passed here, so the
        // default locale formats the digits.
        return String.format("%d-%02d-%02d:%02d:%02d:%02d:%03d", year, month + 1,
                day, hour, minute, second, millisecond);
    }
}
