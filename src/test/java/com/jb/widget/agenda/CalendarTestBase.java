package com.jb.widget.agenda;

import android.Manifest;
import android.app.Application;
import android.os.SystemClock;
import android.provider.CalendarContract;

import com.jb.widget.agenda.card.CalendarUtil;
import com.jb.widget.stubs.CalendarProviderStub;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for a test, as AgendaLauncher does for the program: the calendar provider
 * stand-in, READ_CALENDAR and wall-clock time. The default time zone is chosen so that local time
 * is about noon, so windows of a few hours around now stay within today whenever the tests run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CalendarTestBase {
    protected static final long HOUR = 3600000L;
    protected static final long DAY = 24 * HOUR;

    protected Application context;
    protected long now;
    protected long todayStart;

    @Before
    public void setUpHost() {
        now = System.currentTimeMillis();
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - now / HOUR % 24)));
        SystemClock.setCurrentTimeMillis(now);
        todayStart = CalendarUtil.getTodayStartMillis();
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY);
        shadowOf(context).grantPermissions(Manifest.permission.READ_CALENDAR);
    }

    protected long calendar(String account, String name) {
        return CalendarProviderStub.addCalendar(context.getContentResolver(), account, name, 0xff3f51b5);
    }

    /** A timed event from begin to end, in ms. */
    protected long event(long calendarId, String title, long begin, long end) {
        return CalendarProviderStub.addInstance(context.getContentResolver(), calendarId, title, null, begin, end, false);
    }

    /** An all-day event over days local days from dayOffset, stored from UTC midnight as on a device. */
    protected long allDayEvent(long calendarId, String title, int dayOffset, int days) {
        long begin = CalendarUtil.getTodayUtcMillis() + dayOffset * DAY;
        return CalendarProviderStub.addInstance(context.getContentResolver(), calendarId, title, null, begin, begin + days * DAY, true);
    }
}
