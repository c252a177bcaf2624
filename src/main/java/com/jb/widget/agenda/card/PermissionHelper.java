/*
 * Checks and requests the READ_CALENDAR permission and passes the user's answer to one
 * caller-supplied callback. requestCalendarPermissionWithCallback stores the callback in a static
 * field and requests the permission with code 99. The hosting Activity has to forward its
 * permission result to onRequestPermissionsResult, which matches that code and calls onGranted or
 * onDenied.
 */
package com.jb.widget.agenda.card;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

public class PermissionHelper {
    /**
     * Shared by all requests: each call to requestCalendarPermissionWithCallback replaces it, and
     * requestCalendarPermission sets it to null.
     */
    private static PermissionCallback callback = null;

    public interface PermissionCallback {
        void onGranted();
        void onDenied();
    }

    public static void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults, Activity activity) {
        // Only code 99, the code used by the request below, is handled; any other code is ignored.
        switch (requestCode) {
            case 99:
                {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (callback != null) {
                            callback.onGranted();
                        }
                    } else {
                        if (callback != null) {
                            callback.onDenied();
                        }
                    }
                    break;
                }

        }
    }

    public static boolean requestCalendarPermission(Activity activity) {
        return requestCalendarPermissionWithCallback(activity, null);
    }

    /**
     * Returns true only when the permission is already held, and then no callback fires. Returns
     * false when activity is null or a dialog was shown; in the dialog case the answer arrives
     * later through onRequestPermissionsResult.
     */
    public static boolean requestCalendarPermissionWithCallback(Activity activity, PermissionCallback callback) {
        if (activity == null) {
            Log.d("PermissionHelper", "activity null");
            return false;
        }
        PermissionHelper.callback = callback;
        if (!hasCalendarPermission(activity)) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CALENDAR)) {
                Log.d("PermissionHelper", "Should show explanation for storage permission!");
            }
            Log.d("PermissionHelper", "presenting permission dialog");
            // request permission
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_CALENDAR}, 99);
            return false;
        } else {
            Log.d("PermissionHelper", "permission granted");
            return true;
        }
    }

    public static boolean hasCalendarPermission(Context context) {
        return android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }
}
