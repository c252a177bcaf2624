package android.app.wallpaper;

/**
 * Empty placeholder for an SDK 36 class that the SDK 35 android-all jar lacks. Robolectric 4.18.1's
 * ShadowWallpaperManager names it in method signatures, so without it WallpaperManager fails to
 * load on SDK 35 (NoClassDefFoundError). Never used at SDK 35.
 */
public final class WallpaperDescription {
}
