// STAND-IN (see README.md, "Stand-ins"): not the real thing, a plain replacement that lets the app run here.
package android.app.wallpaper;

/**
 * STAND-IN for a class of Android 16 that Robolectric's WallpaperManager shadow names; on SDK 35
 * it is missing, and WallpaperManager.getInstance fails without it. Test class path only.
 */
public class WallpaperDescription {
}
