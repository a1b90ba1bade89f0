package com.brimerex.utils;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The Chinese calendar date and solar term of a moment. The calendar arithmetic is the platform's
 * ChineseCalendar; the term is the one whose sun longitude (a multiple of 15 degrees) is reached
 * on that date, Beijing time.
 */
public class Lunar {
    private static final String[] sMonths = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] sNums = {"", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    /**
     * By sun longitude / 15, from 0 degrees (the spring equinox).
     */
    private static final String[] sTerms = {"春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑",
            "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至", "小寒", "大寒",
            "立春", "雨水", "惊蛰"};

    private int mMonth;
    private boolean mLeap;
    private int mDay;
    private long mMillis;

    public Lunar(long millis) {
        mMillis = millis;
        ChineseCalendar cc = new ChineseCalendar();
        cc.setTimeInMillis(millis);
        mMonth = cc.get(ChineseCalendar.MONTH);
        mLeap = cc.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
        mDay = cc.get(ChineseCalendar.DAY_OF_MONTH);
    }

    /**
     * e.g. "正", "闰二", "腊".
     */
    public String getLunarMonthString() {
        return (mLeap ? "闰" : "") + sMonths[mMonth];
    }

    /**
     * e.g. "初一", "十五", "二十", "廿三", "三十".
     */
    public String getLunarDayString() {
        if (mDay <= 10) {
            return "初" + sNums[mDay];
        } else if (mDay < 20) {
            return "十" + sNums[mDay - 10];
        } else if (mDay == 20) {
            return "二十";
        } else if (mDay < 30) {
            return "廿" + sNums[mDay - 20];
        }
        return "三十";
    }

    /**
     * The solar term that falls on this date, or "".
     */
    public String getTermString() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mMillis);
        Calendar bj = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        bj.clear();
        bj.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        long start = bj.getTimeInMillis();
        int k0 = (int) Math.floor(sunLongitude(start) / 15);
        int k1 = (int) Math.floor(sunLongitude(start + 24 * 3600 * 1000L) / 15);
        return k0 == k1 ? "" : sTerms[k1 % 24];
    }

    /**
     * The sun's apparent longitude in degrees [0, 360) at the moment, to about 0.01 degree.
     */
    private static double sunLongitude(long millis) {
        double t = (millis / 86400000.0 + 2440587.5 - 2451545.0) / 36525;
        double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
        double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
        double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m)
                + (0.019993 - 0.000101 * t) * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
        double omega = Math.toRadians(125.04 - 1934.136 * t);
        double l = l0 + c - 0.00569 - 0.00478 * Math.sin(omega);
        l %= 360;
        return l < 0 ? l + 360 : l;
    }
}
