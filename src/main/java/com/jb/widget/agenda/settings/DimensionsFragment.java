/*
 * Settings screen for the size scales of the widget's font, card padding and day spacing, loaded
 * from pref_dimensions. A seek bar stores each scale as an int percentage. A reset entry puts all
 * three back to 100, and static getters turn the percentages into float factors for layout code.
 */
package com.jb.widget.agenda.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.preference.Preference;

import com.jb.widget.agenda.R;
import com.jb.widget.agenda.components.SeekBarPreference;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DimensionsFragment extends BasePreferenceFragment {
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        super.onCreatePreferences(bundle, s);
        addPreferencesFromResource(R.xml.pref_dimensions);

        SeekBarPreference fontPreference =
                (SeekBarPreference) findPreference("calendar_font_scale");

        Preference resetPreference = findPreference("calendar_dimension_reset");
        // Looks each seek bar up again when clicked; progress 100 returns each scale to the
        // getters' default factor of 1.0.
        resetPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SeekBarPreference fontPreference =
                        (SeekBarPreference) DimensionsFragment.this.findPreference("calendar_font_scale");
                fontPreference.setProgress(100);
                SeekBarPreference cardContentPreference =
                        (SeekBarPreference) DimensionsFragment.this.findPreference("calendar_card_content_padding_scale");
                cardContentPreference.setProgress(100);
                SeekBarPreference daySpacingPreference =
                        (SeekBarPreference) DimensionsFragment.this.findPreference("calendar_day_spacing_scale");
                daySpacingPreference.setProgress(100);
                return true;
            }
        });
    }

    /**
     * Divides the stored percentage by 100, e.g. 150 gives 1.5f and the default 100 gives 1.0f;
     * the divisor is a float, so 85 gives 0.85f rather than 0.
     */
    public static float getFontScale(Context context) {
        return android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context).getInt("calendar_font_scale", 100) / 100.0f;
    }

    public static float getDaySpacingScale(Context context) {
        return android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context).getInt("calendar_day_spacing_scale", 100) / 100.0f;
    }

    public static float getCardContentPaddingScale(Context context) {
        return android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context).getInt("calendar_card_content_padding_scale", 100)
                / 100.0f;
    }
}
