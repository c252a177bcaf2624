package com.jb.widget.agenda.adapter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import com.jb.widget.agenda.CalendarTestBase;
import com.jb.widget.agenda.TodayWidgetProvider;
import com.jb.widget.agenda.card.CalendarUtil;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The list ContinuousWidgetFactory builds and the alarm window of TodayWidgetFactory. */
public class WidgetFactoryTest extends CalendarTestBase {
    private long cal;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        cal = calendar("me@example.com", "Home");
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void setAlarm(long time) {
        context.getSystemService(AlarmManager.class).setAlarmClock(new AlarmManager.AlarmClockInfo(time, null),
                PendingIntent.getBroadcast(context, 0, new Intent("alarm"), PendingIntent.FLAG_IMMUTABLE));
    }

    /** The rows after a data change: H and the day offset for a heading, A alarm, E empty card, else the title. */
    private static String rows(ContinuousWidgetFactory factory) {
        factory.onDataSetChanged();
        StringBuilder text = new StringBuilder();
        for (ContinuousWidgetFactory.ViewItem item : factory.items) {
            text.append(item.type == 0 ? item.event.title : item.type == 1 ? "A" : item.type == 3 ? "E"
                    : "H" + CalendarUtil.getDaysFromToday(item.time)).append(' ');
        }
        return text.toString().trim();
    }

    /** Rows sorted by day, a heading before each new day, events begun before today under today. */
    @Test
    public void sortedUnderDayHeadings() {
        allDayEvent(cal, "trip", 2, 1);
        allDayEvent(cal, "holiday", -1, 3);
        event(cal, "late", now + HOUR, now + 2 * HOUR);
        event(cal, "tomorrow", todayStart + DAY + 9 * HOUR, todayStart + DAY + 10 * HOUR);
        assertEquals("H0 holiday late H1 tomorrow H2 trip", rows(new ContinuousWidgetFactory(context)));
    }

    /** The alarm row sits on its day; none when it is past or beyond the day range. */
    @Test
    public void alarmOnItsDayWithinRange() {
        ContinuousWidgetFactory factory = new ContinuousWidgetFactory(context);
        event(cal, "late", now + HOUR, now + 2 * HOUR);
        allDayEvent(cal, "trip", 2, 1);
        setAlarm(todayStart + DAY + 7 * HOUR);
        assertEquals("H0 late H1 A H2 trip", rows(factory));
        prefs.edit().putString("calendar_day_range", "1").commit();
        assertEquals("H0 late", rows(factory));
        prefs.edit().putString("calendar_day_range", "7").commit();
        setAlarm(now - HOUR);
        assertEquals("H0 late H2 trip", rows(factory));
    }

    /**
     * The Today widget shows an alarm today or within 24 h tomorrow, a later one tomorrow only
     * while it shows tomorrow, none further away or with the alarm time switched off.
     */
    @Test
    public void todayAlarmWindow() {
        TodayWidgetFactory factory = new TodayWidgetFactory(context);
        setAlarm(now + HOUR);
        assertEquals("A", rows(factory));
        setAlarm(todayStart + DAY + 8 * HOUR);
        assertEquals("A", rows(factory));
        setAlarm(now + DAY + HOUR);
        assertEquals("", rows(factory));
        TodayWidgetProvider.setShowTomorrow(context, true);
        assertEquals("A", rows(factory));
        setAlarm(todayStart + 2 * DAY + 8 * HOUR);
        assertEquals("", rows(factory));
        setAlarm(now + HOUR);
        prefs.edit().putBoolean("calendar_show_alarm_time", false).commit();
        assertEquals("", rows(factory));
    }
}
