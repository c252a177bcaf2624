/*
 * Opens one settings screen per test through SettingsJobsTest's helpers and feeds it input the
 * screen must reject, correct or fall back from, then checks that the summaries and the static
 * getters hold the expected values. Presets written before open() are in place when the screen is
 * built.
 */
package com.jb.widget.agenda.settings;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.view.KeyEvent;

import com.jb.widget.agenda.CalendarTestBase;
import com.jb.widget.agenda.card.PermissionHelper;
import com.jb.widget.agenda.components.SeekBarPreference;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.jb.widget.agenda.settings.SettingsJobsTest.close;
import static com.jb.widget.agenda.settings.SettingsJobsTest.enter;
import static com.jb.widget.agenda.settings.SettingsJobsTest.open;
import static com.jb.widget.agenda.settings.SettingsJobsTest.press;
import static com.jb.widget.agenda.settings.SettingsJobsTest.showDialog;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules the settings screens rest on: bad input, fallbacks, clamping and permission results. */
public class SettingsRulesTest extends CalendarTestBase {

    /**
     * Like choose and enter: the bar's listener decides, and setProgress runs only on acceptance,
     * so this mirrors a drag.
     */
    static void slide(SeekBarPreference bar, int value) {
        if (bar.callChangeListener(value)) {
            bar.setProgress(value);
        }
    }

    @Test
    public void contentWithoutCalendarsShowsPlaceholderAndRejectsNonNumbers() {
        PreferenceFragmentCompat content = open("pref_content");
        PreferenceCategory calendars = (PreferenceCategory) content.findPreference("preference_category_calendars");
        // No calendars are created in this test, so the category holds only a disabled No
        // calendars entry.
        assertEquals(1, calendars.getPreferenceCount());
        assertFalse(calendars.getPreference(0).isEnabled());
        assertEquals("No calendars", calendars.getPreference(0).getTitle());

        EditTextPreference maxEvents = (EditTextPreference) content.findPreference("calendar_max_num_events");
        // null, a non-numeric string and an Integer rather than a String are all rejected, so the
        // summary and the stored count stay at 20.
        assertFalse(enter(maxEvents, null));
        assertFalse(enter(maxEvents, "ten"));
        assertFalse(maxEvents.callChangeListener(5));
        assertEquals("At most 20 events", maxEvents.getSummary());
        assertEquals(20, CalendarsFragment.getMaxNumEvents(context));
    }

    @Test
    public void displayFallsBackForUnknownThemeAndUndoesFullTransparency() {
        // Stored before the screen opens: the unknown theme falls back to index 2, which leaves
        // the colour setting disabled, and transparency 50 gives alpha 127.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("calendar_theme_selection", "neon")
                .putInt("calendar_event_background_transparency", 50).putBoolean("calendar_show_dividers", true).commit();
        DisplayFragment display = open("pref_display");
        assertEquals(2, DisplayFragment.getThemeIndex(context));
        assertFalse(display.findPreference("calendar_event_background_color").isEnabled());
        assertEquals(127, DisplayFragment.getEventBackgroundAlpha(context));

        SeekBarPreference transparency = (SeekBarPreference) display.findPreference("calendar_event_background_transparency");
        // Dividers start on and stay on at 40; at 100 the alpha is 0, and moving back to 40 turns
        // dividers off, though they were on before full transparency.
        slide(transparency, 40);
        assertTrue(CalendarVisibilityFragment.isShowDividers(context));
        slide(transparency, 100);
        assertEquals(0, DisplayFragment.getEventBackgroundAlpha(context));
        slide(transparency, 40);
        assertFalse(CalendarVisibilityFragment.isShowDividers(context));
    }

    @Test
    public void seekBarClampsAndItsDialogStepsOnlyOnPlusMinusKeyDown() {
        DimensionsFragment dimensions = open("pref_dimensions");
        SeekBarPreference font = (SeekBarPreference) dimensions.findPreference("calendar_font_scale");
        // setProgress clamps values outside the bar's range: 250 stores a scale of 2 and -5 a
        // scale of 0.
        font.setProgress(250);
        assertEquals(2f, DimensionsFragment.getFontScale(context), 0);
        font.setProgress(-5);
        assertEquals(0f, DimensionsFragment.getFontScale(context), 0);

        AlertDialog dialog = showDialog(dimensions, font);
        // The dialog starts at 0: minus stays there, the equals key steps up once, and a plus key
        // up does nothing, leaving 1%.
        press(dialog, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MINUS);
        press(dialog, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_EQUALS);
        press(dialog, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PLUS);
        close(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("1%", font.getSummary());
        assertEquals(0.01f, DimensionsFragment.getFontScale(context), 1e-6);
    }

    @Test
    public void permissionResultsReachTheCallbackOnlyForItsRequest() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        final StringBuilder calls = new StringBuilder();
        // The call returns true without any request being recorded, yet the callback is kept for
        // request code 99.
        assertTrue(PermissionHelper.requestCalendarPermissionWithCallback(activity, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                calls.append("granted ");
            }

            @Override
            public void onDenied() {
                calls.append("denied ");
            }
        }));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        String[] calendar = {Manifest.permission.READ_CALENDAR};
        // Code 99 granted gives granted, denied gives denied, and an empty result counts as
        // denied; code 98 never reaches the callback.
        activity.onRequestPermissionsResult(99, calendar, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(99, calendar, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(99, new String[0], new int[0]);
        activity.onRequestPermissionsResult(98, calendar, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("granted denied denied ", calls.toString());
    }
}
