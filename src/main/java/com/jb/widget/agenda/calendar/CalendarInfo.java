/*
 * Reads every calendar from the CalendarContract Calendars table into CalendarInfo objects. It
 * returns an empty list when calendar permission is missing or when the query yields no cursor.
 */
package com.jb.widget.agenda.calendar;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract.Calendars;

import com.jb.widget.agenda.R;
import com.jb.widget.agenda.card.PermissionHelper;
import com.jb.widget.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class CalendarInfo {

    public String displayName;
    public int color;
    public String timeZone;
    public long calendarId;
    public String accountName;


    /**
     * The column order fixes the indexes used by the getters in loadCalendars; reordering it means
     * changing those indexes.
     */
    private static final String[] CALENDAR_PROJECTION = {
            Calendars._ID,           // 0
            Calendars.NAME,          // 1
            Calendars.CALENDAR_COLOR, // 2
            Calendars.CALENDAR_TIME_ZONE, // 3
            Calendars.CALENDAR_DISPLAY_NAME, // 4
            Calendars.ACCOUNT_NAME // 5
    };

    public static List<CalendarInfo> loadCalendars(Context context) {
        if (!PermissionHelper.hasCalendarPermission(context)) {
            return new ArrayList<CalendarInfo>();
        }
        Cursor cursor = context.getContentResolver()
                .query(Calendars.CONTENT_URI, CALENDAR_PROJECTION, null, null, null);
        ArrayList<CalendarInfo> result = new ArrayList<>();
        if (cursor == null) {
            return result;
        }

        while (cursor.moveToNext()) {
            CalendarInfo calendar = new CalendarInfo();
            long id = cursor.getLong(0);
            String name = cursor.getString(1);
            String displayName = cursor.getString(4);
            // Name preference is the display name, then NAME, then a placeholder with the id, such
            // as "Unnamed (id 7)" when both are null.
            if (displayName != null) {
                name = displayName;
            } else if (name == null) {
                name = "Unnamed (id " + id + ")";
            }
            calendar.displayName = name;
            calendar.color = cursor.getInt(2);
            calendar.timeZone = cursor.getString(3);
            calendar.calendarId = id;
            calendar.accountName = cursor.getString(5);
            // A null or empty account name is replaced by the localized account_name_null string.
            if(calendar.accountName == null || calendar.accountName.length() == 0) {
                calendar.accountName = context.getResources().getString(R.string.account_name_null);
            }
            result.add(calendar);
            DebugLog.log("calendar added: " + calendar.displayName + ", id: " + id);
        }
        // Reached only after the loop; the early returns above happen before any cursor is held.
        cursor.close();
        return result;
    }
}
