/*
 * Starts SettingsActivity under Robolectric and drives it as a user would: a header click swaps
 * HeadersFragment in android.R.id.content for one screen, whose preferences are then clicked,
 * chosen or typed into, and the test checks both the summaries shown and the static getters the
 * widgets read. Fragment changes and dialogs are queued on the main looper, so every step that
 * opens or closes one is followed by idle() before the new fragment or dialog is looked up. The
 * static helpers here are also used by SettingsRulesTest.
 */
package com.jb.widget.agenda.settings;

import android.Manifest;
import android.app.Instrumentation;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v14.preference.MultiSelectListPreference;
import android.support.v14.preference.SwitchPreference;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.KeyEvent;

import com.jb.widget.about.AboutFragment;
import com.jb.widget.agenda.CalendarTestBase;
import com.jb.widget.agenda.ContinuousWidgetProvider;
import com.jb.widget.agenda.R;
import com.jb.widget.agenda.TodayWidgetProvider;
import com.jb.widget.agenda.components.SeekBarPreference;
import com.jb.widget.util.DateTextFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings as the launcher starts them, each screen opened from its header. */
public class SettingsJobsTest extends CalendarTestBase {

    /**
     * The fragment currently filling the content view; callers cast it to the screen they expect.
     */
    static PreferenceFragmentCompat shown(SettingsActivity activity) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Runs the tasks queued on the main looper, such as a pending fragment transaction or dialog
     * show.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the settings and clicks the header with this key. */
    @SuppressWarnings("unchecked")
    static <T> T open(String header) {
        // Builds a fresh activity on each call, so a test sees only the screen it opens; the
        // unchecked cast makes a wrong expected type fail with ClassCastException where the result
        // is assigned.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shown(activity).findPreference(header).performClick();
        idle();
        return (T) shown(activity);
    }

    static void choose(ListPreference list, String value) {
        // Follows the order the preference uses for user input: the listener decides first, and
        // setValue, which does not call it, runs only on acceptance, so a rejected value is never
        // stored.
        if (list.callChangeListener(value)) {
            list.setValue(value);
        }
    }

    static boolean enter(EditTextPreference text, String value) {
        // Same flow for text input; the result lets a test assert that a value was rejected.
        boolean accepted = text.callChangeListener(value);
        if (accepted) {
            text.setText(value);
        }
        return accepted;
    }

    /** Opens the bar's dialog as a tap does, leaving the window in touch mode. */
    static AlertDialog showDialog(PreferenceFragmentCompat fragment, SeekBarPreference bar) {
        new Instrumentation().setInTouchMode(true);
        bar.performClick();
        idle();
        // The preference library shows the bar's dialog in a DialogFragment under this tag; it
        // exists only after idle() has run the pending show.
        return (AlertDialog) ((DialogFragment) fragment.getFragmentManager()
                .findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG")).getDialog();
    }

    static void press(AlertDialog dialog, int action, int keyCode) {
        // Sends a single event, so a test picks whether the dialog sees a key down or only a key
        // up.
        dialog.dispatchKeyEvent(new KeyEvent(action, keyCode));
    }

    static void close(AlertDialog dialog, int button) {
        // Clicks the real button so the dialog's own handler decides whether the value is kept,
        // then lets the dismissal run.
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void settingsOpenEachScreenAskPermissionAndUpdateWidgetsOnLeaving() {
        // One Today widget and no Continuous one, so the update broadcasts on pause carry this id
        // and an empty array.
        int widget = shadowOf(AppWidgetManager.getInstance(context)).createWidget(TodayWidgetProvider.class, R.layout.widget);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        String[] headers = {"pref_format", "pref_buttons", "pref_display", "pref_visibility", "pref_content",
                "pref_action", "pref_dimensions", "pref_about"};
        Class<?>[] screens = {TimeFormatFragment.class, ButtonsFragment.class, DisplayFragment.class,
                CalendarVisibilityFragment.class, CalendarsFragment.class, ActionsFragment.class,
                DimensionsFragment.class, AboutFragment.class};
        // The header screen must hold exactly these headers, so adding or dropping one fails here
        // before the loop.
        assertEquals(headers.length, shown(activity).getPreferenceScreen().getPreferenceCount());
        for (int i = 0; i < headers.length; i++) {
            shown(activity).findPreference(headers[i]).performClick();
            idle();
            assertEquals(screens[i], shown(activity).getClass());
            // Even headers are left with Back and odd ones with the home item, which must be
            // handled (true); both must return to HeadersFragment.
            if (i % 2 == 0) {
                activity.onBackPressed();
            } else {
                assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
            }
            idle();
            assertEquals(HeadersFragment.class, shown(activity).getClass());
        }

        // Permission is denied before a second activity is set up, so its start asks for
        // READ_CALENDAR alone.
        shadowOf(context).denyPermissions(Manifest.permission.READ_CALENDAR);
        SettingsActivity asking = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.READ_CALENDAR},
                shadowOf(asking).getLastRequestedPermission().requestedPermissions);

        // Clearing first means only the broadcasts sent by pausing the first activity are counted:
        // one per provider, Today first.
        shadowOf(context).clearBroadcastIntents();
        controller.pause();
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        assertEquals(2, sent.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, sent.get(i).getAction());
            assertEquals(new ComponentName(context, i == 0 ? TodayWidgetProvider.class : ContinuousWidgetProvider.class),
                    sent.get(i).getComponent());
            assertArrayEquals(i == 0 ? new int[]{widget} : new int[0],
                    sent.get(i).getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        }
    }

