package com.brimerex.utils;

/**
 * The Chinese calendar date and solar term of a moment.
 */
public class Lunar {
    // TODO issue 3
    public Lunar(long millis) {
    }

    public String getLunarMonthString() {
        return "";
    }

    public String getLunarDayString() {
        return "";
    }

    public String getTermString() {
        return "";
    }
}
