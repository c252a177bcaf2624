/*
 * Settings screen for the widget's action toggles, with static readers that other code can call to
 * get each toggle's stored value. All three keys default to true when nothing has been saved.
 * onCreate seeds each switch from the same readers, so the screen shows exactly what those readers
 * return.
 */
package com.jb.widget.agenda.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.MenuItem;

import com.jb.widget.util.PreferenceUtils;
import com.jb.widget.agenda.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ActionPreferenceFragment extends PreferenceFragment {

  /**
   * Each reader asks the default shared preferences on every call, so a value saved by this screen
   * is returned on the next read.
   */
  public static boolean isDaySwitchingEnabled(Context context) {
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    return sharedPref.getBoolean("calendar_enable_day_switching", true);
  }

  public static boolean isShowAlarmActionEnabled(Context context) {
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    return sharedPref.getBoolean("calendar_show_alarm_action", true);
  }

  public static boolean isSwitchAlarmActionEnabled(Context context) {
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    return sharedPref.getBoolean("calendar_switch_alarm_action", true);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    addPreferencesFromResource(R.xml.pref_actions);
    // Enabling the options menu is what routes the home (up) item to onOptionsItemSelected below.
    setHasOptionsMenu(true);

    PreferenceUtils.initSwitch((SwitchPreference) findPreference("calendar_enable_day_switching"),
        isDaySwitchingEnabled(getActivity()));
    PreferenceUtils.initSwitch((SwitchPreference) findPreference("calendar_show_alarm_action"),
        isShowAlarmActionEnabled(getActivity()));
    PreferenceUtils.initSwitch((SwitchPreference) findPreference("calendar_switch_alarm_action"),
        isSwitchAlarmActionEnabled(getActivity()));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // The up arrow is handled like Back in the hosting activity. Any other item falls through to
    // the default handling.
    if (id == android.R.id.home) {
      getActivity().onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
