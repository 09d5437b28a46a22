/*
 * RecyclerView that swaps in a null adapter whenever it is detached from its window.
 */
package com.mivorio.dev230101.app307810;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The true flag makes RecyclerView remove and recycle its current views as the adapter is
        // cleared.
        swapAdapter(null, true);
    }
}
