/*
 * Supplies the list factory for the today widget. One TodayWidgetFactory is created on the first
 * request and returned again on later ones after its context is reset.
 */
package com.jb.widget.agenda;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.jb.widget.agenda.adapter.TodayWidgetFactory;

public class TodayWidgetAdapterService extends RemoteViewsService {

    TodayWidgetFactory viewFactory;

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        if (viewFactory == null) {
            viewFactory = new TodayWidgetFactory(getApplicationContext());
        } else {
            viewFactory.setContext(getApplicationContext());
        }
        return viewFactory;
    }
}
