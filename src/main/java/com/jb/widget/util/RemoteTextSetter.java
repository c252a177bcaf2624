package com.jb.widget.util;

import android.widget.RemoteViews;

public class RemoteTextSetter {
	public static void setTextOrFallback(RemoteViews rv, int fieldId, int rule, String text, String fallbackText) {
		// Only a rule of exactly 1 shows text; any other value shows fallbackText.
		if (rule == 1) {
			rv.setTextViewText(fieldId, text);
		} else {
			rv.setTextViewText(fieldId, fallbackText);
		}
	}
}
