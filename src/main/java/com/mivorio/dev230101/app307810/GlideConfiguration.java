package com.mivorio.dev230101.app307810;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

/**
 * Glide configuration: decodes images as ARGB_8888.
 */
public class GlideConfiguration implements GlideModule {
    /**
     * Sets the builder's decode format to PREFER_ARGB_8888, which is 4 bytes per pixel.
     */
    @Override
    public final void applyOptions(Context context, GlideBuilder glide) {
        glide.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
