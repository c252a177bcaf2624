package com.jb.widget.util;

import android.widget.RemoteViews;

public class RemoteTextSetter {
	public static void setTextOrFallback(RemoteViews rv, int viewId, int count, String text, String fallbackText) {
		// Only a count of exactly 1 shows text; any other value shows fallbackText.
		if (count == 1) {
			rv.setTextViewText(viewId, text);
		} else {
			rv.setTextViewText(viewId, fallbackText);
		}
	}
}
