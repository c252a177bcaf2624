package com.jb.widget.agenda;

import com.jb.widget.BaseWidgetApplication;

/**
 * Custom application.
 */
public class TodayWidgetApplication extends BaseWidgetApplication {
}
