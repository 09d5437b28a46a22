/*
 * Caches asset photos as BitmapDrawables keyed by asset path, loading misses through Glide from
 * the android_asset file URI. loadDrawable either returns a cached drawable at once, or returns
 * null and later hands the new drawable to an ImageLoadCallback. That callback sets it only if the
 * view still waits for the same path. One instance is shared through getInstance and rebuilt when
 * a different application context arrives.
 */
package com.mivorio.dev230101.app307810;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the app's asset photos with Glide and keeps each drawable once it has arrived, so the grid
 * and the viewer get it at once the next time.
 */
public final class CaptionManager {
    private static CaptionManager instance;

    private final Context context;
    private final Map<String, BitmapDrawable> drawables = new HashMap<>();

    private CaptionManager(Context context) {
        this.context = context;
    }

    public static synchronized CaptionManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A different application context gets a new instance with an empty cache, so drawables
        // built with another context's resources are never reused.
        if (instance == null || instance.context != appContext) {
            instance = new CaptionManager(appContext);
        }
        return instance;
    }

    /**
     * Returns the drawable of an asset loaded before. Otherwise starts loading it and returns null;
     * the callback gets the drawable when it arrives.
     */
    public BitmapDrawable loadDrawable(final String assetPath, final ImageLoadCallback callback) {
        BitmapDrawable drawable = drawables.get(assetPath);
        if (drawable != null) {
            return drawable;
        }
        // Two calls for the same uncached path both start a load. Each callback gets its own
        // drawable, and the later arrival overwrites the map entry.
        Glide.with(context).load(Uri.parse("file:///android_asset/" + assetPath)).asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        BitmapDrawable loaded = new BitmapDrawable(context.getResources(), bitmap);
                        // The drawable is stored before the callback runs, so any later
                        // loadDrawable call for this path returns it directly.
                        drawables.put(assetPath, loaded);
                        callback.imageLoaded(loaded);
                    }
                });
        return null;
    }
}
