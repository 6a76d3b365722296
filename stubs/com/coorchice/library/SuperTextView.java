// Stands in for SuperTextView (com.coorchice.library.SuperTextView): a TextView whose background is
// filled with the solid colour and outlined in the stroke colour. A shape background from the layout
// keeps its shape and takes the colours.
package com.coorchice.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class SuperTextView extends TextView {
    private int solid;

    public SuperTextView(Context context) {
        super(context);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getSolid() {
        return solid;
    }

    public SuperTextView setSolid(int solid) {
        this.solid = solid;
        Drawable background = getBackground();
        GradientDrawable fill = background instanceof GradientDrawable ? (GradientDrawable) background.mutate() : new GradientDrawable();
        fill.setColor(solid);
        setBackground(fill);
        return this;
    }

    public SuperTextView setStrokeColor(int strokeColor) {
        Drawable background = getBackground();
        GradientDrawable outline = background instanceof GradientDrawable ? (GradientDrawable) background.mutate() : new GradientDrawable();
        outline.setStroke(Math.max(1, Math.round(getResources().getDisplayMetrics().density)), strokeColor);
        setBackground(outline);
        return this;
    }
}
