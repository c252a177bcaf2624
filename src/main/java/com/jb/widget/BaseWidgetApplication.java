/*
 * Keeps a process-wide static handle to the running application and its application context, both
 * set in onCreate and null before it runs.
 */
package com.jb.widget;

import android.app.Application;
import android.content.Context;

public class BaseWidgetApplication extends Application {

  protected static BaseWidgetApplication instance;
  protected Context appContext;

  public static BaseWidgetApplication getInstance() {
    return instance;
  }

  public Context getAppContext() {
    return appContext;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    appContext = getApplicationContext();
    instance = this;
  }
}
