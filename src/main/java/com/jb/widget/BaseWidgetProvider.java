/*
 * Shared base for the app's home-screen widget providers: it keeps per-widget size data, reacts to
 * resize and system broadcasts, and triggers redraws through onUpdate. Size data lives in a static
 * map keyed by widget id. getWidgetData fills it lazily through the subclass's createWidgetData,
 * and the entries are updated in place whenever options change. Standard option changes and the
 * APPWIDGET_RESIZE broadcast both end in applyWidgetOptions. Wallpaper and day/night broadcasts
 * end in onUpdate for every placed widget of the concrete provider class.
 */
package com.jb.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.jb.widget.util.DebugLog;
import com.jb.widget.util.StepRounder;
import com.jb.widget.util.WallpaperColors;

import java.util.HashMap;

/**
 * Base provider for the app's widgets.
 */
public abstract class BaseWidgetProvider extends AppWidgetProvider {

    /**
     * Size snapshot for one widget instance. minWidth and minHeight come straight from the widget
     * options, and gridWidth and gridHeight are those values passed through
     * StepRounder.roundToStep.
     */
    public static class WidgetData {
        public int minHeight = 0;
        public int minWidth = 0;
        public float gridWidth = 0;
        public float gridHeight = 0;
        protected int widgetId;

        public WidgetData(int widgetId, Context context) {
            this.widgetId = widgetId;
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Seeds the fields from the options the widget host holds right now, so a new instance
            // is usable before any options-changed callback arrives.
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            updateFromOptions(options);
        }

        public void updateFromOptions(Bundle options) {
            // Bundle.getInt gives 0 for a missing key, so an options bundle without size entries
            // sets both sizes to 0.
            minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            gridHeight = StepRounder.roundToStep(minHeight);
            gridWidth = StepRounder.roundToStep(minWidth);
            DebugLog.log("xxx widget size loaded: " + minWidth + ", " + minHeight);
            DebugLog.log("xxx widget grid loaded: " + gridWidth + ", " + gridHeight);
        }
    }

    private void handleSamsungResize(Context context, Intent intent) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Every extra defaults to 0, and the check below ignores the broadcast unless the id and
        // both spans are positive.
        int widgetId = intent.getIntExtra("widgetId", 0);
        int spanX = intent.getIntExtra("widgetspanx", 0);
        int spanY = intent.getIntExtra("widgetspany", 0);
        if (widgetId > 0 && spanX > 0 && spanY > 0) {
            Bundle options = new Bundle();
            // Each span is multiplied by 74; for example spanX 4 and spanY 2 give a min width of
            // 296 and a min height of 148.
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, spanY * 74);
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, spanX * 74);

            // Routed through the normal options callback so these sizes reach the cached
            // WidgetData the same way host-sent options do. This bundle has no max entries, so the
            // max values logged later read as 0.
            onAppWidgetOptionsChanged(context, manager, widgetId, options);
        }
    }

    //optimization to avoid keeping multiple instances of widget data for same widget
    protected static HashMap<Integer, WidgetData> widgetDataCache = new HashMap<>();

    /**
     * Returns the cached instance for this id and builds it through createWidgetData on first use.
     * The same object is handed back on later calls, so changes made by applyWidgetOptions are
     * seen by every caller. The map is static, so it outlives each provider instance and is shared
     * by every subclass, keyed by widget id alone.
     */
    protected WidgetData getWidgetData(Context context, final int widgetId) {
        WidgetData widgetData = widgetDataCache.get(widgetId);
        if (widgetData == null) {
            widgetData = createWidgetData(context, widgetId);
            widgetDataCache.put(widgetId, widgetData);
            DebugLog.log("xxx new widget data instance");
        }
        return widgetData;
    }

    protected abstract WidgetData createWidgetData(Context context, final int widgetId);

    protected void refreshWidgets(Context context) {
        DebugLog.log("widget self update");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // getClass() names the concrete subclass, so only widgets of that provider are updated.
        final ComponentName thisWidget = new ComponentName(context, getClass());
        int[] widgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        // Skips onUpdate when no widget of this provider is placed.
        if (widgetIds != null && widgetIds.length > 0) {
            onUpdate(context, appWidgetManager, widgetIds);
        }
    }

    /**
     * Writes into the cached instance so later getWidgetData calls see the new min sizes and grid
     * values; the max values are only logged.
     */
    protected void applyWidgetOptions(Context context, int widgetId,
                                      Bundle newOptions) {
        WidgetData widgetData = getWidgetData(context, widgetId);
        widgetData.updateFromOptions(newOptions);
        DebugLog.log("xxx widget options changed: " + widgetData.minWidth + ", " + widgetData.minHeight);
        DebugLog.log("xxx widget max wd be: " + newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)+", "+newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT));
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager, int widgetId,
                                          Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, widgetId, newOptions);
        // Runs after the framework's own handling, storing the new sizes in the cached WidgetData
        // for this id.
        applyWidgetOptions(context, widgetId, newOptions);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        //save colors
        WallpaperColors.saveWallpaperColors(context);
        //refresh widgets
        refreshWidgets(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        //samsung intents after resize
        if (intent.getAction().contentEquals("com.sec.android.widgetapp.APPWIDGET_RESIZE") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            DebugLog.log("Samsung config intent");
            handleSamsungResize(context, intent);
            // Returns without passing the broadcast to super.onReceive. Below JELLY_BEAN this
            // action falls through the later checks, matches none of them, and goes to super
            // instead.
            return;
        }
        if (intent.getAction().equals("android.intent.action.WALLPAPER_CHANGED")) {
            DebugLog.log("wallpaper changed event");
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            final ComponentName thisWidget = new ComponentName(context, getClass());
            int[] widgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            // Colors are saved and widgets redrawn only when at least one widget of this provider
            // exists.
            if (widgetIds != null && widgetIds.length > 0) {
                //save colors
                WallpaperColors.saveWallpaperColors(context);
                onUpdate(context, appWidgetManager, widgetIds);
            }
        } else if (intent.getAction().equals("com.jb.good.night.android.DAY_NIGHT_CHANGED")) {
            // handle widget updates on day/night mode change
            refreshWidgets(context);
        } else {
            // Any other action, including the standard widget update and options broadcasts, goes
            // to AppWidgetProvider, which dispatches to onUpdate, onAppWidgetOptionsChanged and
            // the other callbacks.
            super.onReceive(context, intent);
        }
    }
}
