/*
 * Makes a switch preference's summary show on or off text. bindSummary moves the switch's own
 * on/off labels into a new listener as summary texts, gives the switch the app's default labels,
 * sets the checked state and summary, then registers the listener so each later toggle updates the
 * summary.
 */
package com.jb.widget.util;

import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.Preference;

import com.jb.widget.agenda.R;

public class SwitchSummaryListener implements Preference.OnPreferenceChangeListener {
	String onText = "";
	String offText = "";

	public static void bindSummary(SwitchPreference pref, boolean value) {
		SwitchSummaryListener listener = new SwitchSummaryListener();
		// The labels must be read before the next two lines overwrite them.
		listener.onText = pref.getSwitchTextOn().toString();
		listener.offText = pref.getSwitchTextOff().toString();
		pref.setSwitchTextOn(R.string.switch_on_default);
		pref.setSwitchTextOff(R.string.switch_off_default);
		pref.setChecked(value);
		listener.updateSummary(pref, value);
		pref.setOnPreferenceChangeListener(listener);
	}


	@Override
	public boolean onPreferenceChange(Preference preference, Object o) {
		SwitchPreference pref = (SwitchPreference) preference;
		updateSummary(pref, (boolean) o);
		// Returning true lets the preference store the new value.
		return true;
	}

	private void updateSummary(SwitchPreference pref, boolean value) {
		pref.setSummary(value ? onText : offText);
	}
}
