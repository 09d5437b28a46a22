/*
 * Answers whether wallpapers can be set, asking the WallpaperManager of the running application.
 */
package com.mivorio.dev230101.app307810;

import android.app.WallpaperManager;

/**
 * What the device allows.
 */
public final class DeviceSupport {
    private DeviceSupport() {
    }

    /** True where the device has no wallpaper, or where setting one is not allowed. */
    public static boolean isWallpaperUnsupported() {
        // This needs MivorioApplication.getInstance(), so it must be called after the
        // application's onCreate has run.
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(MivorioApplication.getInstance());
        return !wallpaperManager.isWallpaperSupported() || !wallpaperManager.isSetWallpaperAllowed();
    }
}
