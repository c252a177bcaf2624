package com.jb.widget.agenda.calendar;

import android.Manifest;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import com.jb.widget.agenda.CalendarTestBase;

import org.junit.Before;
import org.junit.Test;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The windows, calendar selection and row cap of Event.loadEvents and its callers. */
public class EventTest extends CalendarTestBase {
    private long cal;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        cal = calendar("me@example.com", "Home");
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static String titles(List<Event> events) {
        StringBuilder text = new StringBuilder();
        for (Event event : events) {
            text.append(event.title).append(' ');
        }
        return text.toString().trim();
    }

    /** TODAY starts at local midnight, so it keeps events already over; UPCOMING starts at now. */
    @Test
    public void todayFromMidnightUpcomingFromNow() {
        event(cal, "yesterday", todayStart - 2 * HOUR, todayStart - HOUR);
        event(cal, "early", todayStart + HOUR / 2, todayStart + HOUR);
        event(cal, "running", now - HOUR, now + HOUR);
        event(cal, "tomorrow", todayStart + DAY + HOUR, todayStart + DAY + 2 * HOUR);
        assertEquals("early running", titles(Event.loadToday(context)));
        assertEquals("running", titles(Event.loadUpcoming(1, 10, context)));
    }

    /** All-day events are taken by UTC day and left out when whole-day events are switched off. */
    @Test
    public void allDayEventsByUtcDay() {
        allDayEvent(cal, "allYesterday", -1, 1);
        allDayEvent(cal, "allToday", 0, 1);
        allDayEvent(cal, "allTomorrow", 1, 1);
        event(cal, "timed", now + HOUR, now + 2 * HOUR);
        assertEquals("allToday timed", titles(Event.loadToday(context)));
        prefs.edit().putBoolean("calendar_show_whole_day_events", false).commit();
        assertEquals("timed", titles(Event.loadToday(context)));
    }

    /** Events of calendars outside calendar_selection are left out; with none stored, all count. */
    @Test
    public void unselectedCalendarsLeftOut() {
        long work = calendar("work@example.com", "Work");
        event(cal, "home", now + HOUR, now + 2 * HOUR);
        event(work, "work", now + 2 * HOUR, now + 3 * HOUR);
        assertEquals("home work", titles(Event.loadToday(context)));
        prefs.edit().putStringSet("calendar_selection", Collections.singleton("" + work)).commit();
        assertEquals("work", titles(Event.loadToday(context)));
    }

    /** The cap counts rows read, all-day ones first even if begun later, unselected ones too; 0 means 10. */
    @Test
    public void rowCap() {
        long work = calendar("work@example.com", "Work");
        event(cal, "second", now - DAY - HOUR, now + HOUR);
        event(cal, "first", now - DAY - 2 * HOUR, now + HOUR);
        event(work, "work", now - DAY - 3 * HOUR, now + HOUR);
        allDayEvent(cal, "allDay", 0, 1);
        prefs.edit().putStringSet("calendar_selection", Collections.singleton("" + cal)).commit();
        assertEquals("allDay first", titles(Event.loadUpcoming(1, 3, context)));
        for (int i = 0; i < 8; i++) {
            event(cal, "more", now + 3 * HOUR, now + 4 * HOUR);
        }
        assertEquals(9, Event.loadToday(context).size());
    }

    /** loadEventsForDays(true) loads tomorrow; loadNext the next timed event; no permission, nothing. */
    @Test
    public void tomorrowNextAndNoPermission() {
        allDayEvent(cal, "allToday", 0, 1);
        allDayEvent(cal, "allTomorrow", 1, 1);
        event(cal, "ended", now - 2 * HOUR, now - HOUR);
        event(cal, "next", now + HOUR, now + 2 * HOUR);
        event(cal, "tomorrow", todayStart + DAY + 10 * HOUR, todayStart + DAY + 11 * HOUR);
        assertEquals("allTomorrow tomorrow", titles(Event.loadEventsForDays(true, context)));
        assertEquals("next", Event.loadNext(context).title);
        prefs.edit().putStringSet("calendar_selection", Collections.singleton("" + cal)).commit();
        shadowOf(context).denyPermissions(Manifest.permission.READ_CALENDAR);
        assertTrue(Event.loadToday(context).isEmpty());
        assertNull(Event.loadNext(context));
    }
}
