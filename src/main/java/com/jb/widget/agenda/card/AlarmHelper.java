/*
 * Reads the next alarm and builds intents that open an alarm app; every method is static and no
 * state is kept. On Lollipop and later the alarm comes from AlarmManager.getNextAlarmClock; older
 * releases only offer the preformatted string in the next-alarm system setting. For opening an
 * app, getDefaultAlarmPackage resolves ACTION_SET_ALARM, treating the system package "android" as
 * no default. The intent builders then fall back, in turn, to a plain set-alarm intent and to the
 * first installed package from a fixed table.
 */
package com.jb.widget.agenda.card;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.AlarmClock;
import android.provider.Settings;

import com.jb.widget.agenda.R;
import com.jb.widget.util.DateTextFormatter;
import com.jb.widget.util.DebugLog;

import java.util.List;

public class AlarmHelper {

    /**
     * Returns the launch intent for the first installed package in the known-clock table, or null
     * when none of them is installed.
     */
    private static Intent getKnownAlarmAppIntent(final PackageManager packageManager) {
        final String packageName = findAlarmClockPackage(packageManager);
        if (packageName == null) {
            return null;
        }
        return packageManager.getLaunchIntentForPackage(packageName);
    }

    public static Uri getNextAlarmUri() {
        // Returns the URI of the same system setting that getNextAlarmText reads before Lollipop.
        return Settings.System.getUriFor("next_alarm_formatted");
    }

    /**
     * True exactly when getNextAlarmText yields text, so an empty pre-Lollipop setting counts as
     * no alarm.
     */
    public static boolean hasNextAlarm(Context context) {
        return getNextAlarmText(context) != null;
    }

    /**
     * Returns the next alarm clock's trigger time in epoch milliseconds, or -1 when none is set or
     * the release is older than Lollipop; callers test for that -1.
     */
    public static long getNextAlarmTime(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            AlarmManager.AlarmClockInfo info = manager.getNextAlarmClock();

            if (info != null) {
                return info.getTriggerTime();
            }
        }
        return -1;
    }

    /**
     * Tries the table's package names in order and returns the first one the package manager
     * knows, so table order decides ties. A NameNotFoundException only means that package is
     * absent, and only the second column of each row is read.
     */
    private static String findAlarmClockPackage(PackageManager packageManager) {
        String packageName = null;
        String[][] possibleClocks = new String[][]{
                {"Samsung Alarm Clock", "com.sec.android.app.clockpackage"},
                {"Android Alarm Clock", "com.android.deskclock"},
                {"Google Alarm Clock", "com.google.android.deskclock"},
                {"Moto Blur Alarm Clock", "com.motorola.blur.alarmclock"},
                {"OnePlus Clock", "com.oneplus.deskclock"},
                {"HTC Alarm Clock", "com.htc.android.worldclock"},
                {"Sony Ericsson Organizer", "com.sonyericsson.organizer"},
                {"ASUS Clock", "com.asus.deskclock"}
        };

        for (int i = 0; i < possibleClocks.length; i++) {
            packageName = possibleClocks[i][1];
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(
                        packageName,
                        PackageManager.GET_META_DATA);
                if (packageInfo != null) {
                    return packageName;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return null;
    }

    /**
     * On Lollipop and later the result is a localized prefix plus the formatted trigger time. On
     * older releases it is the system's preformatted string, with an empty string mapped to null
     * so that hasNextAlarm stays false.
     */
    public static String getNextAlarmText(Context context) {
        String nextAlarmText = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // use new AlarmClockInfo methods
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            AlarmManager.AlarmClockInfo info = manager.getNextAlarmClock();
            if (info != null) {
                nextAlarmText = context.getString(R.string.next_alarm_set_to) + " " + DateTextFormatter.formatTime(context, info.getTriggerTime());
            }
        } else {
            // use old settings provider strings
            String nextAlarm = Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.NEXT_ALARM_FORMATTED);
            DebugLog.log("alarm: " + nextAlarm);
            if (nextAlarm != null) {
                if (nextAlarm.length() == 0) {
                    nextAlarmText = null;
                } else {
                    nextAlarmText = nextAlarm;
                }
            }
        }

        return nextAlarmText;
    }

    public static Intent createSetAlarmIntent(Context context) {
        Intent createAlarmIntent = new Intent(AlarmClock.ACTION_SET_ALARM);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-Activity context such
        // as a widget click.
        createAlarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return createAlarmIntent;
    }

    /**
     * Opens the default alarm app's launch activity when there is one, otherwise asks the system
     * to handle ACTION_SET_ALARM; the launch intent can be null if that app has no launchable
     * activity.
     */
    public static Intent getAlarmIntent(Context context) {
        String defaultAlarm = getDefaultAlarmPackage(context);
        if (defaultAlarm != null) {
            return context.getPackageManager().getLaunchIntentForPackage(defaultAlarm);
        } else {
            return createSetAlarmIntent(context);
        }
    }

    /**
     * Has three outcomes: the default app's launch intent; a plain set-alarm intent when there is
     * no default but at least one app handles the action; or the known-clock fallback, which may
     * be null.
     */
    public static Intent getDefaultAlarmIntent(Context context) {
        PackageManager pm = context.getPackageManager();
        String defaultAlarmPackage = getDefaultAlarmPackage(context);
        if (defaultAlarmPackage == null || defaultAlarmPackage.equals("android")) {
            // Try to get a selection of alarm apps
            Intent alarm = new Intent(AlarmClock.ACTION_SET_ALARM);
            List<ResolveInfo> res = pm.queryIntentActivities(alarm,0);
            if (res != null && res.size() > 0) {
                DebugLog.log("No default alarm app selected, " + res.size() + " available");
                for (int i = 0; i < res.size(); i++) {
                    DebugLog.log(res.get(i).activityInfo.packageName);
                }
                Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;
            }

            DebugLog.log("Alarm app fallback");
            return getKnownAlarmAppIntent(pm);
        } else {
            DebugLog.log("returning default launch intent for " + defaultAlarmPackage);
            return pm.getLaunchIntentForPackage(defaultAlarmPackage);
        }
    }

    private static String getDefaultAlarmPackage(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent alarm = new Intent(AlarmClock.ACTION_SET_ALARM);
        // resolveActivity returns null when no activity handles the action, which leaves
        // currentHandler null.
        ResolveInfo resolveInfo = pm.resolveActivity(alarm, 0);

        String currentHandler = null;
        if (resolveInfo != null) {
            currentHandler = resolveInfo.activityInfo.packageName;
        }
        // if default app is android system, no default alarm app
        if (currentHandler != null && !currentHandler.equals("android")) {
            DebugLog.log("Default Alarm app " + currentHandler);
            return currentHandler;
        } else {
            return null;
        }
    }
}
