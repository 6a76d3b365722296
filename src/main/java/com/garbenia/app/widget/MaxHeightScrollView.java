/*
 * Caps the scroll view's measured height at maxHeight by rewriting the height spec before
 * ScrollView measures itself. The cap starts at 250 and can be changed later through setMaxHeight,
 * which triggers a new layout pass.
 */
package com.garbenia.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MaxHeightScrollView extends ScrollView {

    /**
     * Compared straight against MeasureSpec sizes, so it is in pixels.
     */
    private int maxHeight = 250;

    public MaxHeightScrollView(Context context) {
        super(context);
        init(context);
    }

    public MaxHeightScrollView(Context paramContext, AttributeSet paramAttrs) {
        super(paramContext, paramAttrs);
        init(paramContext);
    }

    public MaxHeightScrollView(Context context, AttributeSet paramAttrs, int paramInt) {
        super(context, paramAttrs,paramInt);
        init(context);
    }

    private Context mContext;

    private void init(Context context) {
        this.mContext = context;
    }

    /**
     * requestLayout is needed because the cap only takes effect during onMeasure; without it the
     * old height stays until something else relayouts.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // This narrows the parent's height spec to at most maxHeight, so the view can wrap
            // smaller but never grows past maxHeight, even in a taller parent.
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            // With no parent limit, AT_MOST maxHeight lets content shorter than the cap wrap.
            if (heightMode == MeasureSpec.UNSPECIFIED) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight,
                        MeasureSpec.AT_MOST);
            } else {
                // The parent's mode is kept, so under EXACTLY 400 with maxHeight 250 the view is
                // exactly 250, while AT_MOST 100 stays AT_MOST 100.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(heightSize, maxHeight),
                        heightMode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
