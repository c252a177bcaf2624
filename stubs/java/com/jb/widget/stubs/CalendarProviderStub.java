package com.jb.widget.stubs;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Instances;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * A stand-in for the system calendar provider (authority com.android.calendar), which Robolectric,
 * the app's host here, lacks. Calendars and event instances live in an in-memory SQLite database.
 * insert() takes Calendars.CONTENT_URI (one calendar) and Instances.CONTENT_URI (one event
 * instance; begin/end in milliseconds, all-day ones from UTC midnight to UTC midnight as on a
 * device; event_id defaults to the instance's own id). query() answers Calendars.CONTENT_URI and
 * Instances.CONTENT_URI/<begin>/<end>: the instances overlapping that window, each with its
 * calendar's calendar_displayName, calendar_color and visible, through the caller's projection,
 * selection, selectionArgs and sort order. Only the columns the app reads exist, plus visible.
 */
public class CalendarProviderStub extends ContentProvider {

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int CALENDARS = 1;
    private static final int INSTANCES = 2;
    private static final int INSTANCES_WINDOW = 3;

    static {
        MATCHER.addURI(CalendarContract.AUTHORITY, "calendars", CALENDARS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "instances/when", INSTANCES);
        MATCHER.addURI(CalendarContract.AUTHORITY, "instances/when/#/#", INSTANCES_WINDOW);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name TEXT,"
                        + " calendar_color INTEGER, calendar_timezone TEXT, calendar_displayName TEXT,"
                        + " account_name TEXT, visible INTEGER NOT NULL DEFAULT 1)");
                db.execSQL("CREATE TABLE instances (_id INTEGER PRIMARY KEY, event_id INTEGER,"
                        + " title TEXT, description TEXT, eventLocation TEXT, begin INTEGER NOT NULL,"
                        + " end INTEGER NOT NULL, allDay INTEGER NOT NULL DEFAULT 0,"
                        + " calendar_id INTEGER NOT NULL, hasAlarm INTEGER NOT NULL DEFAULT 0, rrule TEXT,"
                        + " eventColor INTEGER, eventColor_index TEXT)");
                db.execSQL("CREATE VIEW instances_view AS SELECT i.*, c.calendar_displayName,"
                        + " c.calendar_color, c.visible FROM instances i JOIN calendars c ON c._id = i.calendar_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        switch (MATCHER.match(uri)) {
            case CALENDARS:
                return db.query("calendars", projection, selection, selectionArgs, null, null, sortOrder);
            case INSTANCES_WINDOW:
                // Overlap with the window: begin < window end and end > window begin.
                List<String> path = uri.getPathSegments();
                List<String> args = new ArrayList<>(Arrays.asList(path.get(3), path.get(2)));
                if (selectionArgs != null) {
                    args.addAll(Arrays.asList(selectionArgs));
                }
                String where = "begin < ? AND end > ?" + (selection == null ? "" : " AND (" + selection + ")");
                return db.query("instances_view", projection, where, args.toArray(new String[0]),
                        null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match != CALENDARS && match != INSTANCES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        long id = db.insertOrThrow(match == CALENDARS ? "calendars" : "instances", null, values);
        if (match == INSTANCES && !values.containsKey(Instances.EVENT_ID)) {
            db.execSQL("UPDATE instances SET event_id = _id WHERE _id = ?", new Object[]{id});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    /** Inserts a visible calendar named name in account and returns its id. */
    public static long addCalendar(ContentResolver resolver, String account, String name, int color) {
        ContentValues values = new ContentValues();
        values.put(Calendars.ACCOUNT_NAME, account);
        values.put(Calendars.NAME, name);
        values.put(Calendars.CALENDAR_DISPLAY_NAME, name);
        values.put(Calendars.CALENDAR_COLOR, color);
        values.put(Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        return ContentUris.parseId(resolver.insert(Calendars.CONTENT_URI, values));
    }

    /** Inserts one event instance into calendar calendarId and returns its id. */
    public static long addInstance(ContentResolver resolver, long calendarId, String title,
                                   String location, long begin, long end, boolean allDay) {
        ContentValues values = new ContentValues();
        values.put(Instances.CALENDAR_ID, calendarId);
        values.put(Instances.TITLE, title);
        values.put(Instances.EVENT_LOCATION, location);
        values.put(Instances.BEGIN, begin);
        values.put(Instances.END, end);
        values.put(Instances.ALL_DAY, allDay ? 1 : 0);
        return ContentUris.parseId(resolver.insert(Instances.CONTENT_URI, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete is not supported by this stand-in");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update is not supported by this stand-in");
    }
}
