/*
 * Settings screen for the widget's buttons and their colouring, loaded from pref_buttons.
 * onCreatePreferences binds the summary of each of five switches to its stored value, and static
 * readers let widget code read the same keys without the fragment.
 */
package com.jb.widget.agenda.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.jb.widget.agenda.R;
import com.jb.widget.util.SwitchSummaryListener;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ButtonsFragment extends BasePreferenceFragment {
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        super.onCreatePreferences(bundle, s);
        addPreferencesFromResource(R.xml.pref_buttons);

        // Each key passed to findPreference must match the key its static reader uses, so the
        // switch and the widget code share one stored value.
        SwitchSummaryListener.bindSummary(((SwitchPreference) findPreference("calendar_show_action_buttons")),
                areActionButtonsShown(getActivity()));
        SwitchSummaryListener.bindSummary(((SwitchPreference) findPreference("calendar_show_alarm_action")),
                isAlarmActionShown(getActivity()));
        SwitchSummaryListener.bindSummary(((SwitchPreference) findPreference("calendar_use_wallpaper_colors")),
                isWallpaperColorsEnabled(getActivity()));
        SwitchSummaryListener.bindSummary(((SwitchPreference) findPreference("calendar_switch_alarm_action")),
                isAlarmSwitchShown(getActivity()));
        SwitchSummaryListener.bindSummary(((SwitchPreference) findPreference("calendar_show_button_shadow")),
                isButtonShadowShown(getActivity()));
    }

    /**
     * Every boolean reader here defaults to true, so each button option is on until the user
     * changes it.
     */
    public static boolean isWallpaperColorsEnabled(Context context) {
        return android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context).getBoolean("calendar_use_wallpaper_colors", true);
    }

    public static boolean isAlarmActionShown(Context context) {
        return android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context).getBoolean("calendar_show_alarm_action", true);
    }

    public static boolean areActionButtonsShown(Context context) {
        return android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context).getBoolean("calendar_show_action_buttons", true);
    }

    public static boolean isAlarmSwitchShown(Context context) {
        return android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context).getBoolean("calendar_switch_alarm_action", true);
    }

    public static boolean isButtonShadowShown(Context context) {
        return android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context).getBoolean("calendar_show_button_shadow", true);
    }

    /**
     * Stored as an int color; when absent, the colorpicker20 resource color is used, resolved
     * through this context's resources.
     */
    public static int getButtonColor(Context context) {
        return android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context).getInt("calendar_button_color",
                context.getResources().getColor(R.color.colorpicker20));
    }
}
