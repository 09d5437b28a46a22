package android.app.wallpaper;

/**
 * STAND-IN for a class of Android 16 that Robolectric's WallpaperManager shadow names; on SDK 35
 * it is missing, and WallpaperManager.getInstance fails without it. Test class path only.
 */
public class WallpaperDescription {
}
