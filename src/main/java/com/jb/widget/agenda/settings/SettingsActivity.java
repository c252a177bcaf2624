/*
 * Hosts the settings screens, starting with HeadersFragment, and asks for calendar permission on
 * creation. When the user leaves, onPause asks both widget providers to refresh every placed
 * widget so changed settings show at once. Permission results are handed on to PermissionHelper.
 */
package com.jb.widget.agenda.settings;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.jb.widget.BaseSettingsActivity;
import com.jb.widget.agenda.ContinuousWidgetProvider;
import com.jb.widget.agenda.R;
import com.jb.widget.agenda.TodayWidgetProvider;
import com.jb.widget.agenda.card.PermissionHelper;

public class SettingsActivity extends BaseSettingsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new HeadersFragment())
                    .commit();
        }
        PermissionHelper.requestCalendarPermission(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any exception during the refresh is printed and swallowed, so a failure here does not
        // stop the activity from pausing.
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());

            ComponentName[] widgetProviderClasses = new ComponentName[]{
                    new ComponentName(getApplication(), TodayWidgetProvider.class),
                    new ComponentName(getApplication(), ContinuousWidgetProvider.class)
            };
            for (ComponentName providerClass : widgetProviderClasses) {
                // When no widget of this kind is placed the array can be empty, and the broadcast
                // is still sent with it.
                int[] widgetIds = appWidgetManager.getAppWidgetIds(providerClass);

                // The explicit component sends the update to this provider only;
                // notifyAppWidgetViewDataChanged then makes the widgets reload the rows of
                // widget_listView.
                Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                update.setComponent(providerClass);
                update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
                sendBroadcast(update);

                appWidgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.widget_listView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
