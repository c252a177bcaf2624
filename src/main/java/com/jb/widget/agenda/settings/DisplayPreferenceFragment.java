/*
 * Settings screen for the widget's appearance, with static readers for each stored display option.
 * The theme is stored as one of five strings, and getThemeSelection maps it to an index 0–4
 * matching the positions in themeValues, so the two convert a stored value back into its canonical
 * string. Choosing a theme updates its summary and enables the event background colour only for
 * the two colour themes. Choosing "calendar_color" also switches the calendar-name toggle off.
 */
package com.jb.widget.agenda.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.MenuItem;

import com.jb.widget.util.PreferenceUtils;
import com.jb.widget.agenda.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DisplayPreferenceFragment extends PreferenceFragment {

  /**
   * A value outside the five known strings leaves the summary as it was.
   */
  private void updateThemeSummary(ListPreference listPreference, String value) {
    if (value.equals("light")) {
      listPreference.setSummary(getResources()
          .getString(R.string.pref_calendar_theme_selection_summary_light));
    } else if (value.equals("dark")) {
      listPreference.setSummary(getResources()
          .getString(R.string.pref_calendar_theme_selection_summary_dark));
    } else if (value.equals("system")) {
      listPreference.setSummary(getResources()
          .getString(R.string.pref_calendar_theme_selection_summary_auto_system));
    } else if (value.equals("calendar_color")) {
      listPreference.setSummary(getResources()
          .getString(R.string.pref_calendar_theme_selection_summary_calendar_color));
    } else if (value.equals("custom_color")) {
      listPreference.setSummary(getResources()
          .getString(R.string.pref_calendar_theme_selection_summary_custom_color));
    }
  }

  /**
   * The background colour row is enabled only for "calendar_color" or "custom_color"; it is
   * disabled for every other theme.
   */
  private void updateEventBackgroundEnabled(String value) {
    Preference eventBackgroundPreference =
        findPreference("calendar_event_background_color");
    eventBackgroundPreference.setEnabled(value.equals("calendar_color") || value.equals("custom_color"));
  }

  public static boolean isAlarmRecurringIconsShown(Context context) {
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    return sharedPref.getBoolean("calendar_show_alarm_recurring_icons", true);
  }

  /**
   * The order here must match the index getThemeSelection returns for each string, because the
   * index is used to look up entries in this array.
   */
  private static final CharSequence[] themeValues = {"light", "dark", "system",
      "calendar_color", "custom_color"};

  /**
   * A missing key reads as "system", and any unrecognised string falls to the default label that
   * shares the "system" case, so both return 2.
   */
  public static int getThemeSelection(Context context) {
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    switch (sharedPref.getString("calendar_theme_selection", "system")) {
      case "light": {
        return 0;
      }
      case "dark": {
        return 1;
      }
      default:
      case "system": {
        return 2;
      }
      case "calendar_color": {
        return 3;
      }
      case "custom_color": {
        return 4;
      }
    }
  }

  public static boolean isRoundDesignEnabled(Context context) {
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    return sharedPref.getBoolean("calendar_design_round", false);
  }

  public static boolean isCalendarNameShown(Context context) {
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    return sharedPref.getBoolean("calendar_show_calendar_name", true);
  }

  public static boolean isWallpaperColorsUsed(Context context) {
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    return sharedPref.getBoolean("calendar_use_wallpaper_colors", true);
  }

  /**
   * Colours are stored as ints. When the key is unset, the resource colour is looked up on each
   * call and is never saved.
   */
  public static int getButtonColor(Context context) {
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    return sharedPref.getInt("calendar_button_color",
        context.getResources().getColor(R.color.colorpicker20));
  }

  public static int getEventBackgroundColor(Context context) {
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    return sharedPref.getInt("calendar_event_background_color",
        context.getResources().getColor(R.color.white));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    addPreferencesFromResource(R.xml.pref_display);
    setHasOptionsMenu(true);

    PreferenceUtils.initSwitch((SwitchPreference) findPreference("calendar_show_alarm_recurring_icons"),
        isAlarmRecurringIconsShown(getActivity()));
    PreferenceUtils.initSwitch((SwitchPreference) findPreference("calendar_design_round"),
        isRoundDesignEnabled(getActivity()));

    final SwitchPreference calendarNameToggle =
        (SwitchPreference) findPreference("calendar_show_calendar_name");
    PreferenceUtils.initSwitch(calendarNameToggle, isCalendarNameShown(getActivity()));

    Preference eventBackgroundPreference =
        findPreference("calendar_event_background_color");
    // updateEventBackgroundEnabled below recomputes this for both colour themes, so that later
    // call decides the row's initial state.
    eventBackgroundPreference.setEnabled(getThemeSelection(getActivity()) == 3);

    final ListPreference themePreference =
        (ListPreference) findPreference("calendar_theme_selection");
    // The entry values are set in code, so the strings the list stores are exactly the ones
    // getThemeSelection and updateThemeSummary compare against.
    themePreference.setEntryValues(themeValues);
    themePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        updateThemeSummary((ListPreference) preference, (String) newValue);
        // Picking the calendar-colour theme only switches the name toggle off. Leaving that theme
        // does not turn the toggle back on.
        if (newValue.equals("calendar_color")) {
          calendarNameToggle.setChecked(false);
        }
        updateEventBackgroundEnabled((String) newValue);
        // Returning true accepts the change, so the ListPreference stores newValue.
        return true;
      }
    });

    PreferenceUtils.initSwitch((SwitchPreference) findPreference("calendar_use_wallpaper_colors"),
        isWallpaperColorsUsed(getActivity()));

    // The stored value is mapped through its index back to a string, so an unrecognised value is
    // treated as "system" and leaves the row disabled.
    updateEventBackgroundEnabled(themeValues[getThemeSelection(getActivity())].toString());

    // The summary is set here once from the current value, and later changes update it through the
    // listener.
    updateThemeSummary(themePreference, themePreference.getValue());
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
