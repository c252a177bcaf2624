/*
 * Common base for the settings screens: it turns on the options menu so the action bar home button
 * reaches onOptionsItemSelected, where it acts as Back, and it routes dialog requests to
 * SeekBarPreference first.
 */
package com.jb.widget.agenda.settings;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.view.MenuItem;

import com.jb.widget.agenda.components.SeekBarPreference;

public abstract class BasePreferenceFragment extends android.support.v7.preference.PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // showDialogFor returns false for preferences it does not handle, and these get the
        // library's default dialog.
        if (!SeekBarPreference.showDialogFor(this, preference)) {
            super.onDisplayPreferenceDialog(preference);
        }
    }
}
