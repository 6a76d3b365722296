/*
 * A horizontal scroll view that passes its scroll changes to one optional listener and can jump to
 * a fraction of a given width without telling that listener. scrollTox clears isCanListener around
 * its own scrollTo, so onScrollChanged skips the callback for scrolls the code makes itself. While
 * isTouchScrollText is true, onInterceptTouchEvent stops taking touch gestures away from child
 * views.
 */
package com.lorvilia.editor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {
    /**
     * Read by onScrollChanged, and false only inside scrollTox; scrollTo calls onScrollChanged
     * before returning, so the listener stays quiet for that one call.
     */
    private boolean isCanListener = true;
    public boolean isTouchScrollText; //是否正在控制文字条空间移动
    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    public  void setTouchScrollText(boolean touchScrollText){
        System.out.println("设置touchatext:"+touchScrollText);
        isTouchScrollText=touchScrollText;
    }
    /**
     * The offset is time times width, cut down to an int: time 0.25 with width 800 scrolls to x
     * 200, and the flag is turned back on right after.
     */
    public void scrollTox(double time, int width){
        isCanListener=false;
        int px=(int)(time*width);
        this.scrollTo(px,0);
        isCanListener=true;
    }
    public interface ScrollViewListener {

        void onScrollChanged(CustomHorizontalScrollView scrollView,
                             int x, int y, int oldx, int oldy);
    }

    private ScrollViewListener scrollViewListener = null;

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Listener calls need both a listener and the gate that scrollTox turns off.
        if (scrollViewListener != null&&isCanListener) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets children keep the whole gesture, so a drag on the text strip is not
        // taken over as a horizontal scroll.
        if(isTouchScrollText==true){
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
