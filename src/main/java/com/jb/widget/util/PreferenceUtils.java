/*
 * Sets up a framework SwitchPreference so that its summary follows its state. The switch texts
 * from XML become the on and off summaries, the switch itself gets default texts, and a change
 * listener swaps the summary.
 */
package com.jb.widget.util;

import android.preference.Preference;
import android.preference.SwitchPreference;

import com.jb.widget.agenda.R;

public class PreferenceUtils {

	/**
	 * The framework-switch counterpart of {@link SwitchSummaryListener#bindSummary}: the switch
	 * texts from XML become the on and off summaries.
	 */
	public static void initSwitch(SwitchPreference pref, boolean value) {
		final String onText = pref.getSwitchTextOn().toString();
		final String offText = pref.getSwitchTextOff().toString();
		// The texts are read before these two calls replace them, so the summaries keep the XML
		// values.
		pref.setSwitchTextOn(R.string.switch_on_default);
		pref.setSwitchTextOff(R.string.switch_off_default);
		pref.setChecked(value);
		pref.setSummary(value ? onText : offText);
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object o) {
				preference.setSummary((boolean) o ? onText : offText);
				// Returning true lets the new value be stored.
				return true;
			}
		});
	}
}
