/*
 * Draws the continuously scrolling agenda widget on top of CalendarWidget. The list's top inset
 * comes from one of two dimensions, chosen by whether dividers are shown. The list is bound to
 * ContinuousWidgetAdapterService, and the header title and both chevrons are hidden before the
 * remaining list setup is handed to the superclass.
 */
package com.jb.widget.agenda;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.jb.widget.agenda.settings.CalendarVisibilityFragment;

/**
 * Continuous scrolling widget.
 */
public class ContinuousWidgetProvider extends CalendarWidget {
    @Override
    protected int getLayoutId() {
        return R.layout.widget_continuous;
    }

    @Override
    protected void updateHeaderPadding(Context context, RemoteViews views) {
        super.updateHeaderPadding(context, views);
        //listview top inset depends on whether dividers are shown
        int listviewPadding = context.getResources().getDimensionPixelSize(R.dimen.widget_continuous_list_inset);
        // When dividers are on, the divider inset replaces the default one.
        if (CalendarVisibilityFragment.isShowDividers(context)) {
            listviewPadding = context.getResources().getDimensionPixelSize(R.dimen.widget_continuous_list_inset_divider);
        }
        // Only the top padding is set; left, right and bottom become 0.
        views.setViewPadding(R.id.widget_listView, 0, listviewPadding, 0, 0);
    }

    @Override
    protected void updateListView(RemoteViews views, boolean hasCalendarPermission, int widgetId, Context context) {
        Intent continuousIntent = new Intent(context, ContinuousWidgetAdapterService.class);
        views.setRemoteAdapter(R.id.widget_listView, continuousIntent);

        //the continuous widget hides the header title and chevrons
        views.setViewVisibility(R.id.widget_calendar_header_layout, View.INVISIBLE);
        views.setViewVisibility(R.id.widget_title_text, View.GONE);
        views.setViewVisibility(R.id.widget_calendar_icon_chevron_left, View.GONE);
        views.setViewVisibility(R.id.widget_calendar_icon_chevron_right, View.GONE);

        // Super runs after the visibility calls, so any visibility it sets on these same views
        // takes effect over them.
        super.updateListView(views, hasCalendarPermission, widgetId, context);
    }
}
