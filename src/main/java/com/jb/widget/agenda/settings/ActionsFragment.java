/*
 * Settings screen for the widget's actions, loaded from pref_actions; its one switch has its
 * summary bound to the stored state, and a static reader exposes that state to other code.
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
public class ActionsFragment extends BasePreferenceFragment {
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        super.onCreatePreferences(bundle, s);
        addPreferencesFromResource(R.xml.pref_actions);

        SwitchSummaryListener.bindSummary(
                ((SwitchPreference) findPreference("calendar_enable_day_switching")),
                isDaySwitchingEnabled(getActivity()));
    }

    /**
     * Defaults to true, so day switching is on until the user turns it off.
     */
    public static boolean isDaySwitchingEnabled(Context context) {
        return android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context).getBoolean("calendar_enable_day_switching", true);
    }
}
