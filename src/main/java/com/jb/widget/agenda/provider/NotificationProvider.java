/*
 * Builds and posts one status-bar notification about today's events, and posts it again whenever
 * this receiver gets a broadcast. postEventNotification sets an icon, a title and a tap action
 * that opens the calendar at the current time. It then picks the text from the number of events
 * Event.loadToday returns, formatting each event with formatEventLine.
 */
package com.jb.widget.agenda.provider;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.NotificationCompat;

import com.jb.widget.agenda.R;
import com.jb.widget.agenda.calendar.Event;
import com.jb.widget.util.DateTextFormatter;

import java.util.List;

public class NotificationProvider extends BroadcastReceiver {

    /**
     * Timed events get their formatted begin time, a space, then the title; all-day events show
     * the title alone.
     */
    private static String formatEventLine(Context context, Event event) {
        if (!event.allDay) {
            return DateTextFormatter.formatTime(context, event.beginTime) + " " + event.title;
        } else {
            return event.title;
        }
    }

    public static void postEventNotification(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_calendar_white_24dp)
                .setContentTitle(context.getString(R.string.notification_small_title));
        // Appends /time/<current millis> to CalendarContract's content URI; viewing that URI asks
        // the calendar app to open at that moment.
        Uri.Builder uriBuilder = CalendarContract.CONTENT_URI.buildUpon();
        uriBuilder.appendPath("time");
        ContentUris.appendId(uriBuilder, System.currentTimeMillis());
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                89,
                new Intent(Intent.ACTION_VIEW)
                        .setData(uriBuilder.build()),
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        List<Event> events = Event.loadToday(context);
        // Three cases: with no events a fixed message is shown; one event shows its own line; two
        // or more show a count as the collapsed text and, when expanded, an inbox list with one
        // line per event, e.g. 3 events give the summary formatted with 3 and three lines.
        if (events.size() > 0) {
            if (events.size() == 1) {
                String eventLine = formatEventLine(context, events.get(0));
                builder.setContentText(eventLine);
            } else {
                builder.setContentText(context.getString(R.string.notification_summary, events.size()));

                NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
                for (Event event : events) {
                    style.addLine(formatEventLine(context, event));
                }
                style.setBigContentTitle(context.getString(R.string.notification_big_title));
                builder.setStyle(style);
            }
        } else {
            builder.setContentText(context.getString(R.string.notification_no_events));
        }

        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // Assignment replaces the flags build() set with FLAG_AUTO_CANCEL alone, so a tap
        // dismisses the notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Every call uses the same id, so the existing notification is updated instead of a second
        // one being added.
        notificationManager.notify(99, notification);
    }

    /**
     * The intent's action and extras are not read; any broadcast that reaches this receiver
     * reposts the notification.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        postEventNotification(context);
    }
}
