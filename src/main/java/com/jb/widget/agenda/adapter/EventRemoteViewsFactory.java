/*
 * Builds the RemoteViews rows for an agenda widget's list and leaves the remaining factory
 * methods, such as getCount and getViewAt, to subclasses. createEventViews picks the timed or
 * all-day layout and hands it to fillEventViews. That method sets the texts, icons and click data,
 * then calls applyCalendarVisibility and applyEventColors, and finally scales the fonts and icon
 * padding. createAlarmViews builds the single alarm row in the same way. refreshSettings caches
 * two settings in enabled and hasNextAlarm; the host triggers it through onCreate and
 * onDataSetChanged, and isActive reads the cached values. Every builder reads the shared context
 * field, which setContext can replace.
 */
package com.jb.widget.agenda.adapter;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.jb.widget.agenda.R;
import com.jb.widget.agenda.calendar.Event;
import com.jb.widget.agenda.card.AlarmHelper;
import com.jb.widget.agenda.card.CalendarUtil;
import com.jb.widget.agenda.card.CardHelper;
import com.jb.widget.agenda.settings.CalendarVisibilityFragment;
import com.jb.widget.agenda.settings.CalendarsFragment;
import com.jb.widget.agenda.settings.DimensionsFragment;
import com.jb.widget.util.DateTextFormatter;
import com.jb.widget.util.DebugLog;
import com.jb.widget.util.RemoteTextSetter;

public abstract class EventRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {


    /**
     * Used by every row builder for resources, settings and the package name; setContext replaces
     * it.
     */
    Context context;

    /**
     * Mirrors the alarm-time setting that refreshSettings reads; it starts true until the first
     * refresh.
     */
    boolean enabled;
    boolean hasNextAlarm;

    public EventRemoteViewsFactory(Context context) {
        // hasNextAlarm starts false, so isActive() is false until refreshSettings runs in
        // onCreate.
        this.enabled = true;
        this.hasNextAlarm = false;
        this.context = context;
    }

