/*
 * Settings screen that chooses which calendars feed the widget, plus two content toggles. On
 * creation it loads the device calendars, groups them by account into one multi-select list per
 * account, and keeps the union of all choices in a single "calendar_selection" string set, which
 * getSelectedCalendarIds reads. Each per-account list also stores its own value under a key
 * derived from the account name. When one list changes, the shared set is rebuilt by removing that
 * account's ids and adding the new choice. If no selection was ever saved, every calendar counts
 * as selected.
 */
package com.jb.widget.agenda.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.MenuItem;

import com.jb.widget.util.PreferenceUtils;
import com.jb.widget.agenda.R;
import com.jb.widget.agenda.calendar.CalendarInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ContentPreferenceFragment extends PreferenceFragment {

  private void populateCalendarList() {
    // The global selection is read once, and every section's initial summary is computed from it.
    Set<String> selectedCalendarIds = getSelectedCalendarIds(getActivity());
    List<CalendarInfo> calendarInfoList = CalendarInfo.loadCalendars(getActivity());
    // Calendars are grouped by accountName, and section names are then sorted in String natural
    // order. For example, calendars from accounts "b", "a", "b" give sections ["a", "b"], with two
    // calendars under "b".
    Map<String, ArrayList<CalendarInfo>> sectionMap = new HashMap<>();
    List<String> sectionList = new ArrayList<>();
    if (calendarInfoList != null) {
      for (CalendarInfo calendarInfo : calendarInfoList) {
        ArrayList<CalendarInfo> calendars = sectionMap.get(calendarInfo.accountName);
        if (calendars == null) {
          calendars = new ArrayList<>();
          sectionMap.put(calendarInfo.accountName, calendars);
          sectionList.add(calendarInfo.accountName);
        }
        calendars.add(calendarInfo);
      }
      Collections.sort(sectionList);
    }

    PreferenceScreen preferenceScreen = getPreferenceScreen();
    PreferenceCategory preferenceCategory =
        (PreferenceCategory) findPreference("preference_category_calendars");

    // When no calendars load, a single disabled placeholder row is added in place of any lists.
    if (calendarInfoList == null || calendarInfoList.size() <= 0
        || sectionList.size() <= 0) {
      Preference preference = new Preference(preferenceScreen.getContext());
      preference.setTitle(R.string.pref_calendar_empty_title);
      preference.setSummary(R.string.pref_calendar_empty_summary);
      preference.setEnabled(false);
      preferenceCategory.addPreference(preference);
    } else {
      for (int i = 0; i < sectionList.size(); i++) {
        ArrayList<CalendarInfo> sectionCalendar = sectionMap.get(sectionList.get(i));
        MultiSelectListPreference multiSelectListPreference =
            new MultiSelectListPreference(preferenceScreen.getContext());
        multiSelectListPreference.setTitle(sectionList.get(i));

        // These are parallel arrays: display names shown to the user, and calendar ids stored as
        // strings. For example, id 7 becomes "7".
        CharSequence[] entries = new CharSequence[sectionCalendar.size()];
        CharSequence[] entryValues = new CharSequence[sectionCalendar.size()];
        for (int j = 0; j < sectionCalendar.size(); j++) {
          entries[j] = sectionCalendar.get(j).displayName;
          entryValues[j] = sectionCalendar.get(j).calendarId + "";
        }

        multiSelectListPreference.setEntries(entries);
        multiSelectListPreference.setEntryValues(entryValues);
        // The key depends only on the account name's hash, so the same account maps to the same
        // stored value each time the screen opens.
        multiSelectListPreference.setKey(
            "pref_calendar_selection_" + sectionList.get(i).hashCode());

        // A list that has never stored a value is preset to all of its account's calendars.
        // Otherwise its stored values are used for the summary.
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getStringSet(
            multiSelectListPreference.getKey(), null) == null) {
          Set<String> values = new HashSet<>();
          for (CalendarInfo calendarInfo : sectionCalendar) {
            values.add(calendarInfo.calendarId + "");
          }
          multiSelectListPreference.setValues(values);
        } else {
          updateCalendarSummary(multiSelectListPreference, multiSelectListPreference.getValues());
        }

        multiSelectListPreference.setOnPreferenceChangeListener(
            new Preference.OnPreferenceChangeListener() {
              @Override
              public boolean onPreferenceChange(Preference preference, Object newValue) {
                updateCalendarSummary((MultiSelectListPreference) preference, (Set<String>) newValue);
                // Work on a copy: the set returned by SharedPreferences must not be modified
                Set<String> selectedCalendarIds =
                    new HashSet<>(getSelectedCalendarIds(getActivity()));
                // newValue is this account's full new choice. Dropping every id this list offers
                // and then adding the chosen ones leaves other accounts untouched. For example,
                // shared {1,2,5} with this list offering {1,2} and the user picking {2} becomes
                // {5} and then {2,5}.
                CharSequence[] values =
                    ((MultiSelectListPreference) preference).getEntryValues();
                for (CharSequence value : values) {
                  selectedCalendarIds.remove(value.toString());
                }
                selectedCalendarIds.addAll((Set<String>) newValue);
                saveSelectedCalendars(getActivity(), selectedCalendarIds);
                // Returning true lets the list persist its own per-account value as well, which
                // keeps it in step with the shared set.
                return true;
              }
            });
        // The final summary comes from the global selection and replaces whatever the branch above
        // set.
        updateCalendarSummary(multiSelectListPreference, selectedCalendarIds);
        preferenceCategory.addPreference(multiSelectListPreference);
      }
    }
  }

  /**
   * commit writes synchronously, so later reads through getSelectedCalendarIds see the new set at
   * once.
   */
  private void saveSelectedCalendars(Context context, Set<String> values) {
    SharedPreferences sharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putStringSet("calendar_selection", values);
    editor.commit();
  }

  /**
   * Counts the entry values found in values and picks a summary. If every entry is selected it
   * shows "all", if exactly one it shows "single", and otherwise it shows the count. For example,
   * 3 of 3 gives "all", 1 gives "single", and 0 or 2 give the multi text with "0" or "2". In a
   * one-calendar list with that calendar selected, the "all" check wins.
   */
  private void updateCalendarSummary(MultiSelectListPreference multiSelectListPreference,
                                     Set<String> values) {
    List<String> selection = new ArrayList<>();
    for (CharSequence entryValue : multiSelectListPreference.getEntryValues()) {
      for (String value : values) {
        if (entryValue.toString().equals(value)) {
          selection.add(entryValue.toString());
          break;
        }
      }
    }
    if (selection.size() == multiSelectListPreference.getEntries().length) {
      multiSelectListPreference.setSummary(R.string.pref_calendar_summary_select_calendars_all);
    } else if (selection.size() == 1) {
      multiSelectListPreference.setSummary(R.string.pref_calendar_summary_select_calendars_single);
    } else {
      multiSelectListPreference.setSummary(getActivity()
          .getString(R.string.pref_calendar_summary_select_calendars_multi, "" + selection.size()));
    }
  }

  public static boolean isWholeDayEventsShown(Context context) {
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    return sharedPref.getBoolean("calendar_show_whole_day_events", true);
  }

  /**
   * A missing key means nothing was saved yet, so every calendar on the device is returned as
   * selected. This fallback is not written back to preferences.
   */
  public static Set<String> getSelectedCalendarIds(Context context) {
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    Set<String> selectedCalendarIds = sharedPref.getStringSet("calendar_selection", null);
    if (selectedCalendarIds == null) {
      List<CalendarInfo> calendarInfoList = CalendarInfo.loadCalendars(context);
      selectedCalendarIds = new HashSet<>();
      for (CalendarInfo calendarInfo : calendarInfoList) {
        selectedCalendarIds.add(calendarInfo.calendarId + "");
      }
    }
    return selectedCalendarIds;
  }

  public static boolean isAlarmTimeShown(Context context) {
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    return sharedPref.getBoolean("calendar_show_alarm_time", true);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    addPreferencesFromResource(R.xml.pref_content);
    setHasOptionsMenu(true);

    // This must run after addPreferencesFromResource, because it looks up the calendars category
    // defined in that XML.
    populateCalendarList();

    PreferenceUtils.initSwitch((SwitchPreference) findPreference("calendar_show_whole_day_events"),
        isWholeDayEventsShown(getActivity()));
    PreferenceUtils.initSwitch((SwitchPreference) findPreference("calendar_show_alarm_time"),
        isAlarmTimeShown(getActivity()));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      getActivity().onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
