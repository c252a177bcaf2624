/*
 * Shows the About preference screen from the pref_about resource and fills in the version summary.
 * A click on the support entry opens a mail composer. The toolbar Up button is routed to the
 * activity's Back handling.
 */
package com.jb.widget.about;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.MenuItem;

import com.jb.widget.agenda.R;

/**
 * About fragment for {@link com.jb.widget.BaseSettingsActivity} implementations.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AboutFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        addPreferencesFromResource(R.xml.pref_about);
        setHasOptionsMenu(true); // Required to get menu callbacks

        final Preference versionPref = findPreference("version");
        versionPref.setSummary("1.61");

        final Preference supportPref = findPreference("support");
        supportPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // ACTION_SENDTO with a mailto URI resolves only to apps that handle mail
                // addresses.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:support@mail.example"));
                try {
                    // Any failure to start, such as having no mail app installed, is swallowed,
                    // and the click is still reported as handled.
                    AboutFragment.this.startActivity(emailIntent);
                } catch (Exception ignored) {
                }

                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // When the screen was opened through onPreferenceStartFragment, Back pops the
            // back-stack entry added there and returns to the previous settings screen.
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
