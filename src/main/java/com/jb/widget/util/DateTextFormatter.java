/*
 * Turns epoch-millisecond timestamps into display strings: day labels, short dates and clock
 * times, following the user's TimeFormatFragment settings for always showing the date and for
 * 24-hour time. formatDay uses a relative label for today and tomorrow and the weekday name
 * otherwise, appending formatDate when the settings or the distance from today call for it.
 */
package com.jb.widget.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.jb.widget.agenda.card.CalendarUtil;
import com.jb.widget.agenda.settings.TimeFormatFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class DateTextFormatter {

    public static String formatDay(long time, Context ctx) {
        StringBuilder text = new StringBuilder();

        // isToday(time - one day) is true when time falls tomorrow, so this branch covers exactly
        // today and tomorrow and gets a relative day label at day resolution.
        if (DateUtils.isToday(time) || DateUtils.isToday(time - DateUtils.DAY_IN_MILLIS)) {
            text.append(DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                    DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_SHOW_WEEKDAY).toString());

            if (TimeFormatFragment.isAlwaysShowDate(ctx)) {
                text.append(", ");
                text.append(formatDate(time));
            }
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat();
            formatter.applyPattern("EEEE");
            text.append(formatter.format(time));
            // Seven or more days out, the weekday name alone repeats within the agenda, so the
            // short date is appended even when the always-show-date setting is off.
            if (CalendarUtil.getDaysFromToday(time) >= 7
                    || TimeFormatFragment.isAlwaysShowDate(ctx)) {
                text.append(", ");
                text.append(formatDate(time));
            }
        }

        return text.toString();
    }

    public static String formatDate(long time) {
        return DateFormat.getDateInstance(DateFormat.SHORT).format(time);

    }

    public static String formatTime(Context context, long time) {
        StringBuilder builder = new StringBuilder();
        Formatter formatter = new Formatter(builder, Locale.getDefault());

        // %tR gives zero-padded 24-hour time, e.g. 14:05; the other pattern gives an unpadded hour
        // with a locale am/pm marker, e.g. 2:05 pm.
        if (TimeFormatFragment.isTimeFormat24Hours(context)) {
            formatter.format("%tR", new Date(time));
        } else {
            formatter.format("%1$tl:%1$tM %1$tp", new Date(time));
        }

        return builder.toString();
    }

    public static String getTodayString() {
        return DateUtils.getRelativeTimeSpanString(System.currentTimeMillis(),
                System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_SHOW_WEEKDAY)
                .toString();
    }

    public static String getTomorrowString() {
		// Tomorrow is taken as now plus 24 hours.
		return DateUtils.getRelativeTimeSpanString(System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS, System.currentTimeMillis(),
				DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_SHOW_WEEKDAY)
				.toString();
	}

}
