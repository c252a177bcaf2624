/*
 * Validates integer preferences that arrive as strings and shows the value in the preference
 * summary. RangeChangeListener accepts a value only inside its inclusive range and then calls
 * setSummaryFormatted to write the summary.
 */
package com.jb.widget.agenda.card;

import android.support.v7.preference.Preference;

public class PreferenceSummaryHelper {
    public static class RangeChangeListener implements Preference.OnPreferenceChangeListener {

        int min;
        int max;
        String format = null;
        String singleFormat = null;

        public RangeChangeListener(int min, int max, String format, String singleFormat) {
            this.min = min;
            this.max = max;
            this.format = format;
            this.singleFormat = singleFormat;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (newValue == null) {
                return false;
            }
            try {
                int value = Integer.parseInt((String) newValue);

                if (value >= min && value <= max) {
                    PreferenceSummaryHelper.setSummaryFormatted(preference, value, format, singleFormat);
                    return true;
                }
            } catch (Exception e) {

            }
            return false;
        }
    }

    /**
     * Without a format, the summary is just the plain number.
     */
    public static void setSummaryFormatted(Preference preference, int value, String format, String singleFormat) {
        String description = null;
        if (format != null) {
            // singleFormat is applied only when the value is exactly 1. All other values use
            // format.
            if (singleFormat != null && value == 1) {
                description = String.format(singleFormat, value);
            } else {
                description = String.format(format, value);
            }
        } else {
            description = String.format("%1$d", value);
        }
        preference.setSummary(description);
    }
}
