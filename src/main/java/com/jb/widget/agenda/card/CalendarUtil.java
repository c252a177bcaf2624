/*
 * Computes local-midnight boundaries and calendar-day offsets with java.util.Calendar in the
 * default time zone. Each method builds its own Calendar, so nothing is shared between calls.
 */
package com.jb.widget.agenda.card;

import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarUtil {

    /**
     * Returns local midnight dayOffset days from today, with Calendar.add carrying over month and
     * year ends; for example, 0 gives today 00:00 and 7 gives 00:00 on the same weekday next week.
     */
    public static long getMillisForDayOffset(int dayOffset) {
        Calendar start = getTodayStart();
        start.add(Calendar.DAY_OF_YEAR, dayOffset);
        return start.getTimeInMillis();
    }

    /**
     * Subtracts the default zone's offset at UTC midnight of today's date, not at the given time;
     * in a UTC+2 zone that removes 7,200,000 ms.
     */
    public static long toUtcDayMillis(long time) {
        TimeZone t = TimeZone.getDefault();
        return time - t.getOffset(getTodayUtcMillis());
    }

    public static Calendar getTodayStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        return calendar;
    }

    public static long getTodayStartMillis() {
        return getTodayStart().getTimeInMillis();
    }

    /**
     * Returns local midnight of the day containing time; for example, 14:30 on a date maps to
     * 00:00 of that date.
     */
    public static long getStartOfDayMillis(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Reads today's date in the default zone, then sets it on a UTC calendar with the time zeroed,
     * giving UTC midnight of the local date.
     */
    public static long getTodayUtcMillis() {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getDaysFromToday(long time) {
        // Both ends are local midnights, so the result counts calendar days; it is rounded because
        // a day may last 23 or 25 hours when the clocks change. It is negative for past times and
        // 0 for any time today.
        return Math.round((getStartOfDayMillis(time) - getTodayStartMillis()) / (double) DateUtils.DAY_IN_MILLIS);
    }
}
