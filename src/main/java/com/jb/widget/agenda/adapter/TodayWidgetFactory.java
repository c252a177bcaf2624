/*
 * Reuses the parent's refresh and rendering for a widget whose events come from
 * Event.loadEventsForDays, driven by the show-tomorrow setting. Rows keep the loaded order after
 * any alarm row, and the alarm row shows only when the next alarm is today or tomorrow.
 */
package com.jb.widget.agenda.adapter;

import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;

import com.jb.widget.agenda.TodayWidgetProvider;
import com.jb.widget.agenda.calendar.Event;
import com.jb.widget.agenda.card.AlarmHelper;

import java.util.ArrayList;

public class TodayWidgetFactory extends ContinuousWidgetFactory {

    public TodayWidgetFactory (Context context) {
        super(context);
    }

    @Override
    protected void addEventItems(ArrayList<ViewItem> newItems, ArrayList<Event> events) {
        for (int i = 0; i < events.size(); i++) {
            ViewItem eventItem = new ViewItem();
            eventItem.type = 0;
            eventItem.event = events.get(i);
            newItems.add(eventItem);
        }
    }

    @Override
    protected boolean isActive() {
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
            // getNextAlarmTime returns -1 when no alarm is set, which the alarm >= 0 test rejects.
            // super.isActive also applies the parent's day-range check.
            long alarm = AlarmHelper.getNextAlarmTime(context);
            if (super.isActive()) {
                // The alarm must fall today or tomorrow. It must also be at most 24 hours away,
                // unless isShowTomorrow(context) is true. Example: at 22:00, an alarm
                // tomorrow at 07:00 qualifies because it is 9 hours away.
                return alarm >= 0 && (DateUtils.isToday(alarm) || DateUtils.isToday(alarm - DateUtils.DAY_IN_MILLIS)) && ((alarm - DateUtils.DAY_IN_MILLIS) <= System.currentTimeMillis() ||
                        TodayWidgetProvider.isShowTomorrow(context));
            }
            return false;
        }
        return super.isActive();
    }

    @Override
    protected ArrayList<Event> readEvents() {
        return Event.loadEventsForDays(TodayWidgetProvider.isShowTomorrow(context), context);
    }

}
