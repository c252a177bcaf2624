/*
 * Shows a settings screen of four on/off switches controlling what agenda entries display, and
 * offers static getters and setters that read and write the same keys in the default shared
 * preferences. onCreatePreferences inflates the screen, then hands each switch to
 * SwitchSummaryListener with the value its getter reads, so switch state and summary match storage
 * before the user touches anything. When a key is absent, the getters default to true for
 * alarm/recurring icons and calendar name and to false for color bar and dividers. Only calendar
 * name and dividers have setters.
 */
package com.jb.widget.agenda.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.PreferenceManager;

import com.jb.widget.agenda.R;
import com.jb.widget.util.SwitchSummaryListener;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CalendarVisibilityFragment extends BasePreferenceFragment {

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		super.onCreatePreferences(savedInstanceState, rootKey);
		// The XML must be added before the lookups below, because findPreference returns null for
		// keys not yet in the hierarchy and bindSummary would then fail on the null preference.
		this.addPreferencesFromResource(R.xml.pref_visibility);

		// Reading the value through the getter, instead of letting the switch read storage, means
		// a missing key shows the same default the widget itself uses.
		SwitchSummaryListener.bindSummary((SwitchPreference) findPreference("calendar_show_alarm_recurring_icons"),
				CalendarVisibilityFragment.isShowAlarmRecurringIcons(getActivity()));
		SwitchSummaryListener.bindSummary((SwitchPreference) findPreference("calendar_show_dividers"),
				CalendarVisibilityFragment.isShowDividers(getActivity()));
		SwitchSummaryListener.bindSummary((SwitchPreference) findPreference("calendar_show_calendar_name"),
				CalendarVisibilityFragment.isShowCalendarName(getActivity()));
		SwitchSummaryListener.bindSummary((SwitchPreference) findPreference("calendar_show_calendar_color_bar"),
				CalendarVisibilityFragment.isShowCalendarColorBar(getActivity()));
	}

	public static boolean isShowAlarmRecurringIcons(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("calendar_show_alarm_recurring_icons", true);
	}

	public static boolean isShowCalendarName(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("calendar_show_calendar_name", true);
	}

	public static boolean isShowCalendarColorBar(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("calendar_show_calendar_color_bar", false);
	}

	public static boolean isShowDividers(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("calendar_show_dividers", false);
	}

	public static void setShowCalendarName(Context context, boolean value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("calendar_show_calendar_name", value);
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a getter called right after already sees the new value.
		editor.apply();
	}

	public static void setShowDividers(Context context, boolean value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("calendar_show_dividers", value);
		editor.apply();
	}
}
