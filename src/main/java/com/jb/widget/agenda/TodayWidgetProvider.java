/*
 * Draws the agenda widget that shows either today's or tomorrow's events, with the choice kept as
 * a shared preference flag. Tapping the header sends a SWITCH_DAY broadcast back to this provider.
 * The provider then flips the flag, updates the title and chevrons in place, asks the list to
 * reload and runs a full refresh. onUpdate resets the flag to today whenever day switching is off.
 * updateListView binds the list to TodayWidgetAdapterService, sets the header text and scales its
 * fonts.
 */
package com.jb.widget.agenda;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.jb.widget.agenda.settings.ActionsFragment;
import com.jb.widget.agenda.settings.CalendarVisibilityFragment;
import com.jb.widget.agenda.settings.DimensionsFragment;
import com.jb.widget.agenda.settings.DisplayFragment;
import com.jb.widget.util.DateTextFormatter;
import com.jb.widget.util.DebugLog;

import java.util.Random;

/**
 * Android Today Widget
 */
public class TodayWidgetProvider extends CalendarWidget {

    /**
     * Title and chevrons follow the flag: tomorrow shows only the left chevron, and today shows
     * only the right chevron.
     */
    private void updateViews(RemoteViews views, Context context) {
        if (isShowTomorrow(context)) {
            views.setTextViewText(R.id.widget_title_text, DateTextFormatter.getTomorrowString());
            views.setViewVisibility(R.id.widget_calendar_icon_chevron_left, View.VISIBLE);
            views.setViewVisibility(R.id.widget_calendar_icon_chevron_right, View.GONE);
        } else {
            views.setTextViewText(R.id.widget_title_text, DateTextFormatter.getTodayString());
            views.setViewVisibility(R.id.widget_calendar_icon_chevron_left, View.GONE);
            views.setViewVisibility(R.id.widget_calendar_icon_chevron_right, View.VISIBLE);
        }
    }

    /**
     * The flag lives in the private "prefs" file, so it is shared by every widget of this provider
     * rather than held per widget id.
     */
    public static void setShowTomorrow(Context context, boolean showTomorrow) {
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("show_tomorrow", showTomorrow);
        // commit() writes to disk before returning, and the in-memory value is readable at once.
        editor.commit();
    }

    public static boolean isShowTomorrow(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Defaults to false, so before the first switch the widget shows today.
        return prefs.getBoolean("show_tomorrow", false);
    }

    private void refreshDayChoice(Context context) {
        DebugLog.log("calendar widget day choice update");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final ComponentName thisWidget = new ComponentName(context, getClass());
        int[] widgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        if (widgetIds != null && widgetIds.length > 0) {
            // Builds a bare RemoteViews that holds only the title and chevron changes.
            // partiallyUpdateAppWidget merges it into each widget without rebuilding the rest of
            // the layout.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId());
            updateViews(remoteViews, context);
            appWidgetManager.partiallyUpdateAppWidget(widgetIds, remoteViews);
            // Marks each widget's list data as stale so its factory reloads the rows for the newly
            // chosen day.
            appWidgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.widget_listView);
        }
    }

    @Override
    protected void updateHeaderPadding(Context context, RemoteViews views) {
        super.updateHeaderPadding(context, views);
        //divider config
        int dividerVisibility = View.GONE;
        // The divider shows only when dividers are enabled and the event background transparency
        // is exactly 100. Any other value, such as 80, leaves it hidden.
        if (CalendarVisibilityFragment.isShowDividers(context) && DisplayFragment.getEventBackgroundTransparency(context) == 100) {
            dividerVisibility = View.VISIBLE;
        }
        views.setViewVisibility(R.id.widget_calendar_today_header_divider, dividerVisibility);
    }

    @Override
    protected void updateListView(RemoteViews views, boolean hasCalendarPermission, int widgetId, Context context) {
        // Super runs first, so the adapter, title and chevron settings below take effect after
        // anything it sets on the same views.
        super.updateListView(views, hasCalendarPermission, widgetId, context);

        Intent todaywidgetIntent = new Intent(context, TodayWidgetAdapterService.class);
        todaywidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        todaywidgetIntent.putExtra("nonce", new Random().nextInt());

        // Bind the remote adapter to the ListView in the widget.
        views.setRemoteAdapter(R.id.widget_listView, todaywidgetIntent);

        // Must run before the chevron hiding below: when showing today, updateViews makes the
        // right chevron visible, and running it later would undo that hiding.
        updateViews(views, context);

        // Bind click listener
        if (ActionsFragment.isDaySwitchingEnabled(context)) {
            Intent switchDayIntent = new Intent("com.jb.widget.SWITCH_DAY");
            final ComponentName thisWidget = new ComponentName(context, getClass());
            switchDayIntent.setComponent(thisWidget);
            // The fixed request code 96 with FLAG_UPDATE_CURRENT gives every widget of this
            // provider one shared PendingIntent for this action. The intent targets this class, so
            // the broadcast comes back to onReceive here.
            PendingIntent switchDayPendingIntent = PendingIntent.getBroadcast(context, 96, switchDayIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_calendar_header_layout, switchDayPendingIntent);
        } else {
            DebugLog.log("xxx hiding chevron");
            // With switching off, the header gets no click handler here, and the right chevron
            // that updateViews showed is hidden again.
            views.setViewVisibility(R.id.widget_calendar_icon_chevron_right, View.GONE);
        }

        //scale fonts on calendar widget (header text)
        float titleScale = DimensionsFragment.getFontScale(context) * context.getResources().getDimensionPixelSize(R.dimen.font_size_today_widget_title);
        // Sizes are in pixels: a font scale of 1.5 with a 20 px title dimension gives a 30 px
        // title. The chevrons use the same scale with their own dimension.
        views.setTextViewTextSize(R.id.widget_title_text, TypedValue.COMPLEX_UNIT_PX, titleScale);

        float chevronFontSize = DimensionsFragment.getFontScale(context) * context.getResources().getDimensionPixelSize(R.dimen.font_size_today_widget_title_chevrons);
        views.setTextViewTextSize(R.id.widget_calendar_icon_chevron_left, TypedValue.COMPLEX_UNIT_PX, chevronFontSize);
        views.setTextViewTextSize(R.id.widget_calendar_icon_chevron_right, TypedValue.COMPLEX_UNIT_PX, chevronFontSize);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // SWITCH_DAY is handled entirely here and never reaches super.onReceive. When switching is
        // disabled, the tap is simply ignored.
        if (intent.getAction().equals("com.jb.widget.SWITCH_DAY")) {
            if (ActionsFragment.isDaySwitchingEnabled(context)) {
                //switch day
                DebugLog.log("calendar widget switch day");
                // Toggle first, then redraw the header and list, then run refreshWidgets.
                setShowTomorrow(context, !isShowTomorrow(context));
                refreshDayChoice(context);
                refreshWidgets(context);
            }
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // The reset happens before super.onUpdate, so the update that follows reads today.
        if (isShowTomorrow(context) && !ActionsFragment.isDaySwitchingEnabled(context)) {
            //reset to today when day switching is disabled
            DebugLog.log("xxx resetting showTomorrow: day switching disabled");
            setShowTomorrow(context, false);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
