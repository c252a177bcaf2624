/*
 * Supplies the list factory for the continuous widget. One ContinuousWidgetFactory is created on
 * the first request and then reused, with its context refreshed each time.
 */
package com.jb.widget.agenda;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.jb.widget.agenda.adapter.ContinuousWidgetFactory;

public class ContinuousWidgetAdapterService extends RemoteViewsService {

    ContinuousWidgetFactory viewFactory;

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        if (viewFactory == null) {
            viewFactory = new ContinuousWidgetFactory(getApplicationContext());
        } else {
            viewFactory.setContext(getApplicationContext());
        }
        return viewFactory;
    }
}
