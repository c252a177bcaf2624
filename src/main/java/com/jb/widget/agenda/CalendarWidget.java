/*
 * Runs an agenda home-screen widget: onUpdate builds one RemoteViews per widget id, wiring the
 * event list, its empty-state message, the header padding and up to three action buttons, then
 * sets an AlarmManager broadcast for the next refresh. onReceive turns list-item clicks into
 * activity launches, turns calendar provider changes into a list data reload plus a new schedule,
 * and passes time, timezone, alarm and scheduled broadcasts to refreshWidgets. A content observer
 * on the next-alarm setting, registered in onEnabled and removed in onDisabled, also calls
 * refreshWidgets whenever that setting changes.
 */
package com.jb.widget.agenda;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.RemoteViews;

import com.jb.widget.BaseWidgetProvider;
import com.jb.widget.BaseWidgetProvider.WidgetData;
import com.jb.widget.agenda.calendar.Event;
import com.jb.widget.agenda.card.AlarmHelper;
import com.jb.widget.agenda.card.CardHelper;
import com.jb.widget.agenda.card.PermissionHelper;
import com.jb.widget.agenda.settings.ButtonsFragment;
import com.jb.widget.agenda.settings.DisplayFragment;
import com.jb.widget.agenda.settings.SettingsActivity;
import com.jb.widget.util.DebugLog;
import com.jb.widget.util.DensityScaler;
import com.jb.widget.util.WallpaperColors;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class CalendarWidget extends BaseWidgetProvider {
    // Each broadcast gets a new provider instance, so the observer registered in onEnabled is kept
    // per provider class until onDisabled.
    static final Map<Class<?>, NextAlarmObserver> observers = new HashMap<>();

    /**
     * Inner, non-static class, so it keeps a reference to the provider instance that created it in
     * onEnabled and calls that instance's refreshWidgets; the main-looper Handler passed in makes
     * onChange run on the main thread.
     */
    private class NextAlarmObserver extends ContentObserver {
        Context context;

        public NextAlarmObserver(Handler handler, Context context) {
            super(handler);
            // Stores the Context that onEnabled received; every later refresh from this observer
            // uses it.
            this.context = context;
        }

        @Override
        public void onChange(boolean selfChange) {
            DebugLog.log("detected settings change (new alarm)");
            // selfChange is ignored, so every change notification on the observed URI triggers a
            // full refresh.
            refreshWidgets(this.context);
        }
    }

    private void showActionButton(Context context, RemoteViews views, int shadowId, int buttonId, int iconId, PendingIntent pendingIntent, int color) {
        setActionButton(context, views, shadowId, buttonId, iconId, pendingIntent, color, true);
    }

    /**
     * Visible buttons get all three views shown, a click handler on the button view only, and a
     * tint on both button and icon; the icon uses CardHelper.contrastColor of the button color so
     * it stays readable. The hidden path sets the three views GONE and leaves the click handler
     * and tint as they were.
     */
    private void setActionButton(Context context, RemoteViews views, int shadowId, int buttonId, int iconId, PendingIntent pendingIntent, int color, boolean visible) {
        if (visible) {
            views.setViewVisibility(shadowId, View.VISIBLE);
            views.setViewVisibility(buttonId, View.VISIBLE);
            views.setViewVisibility(iconId, View.VISIBLE);
            views.setOnClickPendingIntent(buttonId, pendingIntent);
            views.setInt(buttonId, "setColorFilter", color);
            views.setInt(iconId, "setColorFilter", CardHelper.contrastColor(context, color));
            return;
        }
        views.setViewVisibility(shadowId, View.GONE);
        views.setViewVisibility(buttonId, View.GONE);
        views.setViewVisibility(iconId, View.GONE);
    }

    /**
     * Must run after updateListView, as onUpdate does, because updateActionButtons resets the
     * shadow visibility that setActionButton set there.
     */
    private void updateViews(RemoteViews views, Context context) {
        setEmptyTextColor(views, context, CardHelper.contrastColor(context, CardHelper.defaultCardBackgroundColor(context)));
        updateHeaderPadding(context, views);
        updateActionButtons(context, views);
    }

    public static void setEmptyTextColor(RemoteViews views, Context context, int color) {
        views.setTextColor(R.id.widget_calendar_empty_text, color);
        CardHelper.setCardBackground(context, views, R.id.widget_calendar_empty_text, R.id.widget_calendar_empty_background, null, true, false);
    }

    /**
     * With permission the click handler is set to null, which clears any settings shortcut left
     * from an earlier no-permission state. Without permission, tapping the empty view opens
     * SettingsActivity through request code 80.
     */
    public static void setEmptyMessage(RemoteViews views, Context context, boolean hasCalendarPermission) {
        PendingIntent pendingIntentAction;
        if (hasCalendarPermission) {
            views.setTextViewText(R.id.widget_calendar_empty_text, context.getString(R.string.widget_list_empty_message));
            pendingIntentAction = null;
        } else {
            DebugLog.log("xxx widget missing permission");
            views.setTextViewText(R.id.widget_calendar_empty_text, context.getString(R.string.widget_list_empty_no_permission));
            pendingIntentAction = PendingIntent.getActivity(context, 80, createSettingsIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        views.setOnClickPendingIntent(R.id.widget_calendar_empty_root, pendingIntentAction);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the intent is also started directly from onReceive,
     * where the Context is not an Activity.
     */
    private static Intent createSettingsIntent(Context context) {
        Intent intentSettings = new Intent(context, SettingsActivity.class);
        intentSettings.setAction("android.intent.action.MAIN");
        intentSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentSettings.addCategory("android.intent.category.DEFAULT");
        return intentSettings;
    }

    /**
     * Overridable, and read in onUpdate for every RemoteViews it builds.
     */
    protected int getLayoutId() {
        return R.layout.widget;
    }

    protected void updateHeaderPadding(Context context, RemoteViews views) {
        int defaultPadding;
        // A transparency of 100 takes the no-card path: no side padding, and bottom padding equal
        // to the title bottom dimension plus 8 scaled by DensityScaler.
        if (DisplayFragment.getEventBackgroundTransparency(context) == 100) {
            views.setViewPadding(R.id.widget_calendar_header_layout, 0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.widget_title_bottom_padding) + ((int) DensityScaler.scaleForDensity(8.0f, context)));
            return;
        }
        // Otherwise the left padding matches the card shape (round or square), and the right and
        // bottom paddings use fixed dimensions.
        if (CardHelper.isRoundCard(context)) {
            defaultPadding = context.getResources().getDimensionPixelSize(R.dimen.widget_title_left_padding_round);
        } else {
            defaultPadding = context.getResources().getDimensionPixelSize(R.dimen.widget_title_left_padding);
        }
        int bottomPadding = context.getResources().getDimensionPixelSize(R.dimen.widget_title_bottom_padding);
        views.setViewPadding(R.id.widget_calendar_header_layout, defaultPadding, 0, context.getResources().getDimensionPixelSize(R.dimen.widget_title_right_padding), bottomPadding);
    }

    protected void updateListView(RemoteViews views, boolean hasCalendarPermission, int appWidgetId, Context context) {
        // All list rows share this one broadcast template back to this provider class; each row's
        // fill-in intent adds the listItemType extra, data and type that onReceive reads.
        Intent clickIntent = new Intent(context, getClass());
        clickIntent.setAction("com.jb.widget.LIST_ITEM_CLICKED");
        views.setPendingIntentTemplate(R.id.widget_listView, PendingIntent.getBroadcast(context, 99, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        // The widget_list_empty view is shown in place of the list whenever the list adapter
        // reports no items.
        views.setEmptyView(R.id.widget_listView, R.id.widget_list_empty);
        setEmptyMessage(views, context, hasCalendarPermission);
        // When wallpaper colors are on, each button gets its own shade: the add button the saved
        // color darkened with 0.6, the calendar button darkened with 0.8, and the alarm button the
        // saved color unchanged. When they are off, all three use the single configured button
        // color.
        boolean wall = ButtonsFragment.isWallpaperColorsEnabled(context);
        if (ButtonsFragment.areActionButtonsShown(context)) {
            views.setViewVisibility(R.id.widget_actionButton_root, View.VISIBLE);
            // The add button fires ACTION_INSERT on the Events URI, which opens the calendar app's
            // new-event screen.
            showActionButton(context, views, R.id.actionButton_shadow, R.id.actionButton, R.id.actionButton_icon, PendingIntent.getActivity(context, 98, new Intent("android.intent.action.INSERT").setData(CalendarContract.Events.CONTENT_URI), PendingIntent.FLAG_UPDATE_CURRENT), wall ? WallpaperColors.getDarkenedWallpaperColor(context, 0.6f) : ButtonsFragment.getButtonColor(context));
            Intent showCalendarIntent = new Intent("android.intent.action.VIEW");
            // Builds the calendar "time" URI, CONTENT_URI plus "/time/" plus the current epoch
            // milliseconds, so VIEW opens the calendar app at the present moment.
            Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
            builder.appendPath("time");
            ContentUris.appendId(builder, System.currentTimeMillis());
            showCalendarIntent.setData(builder.build());
            showActionButton(context, views, R.id.calendarButton_shadow, R.id.calendarButton, R.id.calendarButton_icon, PendingIntent.getActivity(context, 97, showCalendarIntent, PendingIntent.FLAG_UPDATE_CURRENT), wall ? WallpaperColors.getDarkenedWallpaperColor(context, 0.8f) : ButtonsFragment.getButtonColor(context));
            // The alarm button is shown only if isAlarmActionShown; its target is the set-alarm
            // intent when the alarm switch is shown, otherwise AlarmHelper.getAlarmIntent.
            setActionButton(context, views, R.id.alarmButton_shadow, R.id.alarmButton, R.id.alarmButton_icon, PendingIntent.getActivity(context, 95, ButtonsFragment.isAlarmSwitchShown(context) ? AlarmHelper.createSetAlarmIntent(context) : AlarmHelper.getAlarmIntent(context), PendingIntent.FLAG_UPDATE_CURRENT), wall ? WallpaperColors.getSavedWallpaperColor(context) : ButtonsFragment.getButtonColor(context), ButtonsFragment.isAlarmActionShown(context));
            return;
        }
        // INVISIBLE, unlike GONE, keeps the button area's space in the layout.
        views.setViewVisibility(R.id.widget_actionButton_root, View.INVISIBLE);
    }

    @Override
    protected WidgetData createWidgetData(Context context, int id) {
        return new WidgetData(id, context);
    }

    // Schedules the next refresh at the coming midnight or at the next event's time, whichever is earlier.
    protected void scheduleNextUpdate(Context context) {
        // Without calendar permission no alarm is set at all, so scheduled refreshes stop until
        // another update path runs.
        if (PermissionHelper.hasCalendarPermission(context)) {
            long triggerTime;
            // Midnight is taken from local time: for example 15:30 becomes 00:00 of the same day,
            // and adding one day gives the coming midnight; DAY_OF_MONTH rolls the month and year
            // over as needed.
            Calendar cal = new GregorianCalendar();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal.add(Calendar.DAY_OF_MONTH, 1);
            long nextUpdate = cal.getTimeInMillis();
            Event next = Event.loadNext(context);
            if (next == null) {
                triggerTime = nextUpdate;
            } else {
                DebugLog.log("next event for update scheduling: " + next.title);
                // The earlier of midnight and the next event's end wins; an event ending at 14:00
                // today sets a 14:00 refresh instead of waiting for midnight.
                triggerTime = Math.min(nextUpdate, next.endTime);
            }
            Intent updateIntent = new Intent(context, getClass());
            updateIntent.setAction("com.jb.widget.SCHEDULED_UPDATE");
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, triggerTime + 5000L, PendingIntent.getBroadcast(context, 195, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            DebugLog.log("scheduled update in " + ((triggerTime - System.currentTimeMillis()) / 1000L + 5L) + " seconds");
        }
    }

    protected void updateActionButtons(Context context, RemoteViews views) {
        int cardMargin;
        // The right padding of the button row lines up with the card edge: the transparent
        // horizontal padding with no card, otherwise the card's title padding minus 2 scaled by
        // DensityScaler.
        if (DisplayFragment.getEventBackgroundTransparency(context) == 100) {
            cardMargin = context.getResources().getDimensionPixelSize(R.dimen.card_content_padding_horizontal_transparent);
        } else {
            if (CardHelper.isRoundCard(context)) {
                cardMargin = context.getResources().getDimensionPixelSize(R.dimen.widget_title_left_padding_round);
            } else {
                cardMargin = context.getResources().getDimensionPixelSize(R.dimen.widget_title_left_padding);
            }
            cardMargin -= (int) DensityScaler.scaleForDensity(2.0f, context);
        }
        views.setViewPadding(R.id.widget_actionButton_root, 0, 0, cardMargin, 0);
        if (ButtonsFragment.isButtonShadowShown(context)) {
            views.setViewVisibility(R.id.actionButton_shadow, View.VISIBLE);
            views.setViewVisibility(R.id.calendarButton_shadow, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.actionButton_shadow, View.INVISIBLE);
            views.setViewVisibility(R.id.calendarButton_shadow, View.INVISIBLE);
        }
        // The alarm shadow is visible only when both the alarm action and button shadows are
        // enabled; this runs after setActionButton, so it decides the shadow's final state.
        if (!ButtonsFragment.isAlarmActionShown(context) || !ButtonsFragment.isButtonShadowShown(context)) {
            views.setViewVisibility(R.id.alarmButton_shadow, View.INVISIBLE);
        } else {
            views.setViewVisibility(R.id.alarmButton_shadow, View.VISIBLE);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        try {
            context.getContentResolver().unregisterContentObserver(observers.remove(getClass()));
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        DebugLog.log("OnEnabled");
        observers.put(getClass(), new NextAlarmObserver(new Handler(Looper.getMainLooper()), context));
        context.getContentResolver().registerContentObserver(AlarmHelper.getNextAlarmUri(), false, observers.get(getClass()));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.jb.widget.LIST_ITEM_CLICKED")) {
            DebugLog.log("received internal action intent");
            // Row types handled: "alarm", "calendarEvent" and "no_permission"; any other value
            // does nothing.
            String clickType = intent.getStringExtra("listItemType");
            if (clickType.equals("alarm")) {
                // A null default alarm intent means nothing is started; NEW_TASK is required to
                // launch from a receiver, and launch failures are only printed.
                Intent alarmIntent = AlarmHelper.getDefaultAlarmIntent(context);
                if (alarmIntent != null) {
                    alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(alarmIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (clickType.equals("calendarEvent")) {
                // A fresh VIEW intent is rebuilt from the row's data, type and all extras, so
                // whatever the row supplied reaches the calendar app, listItemType included.
                Intent appIntent = new Intent("android.intent.action.VIEW");
                appIntent.setDataAndType(intent.getData(), intent.getType());
                if (intent.getExtras() != null) {
                    appIntent.putExtras(intent.getExtras());
                }
                appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(appIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (clickType.equals("no_permission") && !PermissionHelper.hasCalendarPermission(context)) {
                context.startActivity(createSettingsIntent(context));
            }
        } else if (intent.getAction().equals("android.intent.action.PROVIDER_CHANGED")) {
            DebugLog.log("calendar provider changed event");
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            // Reloads list data for every widget of this class, skipping a null or empty id list,
            // then reschedules because the next event may have changed.
            int[] ids = widgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
            if (ids != null && ids.length > 0) {
                widgetManager.notifyAppWidgetViewDataChanged(ids, R.id.widget_listView);
            }
            scheduleNextUpdate(context);
        } else if (intent.getAction().equals("com.jb.widget.SCHEDULED_UPDATE") || intent.getAction().equals("android.intent.action.TIMEZONE_CHANGED") || intent.getAction().equals("android.intent.action.TIME_SET") || intent.getAction().equals("android.app.action.NEXT_ALARM_CLOCK_CHANGED")) {
            refreshWidgets(context);
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Wallpaper colors are captured only once, on the first update that finds none saved.
        if (!WallpaperColors.hasSavedWallpaperColor(context)) {
            WallpaperColors.saveWallpaperColors(context);
        }
        int n = appWidgetIds.length;
        boolean hasCalendarPermission = PermissionHelper.hasCalendarPermission(context);
        // Permission is checked once for the whole batch, and all list data is invalidated in one
        // call before each widget's views are rebuilt.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_listView);
        for (int i = 0; i < n; i++) {
            int appWidgetId = appWidgetIds[i];
            DebugLog.log("xxx widget update");
            RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId());
            updateListView(views, hasCalendarPermission, appWidgetId, context);
            updateViews(views, context);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        // Runs even when appWidgetIds is empty, so the next refresh is always rescheduled.
        scheduleNextUpdate(context);
    }
}
