/*
 * Reports night mode only when the UI mode service says it is explicitly on; auto or off both give
 * false.
 */
package com.jb.widget.util;

import android.app.UiModeManager;
import android.content.Context;

public class UiModeUtils {

	public static boolean isNightMode(Context c) {
		UiModeManager uiModeManager = (UiModeManager) c.getSystemService(Context.UI_MODE_SERVICE);
		return uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_YES;
	}
}
