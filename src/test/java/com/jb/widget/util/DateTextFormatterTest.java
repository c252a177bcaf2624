/*
 * Checks DateTextFormatter.formatDay against expected texts built here with the JDK's own
 * formatters, so the test follows whatever default locale and time zone the JVM has.
 */
package com.jb.widget.util;

import android.support.v7.preference.PreferenceManager;

import com.jb.widget.agenda.CalendarTestBase;

import org.junit.Test;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/** DateTextFormatter's day texts. */
public class DateTextFormatterTest extends CalendarTestBase {

    private static String weekday(long time) {
        // %tA gives the full weekday name in the default locale.
        return String.format("%tA", time);
    }

    private static String date(long time) {
        // The short date that formatDay puts after the weekday and a comma.
        return DateFormat.getDateInstance(DateFormat.SHORT).format(time);
    }

    /** Today and tomorrow by name, the weekday alone up to 6 days, with its date from 7 days or always. */
    @Test
    public void dayTexts() {
        assertEquals("Today", DateTextFormatter.formatDay(now, context));
        assertEquals("Tomorrow", DateTextFormatter.formatDay(now + DAY, context));
        assertEquals(weekday(now + 6 * DAY), DateTextFormatter.formatDay(now + 6 * DAY, context));
        assertEquals(weekday(now + 7 * DAY) + ", " + date(now + 7 * DAY),
                DateTextFormatter.formatDay(now + 7 * DAY, context));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("calendar_always_show_date", true).commit();
        assertEquals(weekday(now + 3 * DAY) + ", " + date(now + 3 * DAY),
                DateTextFormatter.formatDay(now + 3 * DAY, context));
    }

    /** A week ahead still counts 7 days, and shows its date, when the clocks spring forward in between. */
    @Test
    public void weekAheadOverSpringForward() {
        TimeZone zone = TimeZone.getDefault();
        Calendar change = Calendar.getInstance();
        change.add(Calendar.DAY_OF_MONTH, 3);
        // A zone with the default's offset and name whose clocks go forward an hour at 02:00 three
        // days from now and back on the first of the month six months later; the expected texts
        // are built after this, so they use the new zone.
        TimeZone.setDefault(new SimpleTimeZone(zone.getRawOffset(), zone.getID(), change.get(Calendar.MONTH),
                change.get(Calendar.DAY_OF_MONTH), 0, (int) (2 * HOUR), (change.get(Calendar.MONTH) + 6) % 12, 1, 0, (int) (2 * HOUR)));
        assertEquals(weekday(now + 7 * DAY) + ", " + date(now + 7 * DAY),
                DateTextFormatter.formatDay(now + 7 * DAY, context));
    }
}