    @Test
    public void timeFormatSwitchesChangeWidgetTimesAndDays() {
        PreferenceFragmentCompat format = open("pref_format");
        // 15:05 on the day after todayStart; the switch is clicked twice so both states are
        // checked whatever its default.
        long time = todayStart + DAY + 15 * HOUR + 5 * 60000L;
        SwitchPreference use24 = (SwitchPreference) format.findPreference("calendar_time_format_use_24_hours");
        for (int i = 0; i < 2; i++) {
            use24.performClick();
            assertEquals(use24.isChecked() ? "15:05" : "3:05 pm", DateTextFormatter.formatTime(context, time));
        }
        // The day text is taken before the switch, so the expected text is that same text with the
        // short date appended after a comma.
        String day = DateTextFormatter.formatDay(time, context);
        format.findPreference("calendar_always_show_date").performClick();
        assertEquals(day + ", " + DateTextFormatter.formatDate(time), DateTextFormatter.formatDay(time, context));
    }

    @Test
    public void buttonSwitchesShowSummariesAndReachWidgets() {
        PreferenceFragmentCompat buttons = open("pref_buttons");
        // Each row holds the key, the summary before one click and the summary after it; every
        // switch starts on, and the check below shows all five read off afterwards.
        String[][] switches = {
                {"calendar_show_action_buttons", "Shown", "Hidden"},
                {"calendar_show_alarm_action", "Shown", "Hidden"},
                {"calendar_use_wallpaper_colors", "Buttons take the wallpaper colours", "Buttons take the button colour"},
                {"calendar_switch_alarm_action", "Sets a new alarm", "Opens the alarm app"},
                {"calendar_show_button_shadow", "Shown", "Hidden"}};
        for (String[] s : switches) {
            SwitchPreference pref = (SwitchPreference) buttons.findPreference(s[0]);
            assertEquals(s[1], pref.getSummary());
            pref.performClick();
            assertEquals(s[2], pref.getSummary());
        }
        assertFalse(ButtonsFragment.areActionButtonsShown(context) || ButtonsFragment.isAlarmActionShown(context)
                || ButtonsFragment.isWallpaperColorsEnabled(context) || ButtonsFragment.isAlarmSwitchShown(context)
                || ButtonsFragment.isButtonShadowShown(context));
    }

