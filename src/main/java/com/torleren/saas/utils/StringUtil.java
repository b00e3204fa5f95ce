package com.torleren.saas.utils;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    // "yyyy-MM-dd HH:mm:ss" and its leading parts, e.g. "2015-10-21" or "2015-10"
    private static final Pattern DATE_TIME = Pattern.compile("(\\d{4})-(\\d{1,2})(?:-(\\d{1,2})(?:[ T](\\d{1,2}:\\d{2}))?)?.*");

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * True when s contains sub.
     */
    public static boolean has(String s, String sub) {
        return s != null && sub != null && s.contains(sub);
    }

    /**
     * True for an 11-digit mainland mobile number, e.g. "13800001234".
     */
    public static boolean isPhoneNumber(String s) {
        return s != null && s.matches("1[3-9]\\d{9}");
    }

    /**
     * The month header of a time: "本月" for the current month, "M月" for another month of this
     * year, else "yyyy年M月". Two times of the same month always give the same label. The time is
     * "yyyy-MM-dd HH:mm:ss" (or its leading part) or Unix seconds; anything else is returned as is.
     */
    public static String judgmentMonth(String time) {
        Calendar c = parse(time);
        if (c == null) {
            return time == null ? "" : time;
        }
        Calendar now = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        if (year == now.get(Calendar.YEAR)) {
            return month == now.get(Calendar.MONTH) + 1 ? "本月" : month + "月";
        }
        return year + "年" + month + "月";
    }

    /**
     * The day of a time, for a row under its month header: "今天 HH:mm", "昨天 HH:mm", else
     * "MM-dd HH:mm" (without the clock when the time has none). Formats as in judgmentMonth.
     */
    public static String judgmentnow(String time) {
        Calendar c = parse(time);
        if (c == null) {
            return time == null ? "" : time;
        }
        boolean hasClock = c.isSet(Calendar.MINUTE);
        String clock = hasClock ? String.format(" %02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)) : "";
        Calendar day = Calendar.getInstance();
        if (sameDay(c, day)) {
            return "今天" + clock;
        }
        day.add(Calendar.DAY_OF_MONTH, -1);
        if (sameDay(c, day)) {
            return "昨天" + clock;
        }
        return String.format("%02d-%02d", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)) + clock;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Null when time is neither a date text nor Unix seconds. For a date text the minute field is
     * set only when the text has a clock.
     */
    private static Calendar parse(String time) {
        if (time == null) {
            return null;
        }
        time = time.trim();
        if (time.matches("\\d{9,10}")) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(Long.parseLong(time) * 1000);
            return c;
        }
        Matcher m = DATE_TIME.matcher(time);
        if (!m.matches()) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Calendar.YEAR, Integer.parseInt(m.group(1)));
        c.set(Calendar.MONTH, Integer.parseInt(m.group(2)) - 1);
        c.set(Calendar.DAY_OF_MONTH, m.group(3) == null ? 1 : Integer.parseInt(m.group(3)));
        if (m.group(4) != null) {
            String[] hm = m.group(4).split(":");
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
            c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        }
        return c;
    }
}
