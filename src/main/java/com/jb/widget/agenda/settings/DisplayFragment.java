/*
 * Settings screen for the widget's look, loaded from pref_display: round design, theme, event
 * background colour and transparency. A theme change updates the list's summary and enables the
 * background colour picker only for the two colour themes. Setting transparency to 100 forces the
 * custom colour theme through that same listener. Static getters expose the theme index, colour,
 * transparency and a derived alpha to widget code.
 */
package com.jb.widget.agenda.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;

import com.jb.widget.agenda.R;
import com.jb.widget.util.SwitchSummaryListener;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DisplayFragment extends BasePreferenceFragment {

    /**
     * The order must match the indices returned by getThemeIndex, because the last step of onCreatePreferences()
     * indexes this array with it.
     */
    private static final CharSequence[] THEME_VALUES = {
            "light",
            "dark",
            "system",
            "calendar_color",
            "custom_color"
    };

    /**
     * Maps each theme value to its summary string; a value not in THEME_VALUES leaves the current
     * summary unchanged.
     */
    private void updateThemeSummary(ListPreference themePreference, String themeType) {
        if (themeType.equals("light")) {
            themePreference.setSummary(getResources().getString(R.string.pref_calendar_theme_selection_summary_light));
        } else if (themeType.equals("dark")) {
            themePreference.setSummary(getResources().getString(R.string.pref_calendar_theme_selection_summary_dark));
        } else if (themeType.equals("system")) {
            themePreference.setSummary(getResources().getString(R.string.pref_calendar_theme_selection_summary_auto_system));
        } else if (themeType.equals("calendar_color")) {
            themePreference.setSummary(getResources().getString(R.string.pref_calendar_theme_selection_summary_calendar_color));
        } else if (themeType.equals("custom_color")) {
            themePreference.setSummary(getResources().getString(R.string.pref_calendar_theme_selection_summary_custom_color));
        }
    }

    /**
     * A missing key and any unrecognised stored string both give 2, the system theme.
     */
    public static int getThemeIndex(Context context) {
        String theme = android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context).getString("calendar_theme_selection",
                "system");
        switch (theme) {
            case "light":
                return 0;
            case "dark":
                return 1;
            case "system":
                return 2;
            case "calendar_color":
                return 3;
            case "custom_color":
                return 4;
            default:
                return 2;
        }
    }

    private void updateBackgroundColorEnabled(String themeSelection) {
        findPreference("calendar_event_background_color")
                .setEnabled(themeSelection.equals("calendar_color")
                        || themeSelection.equals("custom_color"));
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        super.onCreatePreferences(bundle, s);
        addPreferencesFromResource(R.xml.pref_display);

        SwitchPreference roundDesignPreference =
                (SwitchPreference) findPreference("calendar_design_round");
        SwitchSummaryListener.bindSummary(roundDesignPreference, isRoundDesignEnabled(getActivity()));

        // Sets the starting state before the listeners exist; the call near the end of this method
        // computes it again and also enables the picker for custom_color.
        findPreference("calendar_event_background_color")
                .setEnabled(getThemeIndex(getActivity()) == 3);

        final ListPreference themePreference =
                (ListPreference) findPreference("calendar_theme_selection");
        // Entry values come from THEME_VALUES, so a value picked in the list is one that
        // getThemeIndex and updateThemeSummary recognise.
        themePreference.setEntryValues(THEME_VALUES);
        themePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String themeType = (String) o;
                updateThemeSummary((ListPreference) preference, themeType);

                // Picking the calendar colour theme also turns calendar names off through
                // CalendarVisibilityFragment.
                if (o.equals("calendar_color")) {
                    CalendarVisibilityFragment.setShowCalendarName(getContext(), false);
                }

                updateBackgroundColorEnabled(themeType);

                return true;
            }
        });

        Preference backgroundTransparencyPreference =
                findPreference("calendar_event_background_transparency");
        backgroundTransparencyPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                int newLevel = (int) o;
                // At full transparency the dividers are turned on and the theme switches to
                // custom_color; setValue alone runs no change listener, so callChangeListener is
                // called to update the summary and the picker's enabled state.
                if (newLevel == 100) {
                    CalendarVisibilityFragment.setShowDividers(getContext(), true);

                    // Also switch to custom color.
                    themePreference.setValue("custom_color");
                    themePreference.callChangeListener("custom_color");

                    return true;
                }

                // Change listeners run before the new value is saved, so this reads the previous
                // level; moving from 100 to any lower level turns the dividers back off.
                if (getEventBackgroundTransparency(getActivity()) == 100) {
                    CalendarVisibilityFragment.setShowDividers(getContext(), false);
                }

                return true;
            }
        });

        // An unrecognised stored theme maps to index 2 and so to "system" here.
        int themeIndex = getThemeIndex(getActivity());
        updateBackgroundColorEnabled(THEME_VALUES[themeIndex].toString());
        updateThemeSummary(themePreference, themePreference.getValue());
    }

    public static boolean isRoundDesignEnabled(Context context) {
        return android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context).getBoolean("calendar_design_round", false);
    }

    public static int getEventBackgroundColor(Context context) {
        return android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context).getInt("calendar_event_background_color",
                context.getResources().getColor(R.color.white));
    }

    public static int getEventBackgroundTransparency(Context context) {
        return android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context).getInt("calendar_event_background_transparency", 0);
    }

    /**
     * Converts transparency percent to an alpha from 0 to 255: 0 gives 255, 50 gives (1 - 0.5) *
     * 255 = 127.5, truncated to 127, and 100 gives 0.
     */
    public static int getEventBackgroundAlpha(Context context) {
        int transparency = getEventBackgroundTransparency(context);
        return (int) ((1 - transparency / 100.0f) * 255);
    }
}
