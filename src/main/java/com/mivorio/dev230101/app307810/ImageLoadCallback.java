/*
 * Binds a loaded drawable to the ImageView that requested the asset, guarded by the view's tag.
 */
package com.mivorio.dev230101.app307810;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts a loaded drawable on its ImageView, unless the view has been reused for another asset since
 * the load began: the view's tag names the asset that it waits for.
 */
public class ImageLoadCallback {
    private final ImageView imageView;
    private final String assetPath;

    public ImageLoadCallback(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }

    public void imageLoaded(BitmapDrawable drawable) {
        // The view is left alone if its tag names another asset, or is null because the view was
        // already filled.
        if (assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            // Clearing the tag marks the view as done; GalleryGridTest expects a null tag on every
            // shown thumbnail.
            imageView.setTag(null);
        }
    }
}