    /**
     * Fills an already inflated event row in place and returns the same object, so
     * createEventViews can wrap a fresh RemoteViews in one call. The location view is hidden when
     * the location is null or empty, and the time area depends on allDay.
     */
    @SuppressLint("StringFormatInvalid")
    protected RemoteViews fillEventViews(RemoteViews row, Event event) {
        row.setTextViewText(R.id.widget_calendar_title, event.title);
        row.setTextViewText(R.id.widget_calendar_location, event.location);
        boolean hasLocation = (event.location != null && event.location.length() > 0);
        row.setViewVisibility(R.id.widget_calendar_location, hasLocation ? View.VISIBLE : View.GONE);
        if (event.allDay) {
            // Clamps the start to today's midnight so an event that began on an earlier day counts
            // only its remaining days: an event running from yesterday to the start of the day
            // after tomorrow gives startTime at today's midnight and diffDays 2.
            long startTime = Math.max(event.getStartMillis(), CalendarUtil.getTodayStartMillis());
            // Rounded to whole days, as a day may last 23 or 25 hours when the clocks change; e.g.
            // an all-day event running from today to the start of the day after tomorrow gives 2.
            long diffDays = Math.round((event.getEndMillis() - startTime) / (double) DateUtils.DAY_IN_MILLIS);

            // More than one day left means a multi-day event; a diffDays of 0 or 1 falls through
            // to the single-day branch below, which blanks both time views.
            if (diffDays > 1) {
                // getStartMillis returns a day start, so startTime is later than now only when the
                // event starts on a later day than today; otherwise it is already under way and
                // today is counted.
                if (startTime > System.currentTimeMillis()) { // in the future
                    row.setTextViewText(R.id.widget_calendar_time_from, String.format(
                            context.getString(R.string.relative_timespan_allday_upcoming_firstline), diffDays));
                    row.setViewVisibility(R.id.widget_calendar_time_to, View.GONE);
                } else { // ongoing
                    // Days left after today: with diffDays 2 this is 1. It is passed to
                    // RemoteTextSetter together with two formatted versions of each line, one
                    // built from the _single resource.
                    int numFutureDays = (int) diffDays - 1;
                    RemoteTextSetter.setTextOrFallback(row, R.id.widget_calendar_time_from, numFutureDays,
                            String.format(
                                    context.getString(R.string.relative_timespan_allday_ongoing_firstline_single), diffDays - 1),
                            String.format(
                                    context.getString(R.string.relative_timespan_allday_ongoing_firstline), diffDays - 1));
                    RemoteTextSetter.setTextOrFallback(row, R.id.widget_calendar_time_to, numFutureDays,
                            String.format(
                                    context.getString(R.string.relative_timespan_allday_ongoing_secondline_single), diffDays - 1),
                            String.format(
                                    context.getString(R.string.relative_timespan_allday_ongoing_secondline), diffDays - 1));
                    // Set explicitly because the upcoming and single-day branches hide this view.
                    row.setViewVisibility(R.id.widget_calendar_time_to, View.VISIBLE);
                }
            } else { // single day
                row.setTextViewText(R.id.widget_calendar_time_from, "");
                row.setTextViewText(R.id.widget_calendar_time_to, "");
                row.setViewVisibility(R.id.widget_calendar_time_to, View.GONE);
            }
        } else {
            String fromTime = DateTextFormatter.formatTime(context, event.beginTime);
            String toTime = DateTextFormatter.formatTime(context, event.endTime);
            // Both views together form three lines: start, dash, end. The dash goes in the start
            // view only when its text is strictly shorter, so "9:00" and "10:00" become "9:00\n-"
            // and "\n\n10:00". Equal lengths, such as "10:00" and "11:00", give "10:00" and
            // "\n-\n11:00".
            if (fromTime.length() < toTime.length()) {
                fromTime += "\n-";
                toTime = "\n\n" + toTime;
            } else {
                toTime = "\n-\n" + toTime;
            }
            row.setTextViewText(R.id.widget_calendar_time_from, fromTime);
            row.setTextViewText(R.id.widget_calendar_time_to, toTime);
            row.setViewVisibility(R.id.widget_calendar_time_to, View.VISIBLE);

        }
        // alarm icon
        int resId = event.getIconResId(context);
        // getIconResId returns -1 when no icon applies, so any non-negative id is an icon to show.
        boolean hasResId = resId >= 0;
        // The alarm bell needs both the icon setting and an alarm on the event; the same setting
        // also gates the custom icon below.
        if(CalendarVisibilityFragment.isShowAlarmRecurringIcons(context)
                && event.hasAlarm) {
            row.setViewVisibility(R.id.widget_calendar_child_ic_notification, View.VISIBLE);
        } else {
            row.setViewVisibility(R.id.widget_calendar_child_ic_notification, View.GONE);
        }
        if(hasResId && CalendarVisibilityFragment.isShowAlarmRecurringIcons(context)) {
            // With a round colour bar the icon is drawn inside the bar and the separate recurring
            // view is hidden; otherwise it is the other way round, so at most one of the two is
            // visible.
            if (CardHelper.isRoundColorBar(context)) {
                row.setImageViewResource(R.id.widget_calendar_child_calendar_color_bar_icon, resId);
                row.setViewVisibility(R.id.widget_calendar_child_ic_recurring, View.GONE);
                row.setViewVisibility(R.id.widget_calendar_child_calendar_color_bar_icon, View.VISIBLE);
            } else {
                row.setImageViewResource(R.id.widget_calendar_child_ic_recurring, resId);
                row.setViewVisibility(R.id.widget_calendar_child_ic_recurring, View.VISIBLE);
                row.setViewVisibility(R.id.widget_calendar_child_calendar_color_bar_icon, View.GONE);
            }
        } else  {
            row.setViewVisibility(R.id.widget_calendar_child_ic_recurring, View.GONE);
            row.setViewVisibility(R.id.widget_calendar_child_calendar_color_bar_icon, View.GONE);
        }

        String calendarName = event.calendarName;
        // shorten long calendar names
        if (calendarName != null && calendarName.length() > 15) {
            // Keeps the first 15 characters and appends an ellipsis, so a 20-character name
            // becomes 16 characters; a null name is passed through unchanged.
            calendarName = calendarName.substring(0, 15) + "\u2026";
        }
        row.setTextViewText(R.id.widget_calendar_calendar, calendarName);
        // The event's content URI and its begin and end times go into the fill-in intent, which
        // the list merges with the pending intent template set on the collection view;
        // listItemType tells event clicks apart from clicks on the alarm row.
        Uri uri = ContentUris.withAppendedId(Events.CONTENT_URI, event.eventId);
        row.setOnClickFillInIntent(R.id.widget_calendar_child_root,
                new Intent()
                        .putExtra("listItemType", "calendarEvent")
                        .setData(uri)
                        .putExtra("beginTime", event.beginTime)
                        .putExtra("endTime", event.endTime));

        // Visibility and colours are applied after the texts; applyEventColors also sets the card
        // background and the colour bar.
        applyCalendarVisibility(row, context);
        applyEventColors(row, event);

        // Each size is a pixel dimension times the user font scale, applied in COMPLEX_UNIT_PX so
        // the platform adds no further scaling; time_from and time_to share one size.
        float fontScale = DimensionsFragment.getFontScale(context);
        float calendarFontSize = fontScale
                * context.getResources().getDimensionPixelSize(R.dimen.font_size_event_calendar_title);
        row.setTextViewTextSize(R.id.widget_calendar_calendar, TypedValue.COMPLEX_UNIT_PX, calendarFontSize);
        row.setTextViewTextSize(R.id.widget_calendar_title, TypedValue.COMPLEX_UNIT_PX,
                fontScale * context.getResources().getDimensionPixelSize(R.dimen.font_size_event_title));
        row.setTextViewTextSize(R.id.widget_calendar_location, TypedValue.COMPLEX_UNIT_PX,
                fontScale * context.getResources().getDimensionPixelSize(R.dimen.font_size_event_location));
        row.setTextViewTextSize(R.id.widget_calendar_time_from, TypedValue.COMPLEX_UNIT_PX,
                fontScale * context.getResources().getDimensionPixelSize(R.dimen.font_size_event_time));
        row.setTextViewTextSize(R.id.widget_calendar_time_to, TypedValue.COMPLEX_UNIT_PX,
                fontScale * context.getResources().getDimensionPixelSize(R.dimen.font_size_event_time));

        // for the icons to horizontally align independent from font size
        int iconMicroPadding = (int) ((context.getResources().getDimensionPixelSize(R.dimen.icon_size_at_max_font_scale) - calendarFontSize) / 2);
        // Half the gap between the max-scale icon size and the calendar font size: for example, 40
        // px and 24 px give 8. Both icons then get 8 px top and bottom and -8 px left and right,
        // while their enclosing layouts get only the negative horizontal part. The int cast
        // truncates toward zero.
        row.setViewPadding(R.id.widget_calendar_child_ic_recurring,
                -iconMicroPadding, iconMicroPadding, -iconMicroPadding, iconMicroPadding);
        row.setViewPadding(R.id.widget_calendar_content_ic_recurring_layout,
                -iconMicroPadding, 0, -iconMicroPadding, 0);
        row.setViewPadding(R.id.widget_calendar_child_ic_notification,
                -iconMicroPadding, iconMicroPadding, -iconMicroPadding, iconMicroPadding);
        row.setViewPadding(R.id.widget_calendar_content_ic_notification_layout,
                -iconMicroPadding, 0, -iconMicroPadding, 0);
        return row;
    }

