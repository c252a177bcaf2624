/*
 * Settings screen for which calendars feed the widget and how many events and days it shows.
 * addCalendarPreferences builds one multi-select list per calendar account at runtime. Every list
 * writes into a single shared set of calendar IDs stored under calendar_selection, which
 * getSelectedCalendars reads back for all accounts. The remaining switches and the two numeric
 * text fields come from pref_content and are bound to summaries. onCreatePreferences must inflate
 * the XML before adding the account lists, because the lists go into a category declared there.
 */
package com.jb.widget.agenda.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v14.preference.MultiSelectListPreference;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceScreen;

import com.jb.widget.agenda.R;
import com.jb.widget.agenda.calendar.CalendarInfo;
import com.jb.widget.agenda.card.PreferenceSummaryHelper;
import com.jb.widget.util.SwitchSummaryListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CalendarsFragment extends BasePreferenceFragment {

    /**
     * Writes the combined selection of all accounts; commit() saves synchronously, before the
     * change listener returns true.
     */
    private void saveSelectedCalendars(Context context, Set<String> calendarIds) {
        SharedPreferences.Editor editor = android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putStringSet("calendar_selection", calendarIds);
        editor.commit();
    }

    /**
     * Counts the entry values of this account's list that appear in values, which may also hold
     * other accounts' IDs; only the count is used. Example: entry values 3, 5 and 8 with values
     * {3, 8, 12} give 2, so the multi summary is shown with "2". The all check runs first, so an
     * account with one calendar that is selected shows the all summary, not the single one.
     */
    private void updateCalendarSummary(MultiSelectListPreference preference, Set<String> values) {
        ArrayList<String> selectedNames = new ArrayList<>();
        for (CharSequence value : preference.getEntryValues()) {
            for (String selected : values) {
                if (value.toString().equals(selected)) {
                    selectedNames.add(value.toString());
                    break;
                }
            }
        }
        if (selectedNames.size() == preference.getEntries().length) {
            preference.setSummary(R.string.pref_calendar_summary_select_calendars_all);
        } else if (selectedNames.size() == 1) {
            preference.setSummary(R.string.pref_calendar_summary_select_calendars_single);
        } else {
            preference.setSummary(getActivity().getString(R.string.pref_calendar_summary_select_calendars_multi, "" + selectedNames.size()));
        }
    }

    /**
     * Groups calendars by account name, creating a list and recording the name the first time an
     * account is seen, then sorts the names so the account lists appear in alphabetical order.
     */
    private void addCalendarPreferences() {
        Set<String> selectedCalendarIds = getSelectedCalendars(getActivity());

        List<CalendarInfo> calendars = CalendarInfo.loadCalendars(getActivity());
        HashMap<String, ArrayList<CalendarInfo>> calendarsByAccount = new HashMap<>();
        ArrayList<String> accountNames = new ArrayList<>();
        // When loadCalendars returns null nothing is grouped, and the disabled placeholder below
        // is shown.
        if (calendars != null) {
            for (CalendarInfo calendar : calendars) {
                ArrayList<CalendarInfo> accountCalendars = calendarsByAccount.get(calendar.accountName);
                if (accountCalendars == null) {
                    accountCalendars = new ArrayList<>();
                    calendarsByAccount.put(calendar.accountName, accountCalendars);
                    accountNames.add(calendar.accountName);
                }
                accountCalendars.add(calendar);
            }
            Collections.sort(accountNames);
        }

        PreferenceScreen screen = getPreferenceScreen();
        PreferenceCategory category = (PreferenceCategory) findPreference("preference_category_calendars");
        if (calendars != null && calendars.size() > 0 && accountNames.size() > 0) {
            for (int i = 0; i < accountNames.size(); ++i) {
                ArrayList<CalendarInfo> accountCalendars = calendarsByAccount.get(accountNames.get(i));
                MultiSelectListPreference preference = new MultiSelectListPreference(screen.getContext());

                preference.setTitle(accountNames.get(i));
                CharSequence[] calendarNames = new CharSequence[accountCalendars.size()];
                CharSequence[] calendarIds = new CharSequence[accountCalendars.size()];
                for (int j = 0; j < accountCalendars.size(); ++j) {
                    calendarNames[j] = accountCalendars.get(j).displayName;
                    calendarIds[j] = "" + accountCalendars.get(j).calendarId;
                }
                preference.setEntries(calendarNames);
                preference.setEntryValues(calendarIds);
                // The key comes from the account name's hashCode, so the list's own stored values
                // stay with the same account across visits.
                preference.setKey("pref_calendar_selection_" + accountNames.get(i).hashCode());
                // With nothing stored yet under that key, the list starts with all of the
                // account's calendars checked, matching getSelectedCalendars' default of every
                // calendar.
                if (android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(getActivity()).getStringSet(preference.getKey(), null) == null) {
                    Set<String> defaultValues = new HashSet<>();
                    for (CalendarInfo calendar : accountCalendars) {
                        defaultValues.add("" + calendar.calendarId);
                    }
                    preference.setValues(defaultValues);
                }

                // Merges this account's new choice into the shared set: this account's IDs are
                // removed, then the chosen ones added, so other accounts keep their choices.
                // Example: shared {1, 2, 7}, this account owns 1, 2 and 3, and the user picks {3}:
                // removal leaves {7}, and adding gives {3, 7}.
                preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object result) {
                        updateCalendarSummary((MultiSelectListPreference) preference,
                                (Set<String>) result);

                        // Copy, since the set returned by SharedPreferences must not be modified
                        Set<String> selectedCalendars =
                                new HashSet<>(CalendarsFragment.getSelectedCalendars(getActivity()));
                        MultiSelectListPreference multiSelectListPreference =
                                (MultiSelectListPreference) preference;
                        for (CharSequence calendarId : multiSelectListPreference.getEntryValues()) {
                            selectedCalendars.remove(calendarId.toString());
                        }
                        //noinspection unchecked
                        selectedCalendars.addAll(((Set<String>) result));

                        saveSelectedCalendars(getActivity(), selectedCalendars);
                        return true;
                    }
                });
                // The first summary is computed from the shared set, which updateCalendarSummary
                // narrows to this account's IDs.
                updateCalendarSummary(preference, selectedCalendarIds);
                category.addPreference(preference);
            }
        } else {
            // With no calendars, or none loaded, a disabled placeholder explains the empty list
            // instead of leaving the category blank.
            Preference preference = new Preference(screen.getContext());
            preference.setTitle(R.string.pref_calendar_empty_title);
            preference.setSummary(R.string.pref_calendar_empty_summary);
            preference.setEnabled(false);
            category.addPreference(preference);
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        super.onCreatePreferences(bundle, s);
        addPreferencesFromResource(R.xml.pref_content);
        addCalendarPreferences();

        SwitchPreference wholeDayEventsPreference =
                (SwitchPreference) findPreference("calendar_show_whole_day_events");
        SwitchSummaryListener.bindSummary(wholeDayEventsPreference, isWholeDayEventsShown(getActivity()));

        SwitchPreference alarmTimePreference =
                (SwitchPreference) findPreference("calendar_show_alarm_time");
        SwitchSummaryListener.bindSummary(alarmTimePreference, isAlarmTimeShown(getActivity()));

        EditTextPreference maxEventsPreference =
                (EditTextPreference) findPreference("calendar_max_num_events");
        // The listener gets bounds 1 and 99 plus a plural and a singular summary format;
        // setSummaryFormatted shows the stored value with the same formats when the screen opens.
        maxEventsPreference.setOnPreferenceChangeListener(new PreferenceSummaryHelper.RangeChangeListener(1, 99,
                getString(R.string.pref_max_num_events_summary),
                getString(R.string.pref_max_num_events_summary_single)));
        PreferenceSummaryHelper.setSummaryFormatted(maxEventsPreference,
                getMaxNumEvents(getActivity()),
                getString(R.string.pref_max_num_events_summary),
                getString(R.string.pref_max_num_events_summary_single));

        EditTextPreference dayRangePreference =
                (EditTextPreference) findPreference("calendar_day_range");
        dayRangePreference.setOnPreferenceChangeListener(new PreferenceSummaryHelper.RangeChangeListener(1, 99,
                getString(R.string.pref_calendar_day_range_summary),
                getString(R.string.pref_calendar_day_range_summary_single)));
        PreferenceSummaryHelper.setSummaryFormatted(dayRangePreference,
                getDayRange(getActivity()),
                getString(R.string.pref_calendar_day_range_summary),
                getString(R.string.pref_calendar_day_range_summary_single));
    }

    public static boolean isWholeDayEventsShown(Context context) {
        return android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context).getBoolean("calendar_show_whole_day_events", true);
    }

    /**
     * Returns the stored shared set or, before any selection has been saved, a new set with the ID
     * of every calendar, which is empty when loadCalendars returns null. The stored set belongs to
     * SharedPreferences and must be copied before it is changed.
     */
    public static Set<String> getSelectedCalendars(Context context) {
        Set<String> preference = android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet("calendar_selection", null);
        if (preference == null) {
            List<CalendarInfo> calendars = CalendarInfo.loadCalendars(context);
            preference = new HashSet<>();
            if (calendars != null) {
                for (CalendarInfo calendar : calendars) {
                    preference.add("" + calendar.calendarId);
                }
            }
        }
        return preference;
    }

    public static boolean isAlarmTimeShown(Context context) {
        return android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context).getBoolean("calendar_show_alarm_time", true);
    }

    /**
     * Stored as a string because an EditTextPreference edits it, and parsed on each read; defaults
     * to 7 days.
     */
    public static int getDayRange(Context context) {
        return Integer.parseInt(android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getString("calendar_day_range", "7"));
    }

    /**
     * Uses the same string storage as the day range, with a default of 20 events.
     */
    public static int getMaxNumEvents(Context context) {
        return Integer.parseInt(android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getString("calendar_max_num_events", "20"));
    }
}
