package com.jb.widget.agenda;

import com.jb.widget.BaseApplication;

/**
 * Custom application.
 */
public class TodayWidgetApplication extends BaseApplication {
}