    /**
     * The all-day layout is one of the three view types counted by getViewTypeCount, alongside the
     * timed layout and the alarm row.
     */
    protected RemoteViews createEventViews(Event event) {
        return fillEventViews(new RemoteViews(context.getPackageName(),
                event.allDay ? R.layout.widget_calendar_child_allday : R.layout.widget_calendar_child),
                event);
    }

    /** show or hide the calendar name tag */
    private void applyCalendarVisibility(RemoteViews row, Context context) {
        // The tag background and its text share one visibility, so the background never shows
        // without the name.
        boolean isShowCalendar = CalendarVisibilityFragment.isShowCalendarName(context);
        row.setViewVisibility(R.id.widget_calendar_calendar_background,
                isShowCalendar ? View.VISIBLE : View.GONE);
        row.setViewVisibility(R.id.widget_calendar_calendar,
                isShowCalendar ? View.VISIBLE : View.GONE);
    }

    /** apply colors to calendar, title, etc. */
    private void applyEventColors(RemoteViews row, Event event) {
        CardHelper.setCardBackground(context, row, R.id.widget_calendar_child_root,
                R.id.widget_calendar_child_root_background, event);

        // bgColor is used only by the calendar-colour theme, to derive text colours that contrast
        // with the card.
        int bgColor = CardHelper.cardBackgroundColor(context, event);
        int textColor;
        int secondaryTextColor;
        switch(CardHelper.cardTheme(context)) {
            case CALENDAR_COLOR:
            // default shares the calendar-colour branch, so textColor is assigned on every path
            // before it is used after the switch.
            default:
                textColor = CardHelper.contrastColor(context, bgColor);
                secondaryTextColor = CardHelper.secondaryTextColor(context, bgColor);
                row.setTextColor(R.id.widget_calendar_title, textColor);
                row.setTextColor(R.id.widget_calendar_location, secondaryTextColor);
                row.setTextColor(R.id.widget_calendar_time_from, textColor);
                row.setTextColor(R.id.widget_calendar_time_to, textColor);
                row.setInt(R.id.widget_calendar_child_ic_recurring, "setColorFilter", textColor);
                break;
            // The dark and light themes use fixed colours, and their time texts take the secondary
            // colour, unlike in the calendar-colour theme.
            case DARK:
                textColor = context.getResources().getColor(R.color.white87);
                secondaryTextColor = context.getResources().getColor(R.color.grey_light);
                row.setTextColor(R.id.widget_calendar_title, textColor);
                row.setTextColor(R.id.widget_calendar_location, secondaryTextColor);
                row.setTextColor(R.id.widget_calendar_time_from, secondaryTextColor);
                row.setTextColor(R.id.widget_calendar_time_to, secondaryTextColor);
                row.setInt(R.id.widget_calendar_child_ic_recurring, "setColorFilter",
                        context.getResources().getColor(R.color.white87));
                break;
            case LIGHT:
                textColor = context.getResources().getColor(R.color.black);
                secondaryTextColor = context.getResources().getColor(R.color.grey);
                row.setTextColor(R.id.widget_calendar_title, textColor);
                row.setTextColor(R.id.widget_calendar_location, secondaryTextColor);
                row.setTextColor(R.id.widget_calendar_time_from, secondaryTextColor);
                row.setTextColor(R.id.widget_calendar_time_to, secondaryTextColor);
                row.setInt(R.id.widget_calendar_child_ic_recurring, "setColorFilter",
                        context.getResources().getColor(R.color.black));
                break;
        }
        // The alarm bell takes the title colour in every theme.
        row.setInt(R.id.widget_calendar_child_ic_notification, "setColorFilter", textColor);
        int selectedCalendarTextColor;
        // The tag swaps its colours by theme. The calendar-colour theme writes the event colour on
        // a white tag; the other themes write near-white text on a tag tinted with the event
        // colour. getColor prefers the event's own colour over its calendar's.
        if (CardHelper.cardTheme(context) == CardHelper.CardTheme.CALENDAR_COLOR) {
            row.setTextColor(R.id.widget_calendar_calendar, event.getColor());
            selectedCalendarTextColor = context.getResources().getColor(R.color.white);
        } else {
            row.setTextColor(R.id.widget_calendar_calendar,
                    context.getResources().getColor(R.color.white87));
            selectedCalendarTextColor = event.getColor();
        }
        row.setInt(R.id.widget_calendar_calendar_background, "setColorFilter",
                selectedCalendarTextColor);
        // Round cards get the round tag drawable and its own padding dimensions.
        if (CardHelper.isRoundCard(context)) {
            CardHelper.setPaddingDimens(context, row, R.id.widget_calendar_calendar,
                    R.dimen.tag_padding_horizontal_round, R.dimen.tag_padding_vertical_round);
            row.setImageViewResource(R.id.widget_calendar_calendar_background, R.drawable.tag_background_round);
        } else {
            CardHelper.setPaddingDimens(context, row, R.id.widget_calendar_calendar,
                    R.dimen.tag_padding_horizontal, R.dimen.tag_padding_vertical);
            row.setImageViewResource(R.id.widget_calendar_calendar_background, R.drawable.tag_background);
        }
        // The colour bar uses calendarColor rather than getColor, so an event-specific colour
        // never changes it.
        CardHelper.setColorBar(context, row, event.calendarColor);
    }