    @Test
    public void displayThemeTransparencyAndRoundDesign() {
        DisplayFragment display = open("pref_display");
        ListPreference theme = (ListPreference) display.findPreference("calendar_theme_selection");
        assertEquals("Follows the system night mode", theme.getSummary());
        assertFalse(display.findPreference("calendar_event_background_color").isEnabled());
        // choose runs the theme's change listener, which of the three themes chosen here enables
        // the background colour setting only for the calendar colour.
        choose(theme, "calendar_color");
        assertEquals("Cards in the calendar colour", theme.getSummary());
        assertTrue(display.findPreference("calendar_event_background_color").isEnabled());
        assertFalse(CalendarVisibilityFragment.isShowCalendarName(context));
        choose(theme, "dark");
        assertFalse(display.findPreference("calendar_event_background_color").isEnabled());

        // Only the listener runs and the bar's value is not set, yet full transparency alone turns
        // dividers on and moves the theme from dark to index 4, whose summary and enabled colour
        // setting are checked next.
        assertTrue(display.findPreference("calendar_event_background_transparency").callChangeListener(100));
        assertTrue(CalendarVisibilityFragment.isShowDividers(context));
        assertEquals(4, DisplayFragment.getThemeIndex(context));
        assertEquals("Cards in the background colour", theme.getSummary());
        assertTrue(display.findPreference("calendar_event_background_color").isEnabled());

        SwitchPreference round = (SwitchPreference) display.findPreference("calendar_design_round");
        assertEquals("Square cards", round.getSummary());
        // Round design starts off; one click turns it on and changes the summary.
        round.performClick();
        assertTrue(DisplayFragment.isRoundDesignEnabled(context));
        assertEquals("Round cards", round.getSummary());
    }

    @Test
    public void visibilitySwitchesReachRows() {
        PreferenceFragmentCompat visibility = open("pref_visibility");
        // One click toggles each switch, so the asserts below show their defaults: alarm and
        // recurring icons and calendar names start on, dividers and the colour bar start off.
        for (String key : new String[]{"calendar_show_alarm_recurring_icons", "calendar_show_dividers",
                "calendar_show_calendar_name", "calendar_show_calendar_color_bar"}) {
            visibility.findPreference(key).performClick();
        }
        assertFalse(CalendarVisibilityFragment.isShowAlarmRecurringIcons(context));
        assertTrue(CalendarVisibilityFragment.isShowDividers(context));
        assertFalse(CalendarVisibilityFragment.isShowCalendarName(context));
        assertTrue(CalendarVisibilityFragment.isShowCalendarColorBar(context));
    }

    @Test
    public void contentSelectsCalendarsPerAccountAndBoundsNumbers() {
        // Three calendars for one account and one for another; the screen shows one multi-select
        // entry per account, alice's first.
        long work = calendar("alice", "Work");
        long home = calendar("alice", "Home");
        long sport = calendar("alice", "Sport");
        long bob = calendar("bob", "Bob");
        PreferenceFragmentCompat content = open("pref_content");
        PreferenceCategory calendars = (PreferenceCategory) content.findPreference("preference_category_calendars");
        assertEquals(2, calendars.getPreferenceCount());
        MultiSelectListPreference alice = (MultiSelectListPreference) calendars.getPreference(0);
        assertEquals("alice", alice.getTitle());
        assertEquals("All calendars", alice.getSummary());
        // Choosing only Home narrows alice's selection while bob's calendar stays selected: the
        // stored selection is the union over accounts, and the summary counts the chosen
        // calendars.
        assertTrue(alice.callChangeListener(new HashSet<>(Arrays.asList("" + home))));
        assertEquals("One calendar", alice.getSummary());
        assertEquals(new HashSet<>(Arrays.asList("" + home, "" + bob)), CalendarsFragment.getSelectedCalendars(context));
        assertTrue(alice.callChangeListener(new HashSet<>(Arrays.asList("" + work, "" + sport))));
        assertEquals("2 calendars", alice.getSummary());
        assertEquals(new HashSet<>(Arrays.asList("" + work, "" + sport, "" + bob)), CalendarsFragment.getSelectedCalendars(context));

        // Both switches start on; one click each turns them off.
        content.findPreference("calendar_show_whole_day_events").performClick();
        content.findPreference("calendar_show_alarm_time").performClick();
        assertFalse(CalendarsFragment.isWholeDayEventsShown(context) || CalendarsFragment.isAlarmTimeShown(context));

        EditTextPreference maxEvents = (EditTextPreference) content.findPreference("calendar_max_num_events");
        assertEquals("At most 20 events", maxEvents.getSummary());
        // 1 is accepted with the singular summary, 100 is rejected and the stored count stays 1;
        // the day range below rejects 0 but accepts 99.
        assertTrue(enter(maxEvents, "1"));
        assertEquals("At most 1 event", maxEvents.getSummary());
        assertFalse(enter(maxEvents, "100"));
        assertEquals(1, CalendarsFragment.getMaxNumEvents(context));
        EditTextPreference dayRange = (EditTextPreference) content.findPreference("calendar_day_range");
        assertEquals("The next 7 days", dayRange.getSummary());
        assertFalse(enter(dayRange, "0"));
        assertTrue(enter(dayRange, "99"));
        assertEquals("The next 99 days", dayRange.getSummary());
        assertEquals(99, CalendarsFragment.getDayRange(context));
    }

