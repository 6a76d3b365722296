/*
 * Adds bottom spacing under RecyclerView items whose layout position is above 2.
 */
package com.garbenia.app.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesBottomDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public SpacesBottomDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Positions 0, 1 and 2 get 0, while position 3 and later get the full space.
        if (parent.getChildLayoutPosition(view) > 2)
            outRect.bottom = space;
        else outRect.bottom = 0;
    }
}
