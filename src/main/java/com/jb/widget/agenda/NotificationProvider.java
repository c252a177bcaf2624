/*
 * Builds and posts one agenda notification listing today's events, either when a broadcast arrives
 * or when other code calls the static method directly. Events come from Event.loadToday, and
 * tapping the notification opens the calendar provider's view at the current time and dismisses
 * the notification.
 */
package com.jb.widget.agenda;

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

import com.jb.widget.util.DateTextFormatter;
import com.jb.widget.agenda.calendar.Event;

import java.util.List;

public class NotificationProvider extends BroadcastReceiver {

  private static final int NOTIFICATION_ID = 99;

  /**
   * All-day events show only their title, while timed events get their start time, formatted by
   * DateTextFormatter, placed before the title.
   */
  private static String buildEventText(Context context, Event event) {
    return event.allDay ? event.title :
        DateTextFormatter.formatTime(context, event.beginTime) + " " + event.title;
  }

  public static void showAgendaNotification(Context context) {
    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
        .setSmallIcon(R.drawable.ic_calendar_white_24dp)
        .setContentTitle(context.getString(R.string.notification_small_title));

    // Builds the calendar provider's "time/<current millis>" URI for an ACTION_VIEW intent;
    // request code 89 with FLAG_UPDATE_CURRENT means repeated calls reuse the same pending intent
    // and refresh its data.
    Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
    builder.appendPath("time");
    ContentUris.appendId(builder, System.currentTimeMillis());
    Intent intent = new Intent(Intent.ACTION_VIEW)
        .setData(builder.build());
    PendingIntent pendingIntent = PendingIntent.getActivity(
        context, 89, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    mBuilder.setContentIntent(pendingIntent);

    // One event goes straight into the content text. Several events get a count summary plus an
    // inbox-style expanded list with one line per event. With no events, the no-events message is
    // shown.
    List<Event> events = Event.loadToday(context);
    if (events.size() > 0) {
      if (events.size() == 1) {
        mBuilder.setContentText(buildEventText(context, events.get(0)));
      } else {
        mBuilder.setContentText(context.getString(R.string.notification_summary, events.size()));

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        for (Event event : events) {
          inboxStyle.addLine(buildEventText(context, event));
        }
        inboxStyle.setBigContentTitle(context.getString(R.string.notification_big_title));
        mBuilder.setStyle(inboxStyle);
      }
    } else {
      mBuilder.setContentText(context.getString(R.string.notification_no_events));
    }

    mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

    // Issue the notification
    NotificationManager notificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    // Build the notification
    Notification notification = mBuilder.build();

    // Hide the notification after it is selected
    notification.flags = Notification.FLAG_AUTO_CANCEL;

    // The fixed id 99 makes each call replace the notification already shown instead of adding a
    // second one.
    notificationManager.notify(NOTIFICATION_ID, notification);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Any broadcast delivered here refreshes the notification; the intent's action and extras are
    // not read.
    showAgendaNotification(context);
  }
}
