/*
 * Drives each widget and notification job through the entry points the host uses: provider
 * broadcasts, views held by the shadowed AppWidgetManager, and RemoteViewsFactory services,
 * against calendars and events set up by the base class. Helpers read what the host would display:
 * widget views by id, list rows flattened to their visible texts, and the activities that taps
 * start. The tests share the default preferences and change them to switch features; use24Hours
 * runs before each test so that times formatted by times() match the rows. Two shadows record list
 * reloads and supply a bitmap wallpaper, and each one is enabled only for its own test through
 * @Config.
 */
package com.jb.widget.agenda;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import com.jb.widget.BaseWidgetProvider;
import com.jb.widget.agenda.provider.NotificationProvider;
import com.jb.widget.agenda.settings.SettingsActivity;
import com.jb.widget.stubs.CalendarProviderStub;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test per widget and notification job, each started as the host starts it. */
public class WidgetJobsTest extends CalendarTestBase {

    @Before
    public void use24Hours() {
        // With 24-hour times set, row texts match the %tR pattern that times() builds.
        prefs().edit().putBoolean("calendar_time_format_use_24_hours", true).commit();
    }

    private ShadowAppWidgetManager widgets() {
        // The shadow keeps the views each provider last pushed, so reads after an update see the
        // redrawn widget.
        return shadowOf(AppWidgetManager.getInstance(context));
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private View view(int widgetId, int viewId) {
        return widgets().getViewFor(widgetId).findViewById(viewId);
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) view(widgetId, viewId)).getText().toString();
    }

    /**
     * Starts the service as the host does and asks it for a factory. onCreate is called here once,
     * and each rows() call runs onDataSetChanged, so one factory can be read again after
     * preferences or events change.
     */
    private static RemoteViewsFactory list(Class<? extends RemoteViewsService> service) {
        Intent intent = new Intent();
        RemoteViewsFactory factory = Robolectric.buildService(service, intent).create().get().onGetViewFactory(intent);
        factory.onCreate();
        return factory;
    }

    /** The visible texts of each row after the host's onDataSetChanged, joined by " | ". */
    private List<String> rows(RemoteViewsFactory factory) {
        factory.onDataSetChanged();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            List<String> texts = new ArrayList<>();
            // apply inflates the row with no parent, so its texts can be read without a host list.
            collectTexts(factory.getViewAt(i).apply(context, null), texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    /**
     * Walks the tree depth first, so texts come in layout order. A hidden group is skipped with
     * all its children, blank texts are dropped, and runs of whitespace become one space, so a
     * two-line title reads as one line.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView
                && !((TextView) view).getText().toString().trim().isEmpty()) {
            texts.add(((TextView) view).getText().toString().replaceAll("\\s+", " ").trim());
        } else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps viewId of a list row as the host does: the row's fill-in intent sent through the list's template. */
    private Intent tap(int widgetId, RemoteViews row, int viewId) throws Exception {
        ViewGroup list = (ViewGroup) view(widgetId, R.id.widget_listView);
        // The flag makes the row's click handlers send its fill-in intent through the list's
        // pending-intent template instead of firing on their own.
        row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View rowView = row.apply(context, list);
        // addViewInLayout is protected, so reflection adds the row to the list without a layout
        // pass; the row needs the list as its parent so that the click can reach the template set
        // on it.
        Method add = ViewGroup.class.getDeclaredMethod("addViewInLayout", View.class, int.class, ViewGroup.LayoutParams.class);
        add.setAccessible(true);
        add.invoke(list, rowView, 0, rowView.getLayoutParams());
        rowView.findViewById(viewId).performClick();
        // The click is handled through the main looper; idling it starts the activity before the
        // queue of started activities is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(context).getNextStartedActivity();
    }

    private void update(int widgetId) {
        // Each broadcast goes to a new provider instance, so anything that must last between calls
        // lives outside the provider object.
        new TodayWidgetProvider().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId}));
    }

    private String times(long begin, long end) {
        // Row text for a timed event: 13:00 to 14:00 gives "13:00 | - 14:00", the start view
        // followed by an end view whose text begins with a dash.
        return String.format("%tR | - %tR", begin, end);
    }

    @Test
    public void todayWidgetShowsTodaysEventsOfSelectedCalendarsOrAsksForPermission() {
        long work = calendar("me@home", "Work");
        long hidden = calendar("me@home", "Hidden");
        // Only Work is selected, so Hidden's event at the same time must not appear.
        prefs().edit().putStringSet("calendar_selection", Collections.singleton("" + work)).commit();
        // The location given here shows as its own column between the title and the calendar name.
        CalendarProviderStub.addInstance(context.getContentResolver(), work, "Standup", "Room 4",
                now + HOUR, now + 2 * HOUR, false);
        event(hidden, "Secret", now + HOUR, now + 2 * HOUR);
        int id = widgets().createWidget(TodayWidgetProvider.class, R.layout.widget);

        assertEquals("Today", text(id, R.id.widget_title_text));
        assertEquals(View.VISIBLE, view(id, R.id.widget_calendar_icon_chevron_right).getVisibility());
        assertEquals(Arrays.asList(times(now + HOUR, now + 2 * HOUR) + " | Standup | Room 4 | Work"),
                rows(list(TodayWidgetAdapterService.class)));
        // A calendar with no name gives a row with no calendar column, since blank texts are not
        // collected.
        long unnamed = calendar("me@home", null);
        prefs().edit().putStringSet("calendar_selection", Collections.singleton("" + unnamed)).commit();
        event(unnamed, "Errand", now + HOUR, now + 2 * HOUR);
        assertEquals(Arrays.asList(times(now + HOUR, now + 2 * HOUR) + " | Errand"), rows(list(TodayWidgetAdapterService.class)));

        // Without READ_CALENDAR the redraw shows the permission prompt and the list loads no rows.
        shadowOf(context).denyPermissions(Manifest.permission.READ_CALENDAR);
        update(id);
        assertEquals("Tap to allow calendar access", text(id, R.id.widget_calendar_empty_text));
        assertEquals(0, rows(list(TodayWidgetAdapterService.class)).size());
    }

    @Test
    public void headerTapSwitchesDayUnlessSwitchingIsOff() {
        long work = calendar("me@home", "Work");
        event(work, "Lunch", now + HOUR, now + 2 * HOUR);
        event(work, "Dentist", todayStart + DAY + 10 * HOUR, todayStart + DAY + 11 * HOUR);
        int id = widgets().createWidget(TodayWidgetProvider.class, R.layout.widget);
        RemoteViewsFactory list = list(TodayWidgetAdapterService.class);
        List<String> lunch = Arrays.asList(times(now + HOUR, now + 2 * HOUR) + " | Lunch | Work");
        // Sent as the header tap would send it; each one flips the widget between today and
        // tomorrow.
        Intent tapHeader = new Intent("com.jb.widget.SWITCH_DAY");

        new TodayWidgetProvider().onReceive(context, tapHeader);
        assertEquals("Tomorrow", text(id, R.id.widget_title_text));
        assertEquals(Arrays.asList(times(todayStart + DAY + 10 * HOUR, todayStart + DAY + 11 * HOUR) + " | Dentist | Work"),
                rows(list));
        new TodayWidgetProvider().onReceive(context, tapHeader);
        assertEquals("Today", text(id, R.id.widget_title_text));
        assertEquals(lunch, rows(list));

        // The update redraws with switching off, so the chevron goes and the later tap leaves the
        // day as it is.
        prefs().edit().putBoolean("calendar_enable_day_switching", false).commit();
        update(id);
        new TodayWidgetProvider().onReceive(context, tapHeader);
        assertEquals("Today", text(id, R.id.widget_title_text));
        assertEquals(View.GONE, view(id, R.id.widget_calendar_icon_chevron_right).getVisibility());
        assertEquals(lunch, rows(list));
    }

    @Test
    public void continuousWidgetShowsUpcomingDaysWithHeadingsOrAnEmptyCard() {
        // With a range of two days, the event two days ahead (Later) is left out of the list
        // below.
        prefs().edit().putString("calendar_day_range", "2").commit();
        long work = calendar("me@home", "Work");
        int id = widgets().createWidget(ContinuousWidgetProvider.class, R.layout.widget_continuous);
        // The continuous layout hides the title.
        assertEquals(View.GONE, view(id, R.id.widget_title_text).getVisibility());
        RemoteViewsFactory list = list(ContinuousWidgetAdapterService.class);
        // With no events yet, the list is a Today heading followed by the empty card.
        assertEquals(Arrays.asList("Today", "No upcoming events"), rows(list));

        event(work, "Lunch", now + HOUR, now + 2 * HOUR);
        // Holiday starts tomorrow and lasts one day, so it sits under the Tomorrow heading with no
        // time column.
        allDayEvent(work, "Holiday", 1, 1);
        event(work, "Later", todayStart + 2 * DAY + 10 * HOUR, todayStart + 2 * DAY + 11 * HOUR);
        assertEquals(Arrays.asList("Today", times(now + HOUR, now + 2 * HOUR) + " | Lunch | Work",
                "Tomorrow", "Holiday | Work"), rows(list));

        // The host keeps a view type for every layout the list has shown, the empty card's too.
        context.getSystemService(AlarmManager.class).setAlarmClock(new AlarmManager.AlarmClockInfo(now + 3 * HOUR, null),
                PendingIntent.getBroadcast(context, 0, new Intent("alarm"), 0));
        // The set starts with the empty card's layout, which no row uses now, because the view
        // type count must also cover layouts shown earlier.
        Set<Integer> layouts = new HashSet<>(Collections.singleton(R.layout.widget_list_empty));
        // Reloading after the alarm is set adds an alarm row, so the rows now use four distinct
        // layouts, five with the empty card.
        rows(list);
        for (int i = 0; i < list.getCount(); i++) {
            layouts.add(list.getViewAt(i).getLayoutId());
        }
        assertEquals(5, layouts.size());
        // getViewTypeCount must be at least the number of layouts, or the host could not keep a
        // view type for each one.
        assertTrue(layouts.size() <= list.getViewTypeCount());
    }

    @Test
    public void rowTapsOpenTheEventTheAlarmAppOrTheSettings() throws Exception {
        long work = calendar("me@home", "Work");
        long eventId = event(work, "Lunch", now + HOUR, now + 2 * HOUR);
        // An alarm three hours ahead puts the alarm row at index 0, ahead of Lunch at index 1.
        context.getSystemService(AlarmManager.class).setAlarmClock(new AlarmManager.AlarmClockInfo(now + 3 * HOUR, null),
                PendingIntent.getBroadcast(context, 0, new Intent("alarm"), 0));
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        ComponentName clock = new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock");
        // The clock activity handles SET_ALARM and is a launcher entry, so the alarm row's tap has
        // an app to resolve to.
        packages.addActivityIfNotPresent(clock);
        packages.addIntentFilterForActivity(clock, new IntentFilter(AlarmClock.ACTION_SET_ALARM));
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(clock, launcher);
        int id = widgets().createWidget(TodayWidgetProvider.class, R.layout.widget);
        RemoteViewsFactory list = list(TodayWidgetAdapterService.class);
        assertEquals(2, rows(list).size());

        // The event row opens the event's own URI and passes its begin and end as extras.
        Intent opened = tap(id, list.getViewAt(1), R.id.widget_calendar_child_root);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI + "/" + eventId, opened.getData().toString());
        assertEquals(now + HOUR, opened.getLongExtra("beginTime", 0));
        assertEquals(now + 2 * HOUR, opened.getLongExtra("endTime", 0));

        assertEquals(clock, tap(id, list.getViewAt(0), R.id.widget_calendar_alarm_root).getComponent());

        // With permission denied, the continuous list ends with the empty card, and tapping it
        // opens the settings screen.
        shadowOf(context).denyPermissions(Manifest.permission.READ_CALENDAR);
        int continuous = widgets().createWidget(ContinuousWidgetProvider.class, R.layout.widget_continuous);
        RemoteViewsFactory empty = list(ContinuousWidgetAdapterService.class);
        rows(empty);
        assertEquals(new ComponentName(context, SettingsActivity.class),
                tap(continuous, empty.getViewAt(empty.getCount() - 1), R.id.widget_calendar_empty_root).getComponent());
    }

    @Test
    public void actionButtonsOpenTheirAppsInWallpaperOrButtonColourUnlessHidden() {
        int id = widgets().createWidget(TodayWidgetProvider.class, R.layout.widget);
        // wpColor1 in the general preferences is the colour the buttons are tinted with; the
        // update after it redraws with that tint.
        context.getSharedPreferences("general", 0).edit().putInt("wpColor1", 0xff204080).commit();
        update(id);

        view(id, R.id.actionButton).performClick();
        Intent insert = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        view(id, R.id.calendarButton).performClick();
        Intent show = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, show.getAction());
        // The calendar button opens a time URI ending in milliseconds; the check strips that
        // number, then compares it with now, allowing one minute.
        assertEquals(CalendarContract.CONTENT_URI + "/time", show.getData().toString().replaceAll("/\\d+$", ""));
        assertEquals(now, Long.parseLong(show.getData().getLastPathSegment()), 60000);
        view(id, R.id.alarmButton).performClick();
        assertEquals(AlarmClock.ACTION_SET_ALARM, shadowOf(context).getNextStartedActivity().getAction());
        assertEquals(new PorterDuffColorFilter(0xff204080, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) view(id, R.id.alarmButton)).getColorFilter());

        // With wallpaper colours off, the tint falls back to the colorpicker20 colour, and only
        // the alarm action is removed with GONE.
        prefs().edit().putBoolean("calendar_use_wallpaper_colors", false)
                .putBoolean("calendar_show_alarm_action", false).commit();
        update(id);
        assertEquals(new PorterDuffColorFilter(context.getResources().getColor(R.color.colorpicker20), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) view(id, R.id.actionButton)).getColorFilter());
        assertEquals(View.GONE, view(id, R.id.alarmButton).getVisibility());
        // Hiding all action buttons makes their root INVISIBLE rather than GONE.
        prefs().edit().putBoolean("calendar_show_action_buttons", false).commit();
        update(id);
        assertEquals(View.INVISIBLE, view(id, R.id.widget_actionButton_root).getVisibility());
    }

    /** Records the widgets whose list the provider tells the host to reload. */
    @Implements(AppWidgetManager.class)
    public static class ShadowListReloads extends ShadowAppWidgetManager {
        /**
         * Static so the test can read what the shadow recorded; tests clear it before each
         * broadcast.
         */
        static final List<Integer> reloaded = new ArrayList<>();

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int[] ids, int viewId) {
            for (int id : ids) {
                // A reload of the list view is stored as the widget id, and any other view as its
                // negative, so an expected list of just [id] proves one list reload and nothing
                // else.
                reloaded.add(viewId == R.id.widget_listView ? id : -id);
            }
        }
    }

    @Test
    @Config(shadows = ShadowListReloads.class)
    public void refreshBroadcastsRedrawReloadAndReschedule() {
        long work = calendar("me@home", "Work");
        int id = widgets().createWidget(TodayWidgetProvider.class, R.layout.widget);
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        // With no events, the next scheduled update falls 5000 ms after the start of tomorrow.
        assertEquals(todayStart + DAY + 5000, alarms.peekNextScheduledAlarm().triggerAtTime);

        event(work, "Lunch", now + HOUR, now + 2 * HOUR);
        ShadowListReloads.reloaded.clear();
        // A calendar change reloads the list once and moves the next update to 5000 ms after Lunch
        // ends.
        new TodayWidgetProvider().onReceive(context, new Intent(Intent.ACTION_PROVIDER_CHANGED, CalendarContract.CONTENT_URI));
        assertEquals(Collections.singletonList(id), ShadowListReloads.reloaded);
        assertEquals(now + 2 * HOUR + 5000, alarms.peekNextScheduledAlarm().triggerAtTime);

        for (String action : new String[]{"com.jb.widget.SCHEDULED_UPDATE", Intent.ACTION_TIME_CHANGED,
                Intent.ACTION_TIMEZONE_CHANGED, AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED,
                "com.jb.good.night.android.DAY_NIGHT_CHANGED"}) {
            // Each pass stores the opposite of what the widget shows, so the visibility check
            // proves that the broadcast redrew the widget as well as reloading the list.
            boolean shown = view(id, R.id.widget_actionButton_root).getVisibility() != View.VISIBLE;
            prefs().edit().putBoolean("calendar_show_action_buttons", shown).commit();
            ShadowListReloads.reloaded.clear();
            new TodayWidgetProvider().onReceive(context, new Intent(action));
            // The action is the assertion message, so a failure names the broadcast that caused
            // it.
            assertEquals(action, shown ? View.VISIBLE : View.INVISIBLE, view(id, R.id.widget_actionButton_root).getVisibility());
            assertEquals(action, Collections.singletonList(id), ShadowListReloads.reloaded);
        }
    }

    /** A bitmap wallpaper, which Robolectric's WallpaperManager lacks. */
    @Implements(WallpaperManager.class)
    public static class ShadowBitmapWallpaper extends ShadowWallpaperManager {
        static Drawable wallpaper;

        @Implementation
        protected Drawable getDrawable() {
            return wallpaper;
        }
    }

    @Test
    @Config(shadows = ShadowBitmapWallpaper.class)
    public void wallpaperColoursAreSavedWhenEnabledAndWhenTheWallpaperChanges() {
        // The field is static, so it is set before each use; with no wallpaper the saved colours
        // fall back to colorPrimary and colorAccent.
        ShadowBitmapWallpaper.wallpaper = null;
        widgets().createWidget(TodayWidgetProvider.class, R.layout.widget);
        SharedPreferences general = context.getSharedPreferences("general", 0);
        assertEquals(context.getResources().getColor(R.color.colorPrimary), general.getInt("wpColor1", 0));
        assertEquals(context.getResources().getColor(R.color.colorAccent), general.getInt("wpColor2", 0));

        // A 10 by 10 bitmap: the first 40 pixels are light and the other 60 are dark.
        int[] pixels = new int[100];
        Arrays.fill(pixels, 0xff203080);
        Arrays.fill(pixels, 0, 40, 0xfff0e080);
        ShadowBitmapWallpaper.wallpaper = new BitmapDrawable(context.getResources(),
                Bitmap.createBitmap(pixels, 10, 10, Bitmap.Config.ARGB_8888));
        // After the wallpaper-changed broadcast, the light colour, though it covers fewer pixels,
        // is saved as wpColor1 and the dark one as wpColor2.
        new TodayWidgetProvider().onReceive(context, new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        assertEquals(0xfff0e080, general.getInt("wpColor1", 0));
        assertEquals(0xff203080, general.getInt("wpColor2", 0));
    }

    /** Reads the size the provider keeps for a widget. */
    private static class SizeProbe extends TodayWidgetProvider {
        /**
         * Calls getWidgetData from a subclass so the test can read the size the provider stores.
         */
        BaseWidgetProvider.WidgetData of(Context context, int widgetId) {
            return getWidgetData(context, widgetId);
        }
    }

    @Test
    public void resizeBroadcastsUpdateTheWidgetsSize() {
        int id = widgets().createWidget(TodayWidgetProvider.class, R.layout.widget);
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 110);
        AppWidgetManager.getInstance(context).updateAppWidgetOptions(id, options);
        // The same WidgetData object is checked again after the broadcast, so the broadcast
        // updates it in place.
        BaseWidgetProvider.WidgetData size = new SizeProbe().of(context, id);
        assertEquals(250, size.minWidth);
        assertEquals(110, size.minHeight);

        // The resize broadcast gives the size in cells: 4 by 2 becomes 296 by 148, with grid sizes
        // 4.5 by 2.5, replacing the 250 by 110 set through the options.
        new TodayWidgetProvider().onReceive(context, new Intent("com.sec.android.widgetapp.APPWIDGET_RESIZE")
                .putExtra("widgetId", id).putExtra("widgetspanx", 4).putExtra("widgetspany", 2));
        assertEquals(296, size.minWidth);
        assertEquals(148, size.minHeight);
        assertEquals(4.5f, size.gridWidth, 0);
        assertEquals(2.5f, size.gridHeight, 0);
    }

    private Bundle postNotification() {
        // An explicit broadcast to the notification receiver; idling the main looper lets it post
        // before the notification is read back.
        context.sendBroadcast(new Intent(context, NotificationProvider.class));
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the extras of the notification posted with id 99.
        return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(99).extras;
    }

    @Test
    public void notificationShowsNoEventsTheEventOrACountWithOneLineEach() {
        long work = calendar("me@home", "Work");
        // With no events, the text says there are none today.
        assertEquals("No events today", postNotification().getCharSequence(Notification.EXTRA_TEXT).toString());

        event(work, "Lunch", now + HOUR, now + 2 * HOUR);
        String lunch = String.format("%tR Lunch", now + HOUR);
        // With one event, the text is its start time and title.
        assertEquals(lunch, postNotification().getCharSequence(Notification.EXTRA_TEXT).toString());

        // With two events, the text is a count and each event gets one line, the all-day event
        // first; the manager still holds one notification, so each post replaces the last.
        allDayEvent(work, "Holiday", 0, 1);
        Bundle extras = postNotification();
        assertEquals("2 events today", extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("[Holiday, " + lunch + "]", Arrays.toString(extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
        assertEquals(1, shadowOf(context.getSystemService(NotificationManager.class)).size());
    }
}
