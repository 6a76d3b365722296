/*
 * Adds space on the left, right and bottom of every RecyclerView item, and on top only for the
 * first item.
 */
package com.garbenia.app.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect,
                               View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
        // Only position 0 gets top space; the others rely on the bottom space of the item above,
        // so each vertical gap is one space instead of two.
        if (parent.getChildLayoutPosition(view) == 0)
            outRect.top = space;
        else outRect.top = 0;
    }
}
