/*
 * Hosts the app's preference screens and swaps in a sub-screen when a preference that opens one is
 * clicked. The preference library calls onPreferenceStartFragment with the clicked Preference, and
 * its key picks a fragment class. That fragment replaces the whole content view and is pushed onto
 * the back stack, so Back returns to the previous screen. The Up arrow is turned off when the
 * activity is created, and subclasses can turn it on through setUpEnabled.
 */
package com.jb.widget;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.jb.widget.about.AboutFragment;
import com.jb.widget.agenda.settings.ActionsFragment;
import com.jb.widget.agenda.settings.ButtonsFragment;
import com.jb.widget.agenda.settings.CalendarVisibilityFragment;
import com.jb.widget.agenda.settings.CalendarsFragment;
import com.jb.widget.agenda.settings.DimensionsFragment;
import com.jb.widget.agenda.settings.DisplayFragment;
import com.jb.widget.agenda.settings.TimeFormatFragment;
import com.jb.widget.util.DebugLog;

/**
 * Base activity hosting the settings fragments.
 */
public abstract class BaseSettingsActivity extends android.support.v7.app.AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat fragmentCaller, Preference pref) {
        DebugLog.log("preference start fragment");
        DebugLog.log(pref.getKey());
        // Instantiate the new Fragment
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        // Stays null for any key not listed below, and in that case no transaction is committed.
        PreferenceFragmentCompat fragment = null;
        // The value of pref.getKey() selects the fragment here and is also passed to t.replace and t.addToBackStack
        // below, so the keys must stay in step with the preference XML.
        switch (pref.getKey()) {
            case "pref_format":
                fragment = new TimeFormatFragment();
                break;
            case "pref_buttons":
                fragment = new ButtonsFragment();
                break;
            case "pref_display":
                fragment = new DisplayFragment();
                break;
            case "pref_visibility":
                fragment = new CalendarVisibilityFragment();
                break;
            case "pref_content":
                fragment = new CalendarsFragment();
                break;
            case "pref_action":
                fragment = new ActionsFragment();
                break;
            case "pref_about":
                fragment = new AboutFragment();
                break;
            case "pref_dimensions":
                fragment = new DimensionsFragment();
                break;
        }
        if (fragment != null) {
            // Replacing android.R.id.content swaps out the entire visible screen. The key doubles
            // as the fragment tag, so findFragmentByTag with the same key finds this fragment
            // again.
            t.replace(android.R.id.content, fragment, pref.getKey());
            // Naming the back-stack entry after the key lets a Back press or popBackStack return
            // to the screen that was showing before.
            t.addToBackStack(pref.getKey());
            t.commit();
        }
        // Returns true even when no fragment matched, so the click is always reported as handled
        // and the library starts nothing on its own.
        return true;
    }

    /**
     * When getSupportActionBar() returns null this does nothing.
     */
    protected void setUpEnabled(final boolean enabled) {
        android.support.v7.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The top-level screen starts without an Up arrow.
        setUpEnabled(false);

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }
}
