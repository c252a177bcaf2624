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
import android.support.v4.a.i;

import com.jb.widget.util.CalendarTitleFormatter;
import com.jb.widget.agenda.data.AgendaEvent;

import java.util.List;

/**
 * Any broadcast rebuilds today's agenda notification; the received intent's contents are ignored.
 */
public class NotificationProvider extends BroadcastReceiver {

  /**
   * A fixed id means each call replaces the previous agenda notification instead of adding
   * another.
   */
  private static final int NOTIFICATION_ID = 99;

  /**
   * All-day events show only the title; other events are prefixed with their formatted start time
   * and a space.
   */
  private static String buildEventText(AgendaEvent event) {
    return event.allDay ? event.title :
        CalendarTitleFormatter.formatTime(event.startTime) + " " + event.title;
  }

  public static void showAgendaNotification(Context context) {
    i.d mBuilder = new i.d(context)
        .a(R.drawable.ic_calendar_white_24dp)
        .a(context.getString(R.string.notification_small_title));

    // Builds a calendar URI ending in /time/<current millis>, so the view opens at the moment the
    // notification was built.
    Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
    builder.appendPath("time");
    ContentUris.appendId(builder, System.currentTimeMillis());
    Intent intent = new Intent(Intent.ACTION_VIEW)
        .setData(builder.build());
    // Fixed request code plus FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
    // target time on every call.
    PendingIntent pendingIntent = PendingIntent.getActivity(
        context, 89, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    mBuilder.a(pendingIntent);

    List<AgendaEvent> events = AgendaEvent.loadEvents(context, AgendaEvent.EventRange.TODAY);
    if (events.size() > 0) {
      if (events.size() == 1) {
        mBuilder.b(buildEventText(events.get(0)));
      } else {
        mBuilder.b(context.getString(R.string.notification_summary, events.size()));

        i.f inboxStyle = new i.f();
        for (AgendaEvent event : events) {
          inboxStyle.b(buildEventText(event));
        }
        inboxStyle.a(context.getString(R.string.notification_big_title));
        mBuilder.a(inboxStyle);
      }
    } else {
      mBuilder.b(context.getString(R.string.notification_no_events));
    }

    mBuilder.b(1);

    // Issue the notification
    NotificationManager notificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    // Build the notification
    Notification notification = mBuilder.a();

    // Hide the notification after it is selected
    notification.flags = Notification.FLAG_AUTO_CANCEL;

    notificationManager.notify(NOTIFICATION_ID, notification);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    showAgendaNotification(context);
  }
}
