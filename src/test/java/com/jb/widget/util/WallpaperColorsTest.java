/*
 * Hands WallpaperColors.saveWallpaperColors a drawable through a shadowed WallpaperManager and
 * reads back the two colours it stores in the general preferences. The static wallpaper field is
 * the only link between a test and the shadow, so saved() sets it before each call.
 */
package com.jb.widget.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

import static org.junit.Assert.assertArrayEquals;

/** The two colours saveWallpaperColors takes from the wallpaper, and its fallbacks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperColorsTest.Wallpaper.class)
public class WallpaperColorsTest {
    private static final int DARK = 0xff183070;
    private static final int LIGHT = 0xffa0e0f0;
    private static Drawable wallpaper;

    @Implements(WallpaperManager.class)
    public static class Wallpaper extends ShadowWallpaperManager {
        /**
         * Replaces WallpaperManager.getDrawable so the wallpaper is whatever saved() last stored.
         */
        @Implementation
        protected Drawable getDrawable() {
            return wallpaper;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    private int[] saved(Drawable drawable) {
        wallpaper = drawable;
        WallpaperColors.saveWallpaperColors(context);
        SharedPreferences prefs = context.getSharedPreferences("general", Context.MODE_PRIVATE);
        // 0 is returned for a key that was not written.
        return new int[]{prefs.getInt("wpColor1", 0), prefs.getInt("wpColor2", 0)};
    }

    @Test
    public void singleColourAndItsDarkenedCopy() {
        // The expected second colour is the first with its HSV value scaled by 0.8, built through
        // the same Color conversion so rounding matches.
        float[] hsv = new float[3];
        Color.colorToHSV(LIGHT, hsv);
        hsv[2] *= 0.8f;
        // Every pixel of the bitmap is LIGHT, so it is the single colour found.
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(LIGHT);
        assertArrayEquals(new int[]{LIGHT, Color.HSVToColor(hsv)}, saved(new BitmapDrawable(context.getResources(), bitmap)));
    }

    /** A colour wallpaper gives its colour twice. */
    @Test
    public void colourWallpaper() {
        assertArrayEquals(new int[]{DARK, DARK}, saved(new ColorDrawable(DARK)));
    }
}
