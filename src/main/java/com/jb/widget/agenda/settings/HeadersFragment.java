/*
 * Root settings screen listing the entries from pref_headers. While it is visible, the action bar
 * shows the app logo instead of the up arrow. When it pauses it puts the up arrow back, so screens
 * shown after it have Up again.
 */
package com.jb.widget.agenda.settings;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.jb.widget.agenda.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HeadersFragment extends BasePreferenceFragment {

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        super.onCreatePreferences(bundle, s);
        addPreferencesFromResource(R.xml.pref_headers);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after super so the list view exists before its divider and divider height are
        // changed.
        super.onViewCreated(view, savedInstanceState);

        // Hide the list dividers
        setDivider(new ColorDrawable(Color.TRANSPARENT));
        setDividerHeight(0);
    }

    /**
     * Also runs when the user returns to this screen, restoring the logo that this fragment's
     * onPause switched off.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The same getSupportActionBar() result is read before each call and checked for null first.
        if (((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
            ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayUseLogoEnabled(true);
            ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setLogo(R.drawable.padded_calendar);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This reverses the calls made in onResume(), using the opposite boolean values, and leaves the
        // icon as it was.
        if (((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
            ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayUseLogoEnabled(false);
        }
    }
}
