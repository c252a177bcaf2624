/*
 * Builds the flat list of rows for a scrolling agenda widget: an optional alarm row, event rows,
 * day-heading rows and an empty-state row. refreshSettings rebuilds the list in a fixed order: it
 * reads events, adds the alarm row when isActive allows, then lets addEventItems merge, sort and
 * insert headings. getCount and getViewAt then render the list by each row's type code, handing
 * event and alarm rows to inherited builders. items is the only state that refresh and rendering
 * share. Subclasses override readEvents, addEventItems and isActive to change which events load,
 * how rows are arranged and when the alarm appears.
 */
package com.jb.widget.agenda.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.jb.widget.agenda.R;
import com.jb.widget.agenda.calendar.Event;
import com.jb.widget.agenda.card.AlarmHelper;
import com.jb.widget.agenda.card.CalendarUtil;
import com.jb.widget.agenda.card.CardHelper;
import com.jb.widget.agenda.card.PermissionHelper;
import com.jb.widget.agenda.settings.CalendarVisibilityFragment;
import com.jb.widget.agenda.settings.CalendarsFragment;
import com.jb.widget.agenda.settings.DimensionsFragment;
import com.jb.widget.agenda.settings.DisplayFragment;
import com.jb.widget.util.DateTextFormatter;
import com.jb.widget.util.DebugLog;
import com.jb.widget.util.DensityScaler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ContinuousWidgetFactory extends EventRemoteViewsFactory {

    // List entry; type: 0 = event, 1 = alarm, 2 = new day heading, 3 = empty
    protected class ViewItem {
        int type;
        /**
         * Sort key and heading date in epoch ms: the start of the alarm's day for alarm rows,
         * today's start for the empty-list rows, and for events the later of today's start and the
         * event's start.
         */
        long time;
        /**
         * Set only on type 0 rows; every other row leaves it null.
         */
        Event event;
    }

    /**
     * Rows in display order, indexed by the widget position; replaced as a whole by
     * refreshSettings and read by getCount and getViewAt.
     */
    ArrayList<ViewItem> items = new ArrayList<>();

    public ContinuousWidgetFactory(Context context) {
        super(context);
        DebugLog.log("Init continuous widget");
    }

    /**
     * Builds a day-heading row showing the date of item.time; its padding, divider and font size
     * follow the user's display and dimension settings.
     */
    protected RemoteViews createNewDayView(ViewItem item, int position) {
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_calendar_child_day_change);
        view.setTextViewText(R.id.widget_calendar_child_new_day, DateTextFormatter.formatDay(item.time, context));

        // The first row gets no top padding so the list starts flush, while later headings get the
        // spacing dimension times the spacing scale, truncated by the cast; for example, a scale
        // of 1.5 and a 16 px dimension give 24 px.
        int topPad = position == 0 ? 0 : (int) (DimensionsFragment.getDaySpacingScale(context) * context.getResources().getDimensionPixelSize(R.dimen.widget_continuous_day_spacing));
        view.setViewPadding(R.id.widget_calendar_child_new_day, 0, topPad, 0, 0);

        // padding of root layout
        int paddingLeft = 0;
        int paddingRight = 0;
        int bottomPad = 0;
        // At transparency 100 the side padding is dropped and 4 dp, converted to pixels, is added
        // below the heading; otherwise the side padding comes from the round-card or regular
        // dimension.
        if (DisplayFragment.getEventBackgroundTransparency(context) == 100) {
            paddingLeft = 0;
            paddingRight = 0;
            bottomPad = (int) DensityScaler.scaleForDensity(4f, context);
        } else {
            paddingLeft = (CardHelper.isRoundCard(context)) ? context.getResources().getDimensionPixelSize(R.dimen.widget_continuous_day_padding_left_round) :
                    context.getResources().getDimensionPixelSize(R.dimen.widget_continuous_day_padding_left);
            paddingRight = (CardHelper.isRoundCard(context)) ? context.getResources().getDimensionPixelSize(R.dimen.widget_continuous_day_padding_left_round) :
                    context.getResources().getDimensionPixelSize(R.dimen.widget_continuous_day_padding_left);
        }
        view.setViewPadding(R.id.widget_calendar_child_new_day_root, paddingLeft, 0, paddingRight, bottomPad);

        if (CalendarVisibilityFragment.isShowDividers(context)) {
            view.setViewVisibility(R.id.widget_calendar_child_new_day_divider, View.VISIBLE);
        } else {
            view.setViewVisibility(R.id.widget_calendar_child_new_day_divider, View.GONE);
        }

        // The dimension is already in pixels, so it is multiplied by the font scale and passed as
        // COMPLEX_UNIT_PX to avoid a second density conversion.
        view.setTextViewTextSize(R.id.widget_calendar_child_new_day, TypedValue.COMPLEX_UNIT_PX, DimensionsFragment.getFontScale(context) *
                context.getResources().getDimensionPixelSize(R.dimen.font_size_day));

        return view;
    }

    @Override
    protected void refreshSettings() {
        super.refreshSettings();
        // The new list is built locally and only assigned to items once complete, so items is
        // never emptied and refilled in place.
        ArrayList<ViewItem> newItems = new ArrayList<>();
        ArrayList<Event> events = readEvents();
        // The alarm row must go in before addEventItems, because in this class addEventItems sorts
        // the whole list and so places the alarm among the events by its day.
        addAlarmItem(newItems);
        addEventItems(newItems, events);
        items = newItems;
    }

    /**
     * Adds at most one alarm row, and only when isActive allows it. Before Lollipop the alarm time
     * cannot be read, so today's start is used as the row's time.
     */
    protected void addAlarmItem(ArrayList<ViewItem> newItems) {
        if (!isActive()) {
            return;
        }
        ViewItem alarmItem = new ViewItem();
        alarmItem.type = 1;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alarmItem.time = CalendarUtil.getStartOfDayMillis(AlarmHelper.getNextAlarmTime(context));
        } else {
            alarmItem.time = CalendarUtil.getTodayStartMillis();
        }

        newItems.add(alarmItem);
    }

    /**
     * With no events, it appends a heading for today and an empty row and returns without sorting,
     * so a pending alarm row stays first. Otherwise each event gets a row, the combined list
     * (including any alarm row) is sorted by time, and a heading row is inserted before each row
     * whose time differs from the row before it.
     */
    protected void addEventItems(ArrayList<ViewItem> newItems, ArrayList<Event> events) {

        DebugLog.log("Handling events");
        long timeToday = CalendarUtil.getTodayStartMillis();
        if (events == null || events.size() == 0) {
            ViewItem todayHeading = new ViewItem();
            todayHeading.time = timeToday;
            todayHeading.type = 2;
            newItems.add(todayHeading);

            ViewItem empty = new ViewItem();
            empty.time = timeToday;
            empty.type = 3;
            newItems.add(empty);
            return;
        }
        for (int i = 0; i < events.size(); i++) {
            ViewItem eventItem = new ViewItem();
            // Events that began before today are clamped to today's start so they sort with
            // today's rows; for example, an event that started yesterday at 18:00 gets today's
            // 00:00.
            eventItem.time = Math.max(timeToday, events.get(i).getStartMillis());
            eventItem.type = 0;
            eventItem.event = events.get(i);
            newItems.add(eventItem);
        }
        // Sort events
        Collections.sort(newItems, new Comparator<ViewItem>() {
            public int compare(ViewItem a, ViewItem b) {
                if (a.time > b.time) {
                    return 1;
                } else if (a.time < b.time) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        // Add headings
        long lastDay = -1;
        ArrayList<ViewItem> itemsWithDays = new ArrayList<>();
        for (int i = 0; i < newItems.size(); i++) {
            ViewItem item = newItems.get(i);
            if (item.time != lastDay) {
                ViewItem dayItem = new ViewItem();
                dayItem.type = 2;
                dayItem.time = item.time;
                itemsWithDays.add(dayItem);
                lastDay = dayItem.time;
            }
            itemsWithDays.add(item);
        }
        // The result is copied back into the caller's list, because refreshSettings keeps using
        // the list object it passed in.
        newItems.clear();
        newItems.addAll(itemsWithDays);
    }

    @Override
    protected boolean isActive() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return super.isActive();
        }
        long alarm = AlarmHelper.getNextAlarmTime(context);

        return  super.isActive() && alarm >= System.currentTimeMillis() && alarm < CalendarUtil.getMillisForDayOffset(CalendarsFragment.getDayRange(context));
    }

    protected ArrayList<Event> readEvents() {

        DebugLog.log("reading continuous widget calendar events");
        // Loading is bounded by the configured day range and the maximum event count.
        return Event.loadUpcoming(CalendarsFragment.getDayRange(context), CalendarsFragment.getMaxNumEvents(context), context);
    }

    /**
     * Builds the empty-state row, whose text says calendar permission is missing when it is and
     * otherwise shows the normal empty message.
     */
    protected RemoteViews createEmptyView() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_list_empty);
        views.setViewVisibility(R.id.widget_calendar_empty_root_root, View.VISIBLE);

        String message;
        if (!PermissionHelper.hasCalendarPermission(context)) {
            message = context.getString(R.string.widget_list_empty_no_permission);
        } else {
            message = context.getString(R.string.widget_list_empty_message);
        }

        views.setTextViewText(R.id.widget_calendar_empty_text, message);

        // Add open intent to fill empty space
        Intent openIntent = new Intent();
        // show that it was the no permission card for correct onclick handling
        openIntent.putExtra("listItemType", "no_permission");
        views.setOnClickFillInIntent(R.id.widget_calendar_empty_root, openIntent);

        // empty card background
        int bgColor = CardHelper.defaultCardBackgroundColor(context);
        views.setTextColor(R.id.widget_calendar_empty_text, CardHelper.contrastColor(context, bgColor));
        // The last argument tells the helper whether the background is fully transparent, the same
        // 100 test used for day headings.
        CardHelper.setCardBackground(context, views, R.id.widget_calendar_empty_text, R.id.widget_calendar_empty_background, null, true, DisplayFragment.getEventBackgroundTransparency(context) == 100);

        // clear the padding of root view
        views.setViewPadding(R.id.widget_calendar_empty_root_root, 0, 0, 0, 0);

        // set textview size
        views.setTextViewTextSize(R.id.widget_calendar_empty_text, TypedValue.COMPLEX_UNIT_PX, DimensionsFragment.getFontScale(context) *
                context.getResources().getDimensionPixelSize(R.dimen.font_size_empty));
        return views;
    }

    // Widget data provider methods
    @Override
    public int getCount() {
        // Counts every row type, headings and the empty row included.
        return items.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // A position past the end of the list, or a type code other than 0 to 3, falls through to
        // null.
        if (position < items.size()) {
            switch (items.get(position).type) {
                case 1:
                    DebugLog.log("Alarm set, getting view");
                    return createAlarmViews();
                case 0:
                    DebugLog.log("getting event view");
                    return createEventViews(items.get(position).event);
                case 2:
                    DebugLog.log("New day, getting view");
                    return createNewDayView(items.get(position), position);
                case 3:
                    DebugLog.log("empty, getting view");
                    return createEmptyView();
            }
        }
        DebugLog.log("xxx wrong viewmodel type in getViewAt");
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // The parent's count is raised by two, matching the two layouts this class inflates
        // itself: the day heading and the empty row.
        return super.getViewTypeCount() + 2;
    }

    @Override
    public void onDestroy() {

    }
}
