/*
 * Settings screen for time and date formatting, loaded from pref_format, with two switches bound
 * to summaries and static readers for widget code.
 */
package com.jb.widget.agenda.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;
import android.text.format.DateFormat;

import com.jb.widget.agenda.R;
import com.jb.widget.util.SwitchSummaryListener;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TimeFormatFragment extends BasePreferenceFragment {
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        super.onCreatePreferences(bundle, s);
        addPreferencesFromResource(R.xml.pref_format);
        SharedPreferences preferences = android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(getActivity());
        // On first open the effective default, the system 24-hour setting, is written under the
        // key so the switch shows it; afterwards the stored value wins, and later system changes
        // no longer affect it.
        if (!preferences.contains("calendar_time_format_use_24_hours")) {
            preferences.edit().putBoolean("calendar_time_format_use_24_hours",
                    isTimeFormat24Hours(getActivity())).commit();
        }

        SwitchPreference time24Preference = (SwitchPreference) findPreference("calendar_time_format_use_24_hours");
        SwitchSummaryListener.bindSummary(time24Preference, isTimeFormat24Hours(getActivity()));

        SwitchPreference alwaysShowDatePreference = (SwitchPreference) findPreference("calendar_always_show_date");
        SwitchSummaryListener.bindSummary(alwaysShowDatePreference, isAlwaysShowDate(getActivity()));
    }

    /**
     * Until a value is stored, falls back to whether the device uses 24-hour format.
     */
    public static boolean isTimeFormat24Hours(Context context) {
        return android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("calendar_time_format_use_24_hours",
                        DateFormat.is24HourFormat(context));
    }

    /**
     * Off unless the user turns it on.
     */
    public static boolean isAlwaysShowDate(Context context) {
        return android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("calendar_always_show_date", false);
    }
}
