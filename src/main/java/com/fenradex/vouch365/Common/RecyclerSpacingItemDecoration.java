/*
 * Computes each item's offsets from its adapter position. The column is the position modulo the
 * span count, and the spacings are converted from dp to pixels on every call. Each column takes an
 * equal share of the gutters, so every inner gap totals one full horizontal spacing.
 */
package com.fenradex.vouch365.Common;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps around the items of a grid: horizontal and vertical spacing in dp; the column count is
 * taken from the RecyclerView's GridLayoutManager (1 for any other manager). With includeEdge the
 * outer edges get the same gap.
 */
public class RecyclerSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int horizontalSpacing;
    private int verticalSpacing;
    private boolean includeEdge;

    public RecyclerSpacingItemDecoration(int horizontalSpacing, int verticalSpacing, boolean includeEdge) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        float density = view.getResources().getDisplayMetrics().density;
        int h = Math.round(horizontalSpacing * density);
        // Spacing is dp times density, rounded; for example, 8 dp at density 2.75 gives 22 px.
        int v = Math.round(verticalSpacing * density);
        int column = position % spanCount;

        if (includeEdge) {
            // With 3 columns and h=30, the left/right pairs are 30/10, 20/20 and 10/30, so the
            // outer edges are 30 and each inner gap is 10+20=30.
            outRect.left = h - column * h / spanCount;
            outRect.right = (column + 1) * h / spanCount;
            if (position < spanCount) {
                outRect.top = v;
            }
            outRect.bottom = v;
        } else {
            // Without edges, 3 columns and h=30 give 0/20, 10/10 and 20/0. The outer sides are 0
            // and the inner gaps still total 30.
            outRect.left = column * h / spanCount;
            outRect.right = h - (column + 1) * h / spanCount;
            if (position >= spanCount) {
                outRect.top = v;
            }
        }
    }
}