    /** reload settings; called from onCreate and onDataSetChanged */
    protected void refreshSettings() {
        // Both flags are reread on every data change.
        enabled = CalendarsFragment.isAlarmTimeShown(context);
        hasNextAlarm = AlarmHelper.hasNextAlarm(context);
    }

    /**
     * Replaces the context used by every later row build and settings read; refreshSettings is not
     * rerun here.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * True only when the alarm-time setting is on and AlarmHelper reported a next alarm at the
     * last refresh.
     */
    protected boolean isActive() {
        return enabled && hasNextAlarm;
    }

    protected RemoteViews createAlarmViews() {
        // Builds the single alarm row: text from AlarmHelper, styling through applyAlarmStyle, and
        // a fill-in intent that carries only listItemType "alarm" and no data URI.
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_list_alarm);
        row.setTextViewText(R.id.widget_calendar_alarm_text,
                AlarmHelper.getNextAlarmText(context));
        applyAlarmStyle(row);
        Intent intent = new Intent();
        intent.putExtra("listItemType", "alarm");
        row.setOnClickFillInIntent(R.id.widget_calendar_alarm_root, intent);
        return row;
    }

    /**
     * Does for the alarm row what applyEventColors and the font and padding code of fillEventViews
     * do for event rows, using the default card background because no event applies.
     */
    private void applyAlarmStyle(RemoteViews row) {
        int color;

        // Passes a null event, so the background is set without any calendar colour.
        CardHelper.setCardBackground(context, row, R.id.widget_calendar_alarm_root, R.id.widget_calendar_alarm_background, null, false, false, true);
        color = CardHelper.defaultCardBackgroundColor(context);
        int secondaryTextColor = CardHelper.contrastColor(context, color);

        switch (CardHelper.cardTheme(context)) {
            case DARK:
                row.setTextColor(R.id.widget_calendar_alarm_text, context.getResources().getColor(R.color.grey_light));
                row.setInt(R.id.widget_calendar_alarm_icon, "setColorFilter",
                        context.getResources().getColor(R.color.grey_light));
                break;
            case LIGHT:
                row.setTextColor(R.id.widget_calendar_alarm_text, context.getResources().getColor(R.color.grey));
                row.setInt(R.id.widget_calendar_alarm_icon, "setColorFilter",
                        context.getResources().getColor(R.color.grey));
                break;
            // Reached by the calendar-colour theme: the text and icon take a colour contrasting
            // with the default card background.
            default:
                row.setTextColor(R.id.widget_calendar_alarm_text, secondaryTextColor);
                row.setInt(R.id.widget_calendar_alarm_icon, "setColorFilter", secondaryTextColor);
        }
        float fontScale = DimensionsFragment.getFontScale(context);
        float alarmTextsize = context.getResources().getDimensionPixelSize(R.dimen.font_size_alarm)
                * fontScale;
        row.setTextViewTextSize(R.id.widget_calendar_alarm_text, TypedValue.COMPLEX_UNIT_PX, alarmTextsize);

        // align the icon independent from font size
        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.icon_size_at_max_font_scale);
        // The same centring as on event rows, but measured against the alarm text size; for
        // example, a 40 px icon and 28 px text give 6.
        int iconMicroPadding = (int) ((iconSize - alarmTextsize) / 2f);
        row.setViewPadding(R.id.widget_calendar_alarm_icon,
                -iconMicroPadding, iconMicroPadding, -iconMicroPadding, iconMicroPadding);
        row.setViewPadding(R.id.widget_calendar_content_ic_alarm_layout,
                -iconMicroPadding, 0, -iconMicroPadding, 0);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct layouts returned: the alarm row and the timed and
        // all-day event rows.
        return 3; // alarm, timed and all-day events
    }

    @Override
    public boolean hasStableIds() {
        // Ids are list positions, as returned by getItemId, so they move when rows shift and are
        // not stable.
        return false;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the host show its default loading view.
        return null;
    }

    @Override
    public void onCreate() {
        // Loads the cached settings before the first rows are built.
        refreshSettings();
        DebugLog.log("xxx factory create");
    }

    @Override
    public void onDataSetChanged() {
        // Rereads the settings on each data refresh, so a changed alarm setting or a new alarm
        // takes effect at the next update.
        refreshSettings();
        DebugLog.log("xxx factory update");
    }

}
