/*
 * Grid layout manager whose vertical scrolling can be switched off at runtime. canScrollVertically
 * requires both the flag and GridLayoutManager's own orientation check, so a horizontal grid still
 * never scrolls vertically.
 */
package com.garbenia.app.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class NoScrollGridLayoutManager extends GridLayoutManager {
    /** 是否允许滑动 */
    private boolean isScrollEnabled = true;


    public NoScrollGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public NoScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public NoScrollGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }


    /**
     * Takes effect the next time RecyclerView asks whether it can scroll vertically, and leaves
     * horizontal scrolling unaffected.
     */
    public void setScrollEnabled(boolean enabled) {
        this.isScrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        // 仅在允许时垂直滑动
        return isScrollEnabled && super.canScrollVertically();
    }
}
