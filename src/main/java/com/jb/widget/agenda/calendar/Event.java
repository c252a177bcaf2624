/*
 * Loads calendar event instances from the CalendarContract Instances table into Event objects and
 * supplies display helpers for each event. loadUpcoming, loadToday, loadEventsForDays and loadNext
 * each delegate to loadEvents with different day counts, limits and load types. loadEvents builds
 * a time-range URI and a selection that joins an all-day clause and a timed clause. It then reads
 * the cursor and keeps only rows from the calendars chosen in the settings. Widget rows read
 * getColor, getStartMillis, getEndMillis and getIconResId for each event.
 */
package com.jb.widget.agenda.calendar;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Instances;
import android.text.format.DateUtils;

import com.jb.widget.agenda.R;
import com.jb.widget.agenda.card.CalendarUtil;
import com.jb.widget.agenda.card.PermissionHelper;
import com.jb.widget.agenda.settings.CalendarVisibilityFragment;
import com.jb.widget.agenda.settings.CalendarsFragment;
import com.jb.widget.util.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Event {

    /**
     * eventId is the parent event's id, which all instances of a recurring event share; beginTime
     * and endTime are this instance's own times in milliseconds.
     */
    public long eventId;
    public String title;
    public String description;
    public String location;
    public long beginTime;
    public long endTime;
    public boolean allDay;
    public boolean hasAlarm;
    public boolean recurring;

    public int calendarColor;
    public String calendarName;
    public long calendarId;
    /**
     * Set when EVENT_COLOR_KEY is non-null; getColor then uses eventColor instead of
     * calendarColor.
     */
    public boolean hasEventColor;
    public int eventColor;

    /**
     * Picks the lower bound of the timed window in loadEvents: today's local midnight for TODAY,
     * the current time for UPCOMING.
     */
    public enum LoadType {
        TODAY,
        UPCOMING;
    }

    /**
     * Read by position in loadEvents; the index comments must match the getter calls there.
     */
    private static final String[] EVENT_PROJECTION = {
            Instances.EVENT_ID,      // 0
            Instances.TITLE,          // 1
            Instances.DESCRIPTION,          // 2
            Instances.EVENT_LOCATION,        // 3
            Instances.BEGIN,    // 4
            Instances.END,           // 5
            Instances.ALL_DAY,        // 6
            Instances.CALENDAR_ID,    // 7
            Instances.CALENDAR_DISPLAY_NAME, // 8
            Instances.CALENDAR_COLOR, // 9
            Instances.HAS_ALARM, // 10
            Instances.RRULE, // 11
            Instances.EVENT_COLOR, // 12
            Instances.EVENT_COLOR_KEY // 13
    };

    /**
     * An overlap test: the instance begins before endTime and either begins at or after startTime
     * or ends after it. For the range 100 to 200, an instance from 50 to 150 matches, 50 to 100
     * does not because its end is not after 100, and 200 to 300 does not.
     */
    private static String timeRangeSelection(long startTime, long endTime) {
        return "begin < "+ endTime + " and ("+
                "begin >= " + startTime + " or end > " + startTime + ")";
    }


    /**
     *
     * @param daysInFuture days to look into the future
     * @param maxNumEvents max number of events to load
     * @param context context
     */
    public static ArrayList<Event> loadUpcoming(int daysInFuture, int maxNumEvents, Context context) {
        // loadUpcoming, loadToday and loadEventsForDays take the all-day flag from the settings,
        // while loadNext passes false.
        return loadEvents(false, daysInFuture, maxNumEvents, context,
                LoadType.UPCOMING, CalendarsFragment.isWholeDayEventsShown(context));
    }

    public static ArrayList<Event> loadToday(Context context) {
        // One day with a limit of 0, so at most 10 rows are read.
        return loadEvents(false, 1, 0, context,
                LoadType.TODAY, CalendarsFragment.isWholeDayEventsShown(context));
    }

    public static ArrayList<Event> loadEventsForDays(boolean startTomorrow, Context context) {
        // Covers a single day, today or tomorrow, with the configured maximum.
        return loadEvents(startTomorrow, 1, CalendarsFragment.getMaxNumEvents(context), context, LoadType.UPCOMING,
                CalendarsFragment.isWholeDayEventsShown(context));
    }

    /**
     * load events for a given number of days
     *
     * @param startTomorrow load events for starting from tomorrow
     * @param daysInFuture days to look into the future
     * @param maxNumEvents max number of rows to read, 10 if not positive
     * @param context context
     * @param type TODAY includes events that already started today, UPCOMING only those not yet over
     * @param loadAllDayEvents should all-day/whole-day events be loaded
     */
    public static ArrayList<Event> loadEvents(boolean startTomorrow,
                                              int daysInFuture, int maxNumEvents, Context context,
                                              LoadType type, boolean loadAllDayEvents) {
        DebugLog.log("xxx reading events");
        if (!PermissionHelper.hasCalendarPermission(context)) {
            return new ArrayList<Event>();
        }

        boolean loadToday = type == LoadType.TODAY;
        long firstDay = CalendarUtil.getTodayStartMillis();
        // firstDay is local midnight, and lastDay is the local midnight daysInFuture days later.
        if(startTomorrow) firstDay += DateUtils.DAY_IN_MILLIS;
        // DAY_IN_MILLIS is a long, which keeps this in long arithmetic: 25 days in milliseconds
        // (2160000000) already exceed Integer.MAX_VALUE (2147483647).
        long lastDay = firstDay + daysInFuture * DateUtils.DAY_IN_MILLIS;

        long now = System.currentTimeMillis();
        // The provider stores all-day instances at UTC midnight, so their window is built from
        // today's UTC day rather than from local midnight.
        long firstAllDayDay = CalendarUtil.getTodayUtcMillis();
        if (startTomorrow) firstAllDayDay += DateUtils.DAY_IN_MILLIS;
        long lastAllDayDay = firstAllDayDay + daysInFuture * DateUtils.DAY_IN_MILLIS;

        // The Instances URI must carry a begin and an end; the provider expands recurring events
        // only within this local range, and the selection then narrows the rows further.
        Uri.Builder builder = Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, firstDay);
        ContentUris.appendId(builder, lastDay);
        Uri uri = builder.build();

        String selection;
        // With all-day events excluded this clause is empty and only ALL_DAY = 0 rows remain; the
        // VISIBLE = 1 condition applies to both kinds.
        String allDaySelection = loadAllDayEvents
                ? allDaySelection(firstAllDayDay, lastAllDayDay) + " or " : "";
        // For example, at 15:00 a 9:00 to 10:00 event passes with TODAY, because it ends after
        // midnight, but not with UPCOMING, because it neither begins nor ends after 15:00.
        String timeSelection = timeRangeSelection(loadToday ? firstDay : now, lastDay);
        selection = "(" + allDaySelection + "("
                + Instances.ALL_DAY + " = 0"
                + " and ("+ timeSelection + ")" // only when time is set
                + "))"
                + " and " + Instances.VISIBLE + " = 1";
        DebugLog.log("DB query: " + selection);

        // All-day instances sort first, then everything sorts by start time.
        String sortBy = Instances.ALL_DAY + " DESC, " + Instances.BEGIN + " ASC";
        Cursor cursor = context.getContentResolver()
                .query(uri, EVENT_PROJECTION, selection, null, sortBy);
        ArrayList<Event> result = new ArrayList<Event>();
        if (cursor == null) {
            return result;
        }

        Set<String> selectedCalendars = CalendarsFragment.getSelectedCalendars(context);
        // The limit counts every row read, including rows dropped below for unselected calendars,
        // so with a limit of 10 and 3 such rows among the first 10 the result holds 7.
        if (maxNumEvents <= 0) maxNumEvents = 10;
        int i = 0;
        while(cursor.moveToNext() && i < maxNumEvents) {
            Event event = new Event();
            event.eventId = cursor.getLong(0);
            event.title = cursor.getString(1);
            event.description = cursor.getString(2);
            event.location = cursor.getString(3);
            event.beginTime = cursor.getLong(4);
            event.endTime = cursor.getLong(5);
            event.allDay = (cursor.getInt(6) > 0);
            event.calendarId = cursor.getLong(7);
            event.calendarName = cursor.getString(8);
            event.calendarColor = cursor.getInt(9);
            event.eventColor = cursor.getInt(12);
            // Whether an event colour exists is taken from the colour key column, not from the
            // colour value.
            event.hasEventColor = cursor.getString(13) != null;
            event.hasAlarm = cursor.getInt(10) > 0;
            event.recurring = (cursor.getString(11) != null);

            // Selected calendars are stored as id strings, hence the string concatenation.
            if (selectedCalendars.contains("" + event.calendarId)) {
                result.add(event);
            }
            i++;
        }
        cursor.close();
        return result;
    }

    public static Event loadNext(Context context) {
        // Reads one day, a single row and no all-day events; if that one row belongs to an
        // unselected calendar the list is empty and null is returned.
        List<Event> events = Event.loadEvents(false, 1, 1,
                context, LoadType.UPCOMING, false);
        if (events == null || events.size() == 0) {
            return null;
        } else {
            return events.get(0);
        }
    }

    /**
     * select all day events in database query
     *
     * @param startTime start of the time range
     * @param endTime end of the time range
     */
    private static String allDaySelection(long startTime, long endTime) {
        // The same overlap test restricted to ALL_DAY = 1, wrapped in parentheses so it can be
        // joined with the timed clause by "or".
        return "(" + Instances.ALL_DAY + " = 1 "
                + "and (" + timeRangeSelection(startTime, endTime)
                + "))";
    }

    /**
     * Uses the event-specific colour when one is set, otherwise the calendar's colour.
     */
    public int getColor() {
        return hasEventColor ? this.eventColor : this.calendarColor;
    }

    /**
     * @return start of event in milliseconds,
     *     converted to start of day in local time if it is an all-day event
     */
    public long getStartMillis() {
        return CalendarUtil.getStartOfDayMillis(
                !allDay ? beginTime : CalendarUtil.toUtcDayMillis(beginTime));
    }
    /**
     * @return end of event in milliseconds,
     *     converted to start of day in local time if it is an all-day event
     */
    public long getEndMillis() {
        return CalendarUtil.getStartOfDayMillis(
                !allDay ? endTime : CalendarUtil.toUtcDayMillis(endTime));
    }

    /**
     * @return resource id of icon or -1 if no icon must be returned
     */
    public int getIconResId(Context context) {
        // A null title gives no icon at all, even for recurring events or matching calendar names.
        // After this, the lowercased title is checked against each keyword resource in order and
        // the first match wins, so a title containing both the birthday and coffee keywords gets
        // the cake.
        if (title == null) return -1;

        // custom icons start here
        if (title.toLowerCase().contains(
                context.getString(R.string.custom_icon_birthday))) {
            return R.drawable.ic_cake;
        } else if (title.toLowerCase().contains(
                context.getString(R.string.custom_icon_concert))) {
            return R.drawable.ic_music;
        } else if (title.toLowerCase().contains(
                context.getString(R.string.custom_icon_coffee))) {
            return R.drawable.ic_cafe;
        } else if (title.toLowerCase().contains(
                context.getString(R.string.custom_icon_cinema))) {
            return R.drawable.ic_cinema;
        } else if (title.toLowerCase().contains(
                context.getString(R.string.custom_icon_movie))) {
            return R.drawable.ic_cinema;
        } else if (title.toLowerCase().contains(
                context.getString(R.string.custom_icon_drinks))) {
            return R.drawable.ic_bar;
        } else if (title.toLowerCase().contains(
                context.getString(R.string.custom_icon_beer))) {
            return R.drawable.ic_bar;
        } else if (title.toLowerCase().contains(
                context.getString(R.string.custom_icon_uni_drinks))) {
            return R.drawable.ic_bar;
        } else if (title.toLowerCase().contains(
                context.getString(R.string.custom_icon_uni_cocktails))) {
            return R.drawable.ic_bar;
        } else if (title.toLowerCase().contains(
                context.getString(R.string.custom_icon_eating))) {
            return R.drawable.ic_pizza;
        } else if (title.toLowerCase().contains(
                context.getString(R.string.custom_icon_uni_pizza))) {
            return R.drawable.ic_pizza;
        } else if (title.toLowerCase().contains(
                context.getString(R.string.custom_icon_meeting))) {
            return R.drawable.ic_meeting;
        } else if (title.toLowerCase().contains(
                context.getString(R.string.custom_icon_uni_meeting))) {
            return R.drawable.ic_meeting;
        } else if (title.toLowerCase().contains(
                context.getString(R.string.custom_icon_lection))) {
            return R.drawable.ic_lection;
        } else if (title.toLowerCase().contains(
                context.getString(R.string.custom_icon_exam))) {
            return R.drawable.ic_pen;
        }

        // calendar icons start here
        else if ("Pr\u00fcfungen".equals(calendarName)) {
            return R.drawable.ic_pen;
        } else if ("TISS".equals(calendarName)) {
            return R.drawable.ic_lection;
        } else if ("Uni".equals(calendarName)) {
            return R.drawable.ic_lection;
        } else if (calendarName != null && calendarName.startsWith("Chorl-Kalender")) {
            return R.drawable.ic_music;
        } else {
            // Reached only when no keyword and no calendar name matches; the repeat icon also
            // needs the icon setting, otherwise -1 is returned.
            if (recurring && CalendarVisibilityFragment.isShowAlarmRecurringIcons(context)) {
                return R.drawable.ic_repeat;
            } else {
                return -1;
            }
        }
    }
}