    @Test
    public void actionsSwitchTurnsDaySwitchingOff() {
        PreferenceFragmentCompat actions = open("pref_action");
        actions.findPreference("calendar_enable_day_switching").performClick();
        assertFalse(ActionsFragment.isDaySwitchingEnabled(context));
        assertEquals("Always today", actions.findPreference("calendar_enable_day_switching").getSummary());
    }

    @Test
    public void aboutShowsVersionAndMailsSupport() {
        PreferenceFragmentCompat about = open("pref_about");
        assertEquals("1.61", about.findPreference("version").getSummary());
        about.findPreference("support").performClick();
        // The support click starts an ACTION_SENDTO mail intent, read back from the activity's
        // queue of started activities.
        Intent mail = shadowOf(about.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
    }

    @Test
    public void dimensionDialogsStepStoreCancelAndReset() {
        DimensionsFragment dimensions = open("pref_dimensions");
        String[] keys = {"calendar_font_scale", "calendar_card_content_padding_scale", "calendar_day_spacing_scale"};
        for (int i = 0; i < keys.length; i++) {
            SeekBarPreference bar = (SeekBarPreference) dimensions.findPreference(keys[i]);
            assertEquals("100%", bar.getSummary());
            AlertDialog dialog = showDialog(dimensions, bar);
            // Key i gets i + 2 plus presses and one minus, a net i + 1 steps from 100%, so the
            // bars read 101%, 102% and 103% and their scales are the percent over 100.
            for (int step = 0; step <= i + 1; step++) {
                press(dialog, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PLUS);
            }
            press(dialog, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MINUS);
            close(dialog, DialogInterface.BUTTON_POSITIVE);
            assertEquals((101 + i) + "%", bar.getSummary());
        }
        assertEquals(1.01f, DimensionsFragment.getFontScale(context), 1e-6);
        assertEquals(1.02f, DimensionsFragment.getCardContentPaddingScale(context), 1e-6);
        assertEquals(1.03f, DimensionsFragment.getDaySpacingScale(context), 1e-6);

        AlertDialog dialog = showDialog(dimensions, (SeekBarPreference) dimensions.findPreference(keys[0]));
        press(dialog, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PLUS);
        // Cancelling drops the extra step, so the font scale stays 1.01.
        close(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1.01f, DimensionsFragment.getFontScale(context), 1e-6);

        // Reset puts all three scales back to exactly 1.
        dimensions.findPreference("calendar_dimension_reset").performClick();
        assertEquals(1f, DimensionsFragment.getFontScale(context), 0);
        assertEquals(1f, DimensionsFragment.getCardContentPaddingScale(context), 0);
        assertEquals(1f, DimensionsFragment.getDaySpacingScale(context), 0);
    }
}
