/*
 * Converts dp to pixels: at 320 dpi the scale is 320/160 = 2, so 8 dp becomes 16.
 */
package com.jb.widget.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityScaler {
    public static float scaleForDensity(float dp,Context ctx){
        float scale = (float)ctx.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        return scale * dp;
    }
}
