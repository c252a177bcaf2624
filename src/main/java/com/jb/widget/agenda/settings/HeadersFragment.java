package com.jb.widget.agenda.settings;

import android.annotation.TargetApi;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.jb.widget.agenda.R;

@TargetApi(11)
public class HeadersFragment extends BasePreferenceFragment {

    @Override
    public void a(Bundle bundle, String s) {
        super.a(bundle, s);
        e(R.xml.pref_headers);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        // Hide the list dividers
        a(new ColorDrawable(0));
        d(0);
    }

    @Override
    public void t() {
        super.t();
        // The same g() result is read before each call and checked for null first.
        if (((android.support.v7.app.c) l()).g() != null) {
            ((android.support.v7.app.c) l()).g().c(false);
            ((android.support.v7.app.c) l()).g().a(true);
            ((android.support.v7.app.c) l()).g().b(true);
            ((android.support.v7.app.c) l()).g().a(R.drawable.padded_calendar);
        }
    }

    @Override
    public void u() {
        super.u();
        // This reverses the calls made in t(), using the opposite boolean values, and leaves the
        // icon as it was.
        if (((android.support.v7.app.c) l()).g() != null) {
            ((android.support.v7.app.c) l()).g().c(true);
            ((android.support.v7.app.c) l()).g().a(false);
            ((android.support.v7.app.c) l()).g().b(false);
        }
    }
}
