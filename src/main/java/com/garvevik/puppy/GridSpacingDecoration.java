/*
 * Insets every cell by half the spacing, converted from dp to pixels, on all four sides, so
 * neighbouring cells end up one full spacing apart.
 */
package com.garvevik.puppy;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves the given spacing, in dp, between the cells of a grid.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int halfSpacing;

    public GridSpacingDecoration(Context context, int spacing) {
        // Example: 8 dp at density 2.0 is 16 px, so each side gets 8 px.
        halfSpacing = Math.round(spacing * context.getResources().getDisplayMetrics().density / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
