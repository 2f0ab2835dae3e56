package org.torvodex.android.met.v2.frame;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces grid cells evenly: the full spacing at the left and right edges, and the same spacing
 * between neighbouring cells and rows.
 */
public class SpacingItemDecorator extends RecyclerView.ItemDecoration {

    private final int mSpacing;

    public SpacingItemDecorator(float spacingPx) {
        mSpacing = Math.round(spacingPx);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int half = mSpacing / 2;
        int left = lp.getSpanIndex() == 0 ? mSpacing : half;
        int right = lp.getSpanIndex() + lp.getSpanSize() == spanCount ? mSpacing : half;
        outRect.set(left, half, right, half);
    }
}
