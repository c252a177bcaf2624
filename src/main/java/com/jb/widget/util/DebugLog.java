/*
 * Writes each debug message at error level under one fixed tag.
 */
package com.jb.widget.util;

import android.util.Log;

public class DebugLog {
	public static void log(String message) {
		Log.e("xxx", message);
	}
}
