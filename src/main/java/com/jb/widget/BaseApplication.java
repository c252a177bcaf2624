package com.jb.widget;

import android.app.Application;

/**
 * Base application.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        // Adds nothing to Application.
        super.onCreate();
    }
}
