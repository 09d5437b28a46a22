/*
 * Uses the PackageManager to check which wallpaper intents some activity resolves, and opens the
 * ACTION_SET_WALLPAPER fallback in a chooser.
 */
package com.mivorio.dev230101.app307810;

import android.app.Activity;
import android.content.Intent;

/**
 * How a photo reaches the wallpaper. The ACTION_ATTACH_DATA chooser is used on every device that
 * has an app taking it; where none takes it, the system's wallpaper picker is the fallback, if the
 * device registers one.
 */
public final class WallpaperCompat {
    private WallpaperCompat() {
    }

    /** True where an app takes ACTION_ATTACH_DATA for images, so the chooser has a choice. */
    public static boolean useChooser() {
        return isHandled(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /** True where an activity is registered for ACTION_SET_WALLPAPER. */
    public static boolean hasFallback() {
        return isHandled(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    /** Opens the system's wallpaper picker. */
    public static void openFallback(Activity activity) {
        // Wrapped in a chooser titled by set_as_chooser_title, so the user picks when several
        // wallpaper pickers are registered.
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                activity.getString(R.string.set_as_chooser_title)));
    }

    private static boolean isHandled(Intent intent) {
        // Uses the running application's PackageManager, so it needs MivorioApplication.onCreate
        // to have run first.
        return intent.resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
    }
}
