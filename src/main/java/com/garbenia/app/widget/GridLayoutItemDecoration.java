/*
 * Draws one drawable as grid lines between RecyclerView items and leaves the outer edges bare.
 * getItemOffsets reserves the drawable's intrinsic width to the right of every item except the
 * last column, and its intrinsic height below every item outside the last row. onDraw paints into
 * exactly those gaps. Columns and rows come from adapter order and the span count, so each item is
 * treated as filling one span. With any other layout manager the span count is 1: there are no
 * vertical lines, and a line goes under every item except the last.
 */
package com.garbenia.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridLayoutItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * 列表项分割线
     */
    private Drawable mDivide;

    public GridLayoutItemDecoration(Context context, int resId) {
        mDivide = ContextCompat.getDrawable(context, resId);
    }

    /**
     * 设置偏移量，偏移出的范围就是分割线的范围
     */

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int spanCount = getColumnCount(layoutManager);
        if (layoutManager instanceof GridLayoutManager) {
            //第几个位置
            int position = recyclerView.getChildLayoutPosition(view) + 1;
            if (position % spanCount != 0) {//如果(position+1)能被span(也就是每行的个数)数整除，说明是行的最后一个
                //右侧偏移为竖线的宽度
                rect.right = mDivide.getIntrinsicWidth();
            }
        }
        int itemCount = recyclerView.getAdapter().getItemCount();
        // The row count rounds up: 10 items in 3 columns give 4 rows, so positions from 9 on form
        // the last row and get no bottom line.
        int lineNumber = itemCount % spanCount == 0 ? itemCount / spanCount : itemCount / spanCount + 1;
        int position = recyclerView.getChildLayoutPosition(view);
        //判断是否是最后一行的item
        if (position < (lineNumber - 1) * spanCount) {
            rect.bottom = mDivide.getIntrinsicHeight();
        }

    }


    /**
     * Falls back to a single column for any layout manager that is not a GridLayoutManager.
     */
    private int getColumnCount(RecyclerView.LayoutManager manager) {
        int count = 1;
        if (manager instanceof GridLayoutManager) {
            count = ((GridLayoutManager) manager).getSpanCount();
        }
        return count;
    }


    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        parent.getChildCount();
        drawHorizontal(canvas, parent);
        drawVertical(canvas, parent);


    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // Skips each item whose 1-based position is a multiple of the span, which is the last
            // column; with 3 columns those are positions 2, 5 and 8.
            if (!(parent.getLayoutManager() instanceof GridLayoutManager)
                    || (parent.getChildLayoutPosition(child) + 1) % getColumnCount(parent.getLayoutManager()) == 0) {
                continue;
            }
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            // The vertical line fills the right offset reserved in getItemOffsets and runs from
            // the child's top to its bottom, margins included.
            final int right = left + mDivide.getIntrinsicWidth();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            Rect bound = new Rect(left, top, right, bottom);
            mDivide.setBounds(bound);
            mDivide.draw(canvas);
        }
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        final int spanCount = getColumnCount(parent.getLayoutManager());
        final int itemCount = parent.getAdapter().getItemCount();
        final int lineNumber = itemCount % spanCount == 0 ? itemCount / spanCount : itemCount / spanCount + 1;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (parent.getChildLayoutPosition(child) >= (lineNumber - 1) * spanCount) {
                continue;
            }

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            // Extends past the child's right edge by the divider width so the horizontal line also
            // covers its crossing with the vertical line beside it.
            final int right = child.getRight() + mDivide.getIntrinsicWidth()
                    + params.rightMargin;
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivide.getIntrinsicHeight();
            //左，上，右，下
            Rect bound = new Rect(left, top, right, bottom);
            mDivide.setBounds(bound);
            mDivide.draw(canvas);
        }
    }
}
