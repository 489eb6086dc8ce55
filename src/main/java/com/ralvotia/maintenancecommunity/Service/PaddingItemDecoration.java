package com.ralvotia.maintenancecommunity.Service;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts a gap of the given pixels before every item but the first, along the list's scroll
 * direction.
 */
public class PaddingItemDecoration extends RecyclerView.ItemDecoration {

    private final int padding;

    public PaddingItemDecoration(int padding) {
        this.padding = padding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0) {
            return;
        }
        if (parent.getLayoutManager().canScrollHorizontally()) {
            outRect.left = padding;
        } else {
            outRect.top = padding;
        }
    }
}
