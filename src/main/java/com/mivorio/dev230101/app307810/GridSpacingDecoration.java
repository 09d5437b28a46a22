/*
 * Gives every RecyclerView item the same offset on all four sides. Two neighbours therefore end up
 * one full space apart, while the outer edge of the grid gets half a space.
 */
package com.mivorio.dev230101.app307810;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Keeps the given space, in dp, between neighbouring tiles: half of it on each side of every tile.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpace;

    public GridSpacingDecoration(Context context, float dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        // The dp value is converted with the screen density before halving; for example, 4 dp at
        // xhdpi is 8 px, so each side gets 4 px.
        halfSpace = Math.round(px / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpace, halfSpace, halfSpace, halfSpace);
    }
}
