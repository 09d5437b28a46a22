package com.mivorio.dev230101.app307810;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Glide configuration: decodes images as ARGB_8888.
 */
public class GlideConfiguration implements a {
    /**
     * Sets field g of the passed object to PREFER_ARGB_8888, which is 4 bytes per pixel.
     */
    @Override
    public final void a(f_2 glide) {
        glide.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
