package com.jb.widget.agenda.settings;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.view.MenuItem;

import com.jb.widget.agenda.components.SeekBarPreference;

public abstract class BasePreferenceFragment extends android.support.v7.preference.f {
    @Override
    public void a(Bundle bundle, String s) {
        c(true);
    }

    @Override
    public boolean a(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            l().onBackPressed();
            return true;
        }
        return super.a(item);
    }

    @Override
    public void b(Preference preference) {
        // The default handling runs only when SeekBarPreference.showDialogFor returns false.
        if (!SeekBarPreference.showDialogFor(this, preference)) {
            super.b(preference);
        }
    }
}
