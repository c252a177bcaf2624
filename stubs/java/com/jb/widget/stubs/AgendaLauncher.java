/*
 * Sets the framework clock to wall time and loads the events before the settings screen or any
 * widget is built, so both start from that data. Each widget's header and buttons count as shown
 * only if every parent up to the widget root is visible, and its rows come from the adapter
 * service's factory after onCreate and onDataSetChanged, printing the texts of visible views in
 * tree order. Each account and calendar pair is created once and coloured in turn from COLORS.
 */
package com.jb.widget.stubs;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.jb.widget.agenda.ContinuousWidgetAdapterService;
import com.jb.widget.agenda.ContinuousWidgetProvider;
import com.jb.widget.agenda.R;
import com.jb.widget.agenda.TodayWidgetAdapterService;
import com.jb.widget.agenda.TodayWidgetProvider;
import com.jb.widget.agenda.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the program under Robolectric, playing the host's part: it registers the calendar
 * provider stand-in and fills it from an events file, grants READ_CALENDAR (not with
 * -Dnopermission), opens the settings and places one Today and one Continuous widget, then prints
 * the settings headers and what each widget shows. Not a test: it asserts nothing.
 * Run: mvn -q test -Dtest=AgendaLauncher -Devents=stubs/sample-events.txt [-Dnopermission]
 * Events file, one event per line ('#' starts a comment):
 * day offset from today | HH:MM-HH:MM or allday | account | calendar | title | location
 */
@RunWith(RobolectricTestRunner.class)
public class AgendaLauncher {

    private static final int[] COLORS = {0xff3f51b5, 0xffe91e63, 0xff4caf50, 0xffff9800};

    @Test
    public void launch() throws Exception {
        // Framework code reads Robolectric's clock, which starts near 1970; a device shows wall time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY);
        fill(context.getContentResolver(), System.getProperty("events", "stubs/sample-events.txt"));
        if (System.getProperty("nopermission") == null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        }

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceScreen headers = ((PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).getPreferenceScreen();
        System.out.println("Settings:");
        for (int i = 0; i < headers.getPreferenceCount(); i++) {
            System.out.println("  " + headers.getPreference(i).getTitle());
        }

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        show(context, widgets, "Today widget",
                widgets.createWidget(TodayWidgetProvider.class, R.layout.widget), TodayWidgetAdapterService.class);
        show(context, widgets, "Continuous widget",
                widgets.createWidget(ContinuousWidgetProvider.class, R.layout.widget_continuous),
                ContinuousWidgetAdapterService.class);
    }

    private static void show(Context context, ShadowAppWidgetManager widgets, String name, int widgetId,
                             Class<? extends RemoteViewsService> serviceClass) {
        View widget = widgets.getViewFor(widgetId);
        System.out.println(name + ":");
        TextView title = widget.findViewById(R.id.widget_title_text);
        System.out.println("  header: " + (isVisible(title, widget) ? title.getText() : "(hidden)"));
        List<String> buttons = new ArrayList<>();
        for (int id : new int[]{R.id.actionButton, R.id.calendarButton, R.id.alarmButton}) {
            if (isVisible(widget.findViewById(id), widget)) {
                buttons.add(context.getResources().getResourceEntryName(id));
            }
        }
        System.out.println("  buttons: " + String.join(", ", buttons));

        // Bound as a launcher binds the list's remote adapter service.
        Intent intent = new Intent(context, serviceClass).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.buildService(serviceClass, intent).create().get().onGetViewFactory(intent);
        factory.onCreate();
        factory.onDataSetChanged();
        if (factory.getCount() == 0) {
            // An empty list shows the widget's empty view instead.
            System.out.println("  empty: " + ((TextView) widget.findViewById(R.id.widget_calendar_empty_text)).getText());
        }
        FrameLayout parent = new FrameLayout(context);
        for (int i = 0; i < factory.getCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(factory.getViewAt(i).apply(context, parent), texts);
            System.out.println("  row " + i + ": " + String.join(" | ", texts));
        }
    }

    private static boolean isVisible(View view, View root) {
        for (View v = view; ; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
            if (v == root) {
                return true;
            }
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString().replaceAll("\\s+", " ").trim() : "";
        if (!text.isEmpty()) {
            texts.add(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void fill(ContentResolver resolver, String file) throws Exception {
        Map<String, Long> calendars = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) {
                f[i] = f[i].trim();
            }
            String calendarKey = f[2] + "/" + f[3];
            if (!calendars.containsKey(calendarKey)) {
                calendars.put(calendarKey, CalendarProviderStub.addCalendar(resolver, f[2], f[3],
                        COLORS[calendars.size() % COLORS.length]));
            }
            int day = Integer.parseInt(f[0]);
            boolean allDay = f[1].equals("allday");
            long begin;
            long end;
            if (allDay) {
                // All-day instances run from UTC midnight to UTC midnight, as on a device.
                Calendar local = Calendar.getInstance();
                Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                utc.clear();
                utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH) + day);
                begin = utc.getTimeInMillis();
                end = begin + 86400000L;
            } else {
                begin = timeOfDay(day, f[1].substring(0, 5));
                end = timeOfDay(day, f[1].substring(6));
            }
            CalendarProviderStub.addInstance(resolver, calendars.get(calendarKey), f[4], f[5], begin, end, allDay);
        }
    }

    private static long timeOfDay(int day, String hoursMinutes) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, day);
        time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hoursMinutes.substring(0, 2)));
        time.set(Calendar.MINUTE, Integer.parseInt(hoursMinutes.substring(3)));
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }
}
