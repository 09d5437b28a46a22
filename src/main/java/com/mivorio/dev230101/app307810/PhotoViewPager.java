/*
 * A ViewPager with one extra package-visible Bitmap field for the viewer. Both constructors only
 * pass through to ViewPager; the two-argument one is the one used when the pager is inflated from
 * XML.
 */
package com.mivorio.dev230101.app307810;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The viewer's pager. cachedBitmap holds a bitmap kept for the page showing; the viewer drops it
 * when another page is selected.
 */
public class PhotoViewPager extends ViewPager {
    Bitmap cachedBitmap;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
