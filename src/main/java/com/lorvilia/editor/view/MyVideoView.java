/*
 * A VideoView whose size depends on the source video dimensions passed to setOriginalVideoSize. A
 * landscape source fills the offered width, gets a height from its aspect ratio and is moved down
 * to sit in the middle. In other cases, exact width and height specs give the spec size, or after
 * enableAutoCrop a box from BoxCalculator based on the parent size. Any other case falls back to
 * normal VideoView measuring. Every pass first sets Y back to 0, so an earlier vertical shift does
 * not carry over.
 */
package com.lorvilia.editor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.VideoView;

import com.lorvilia.editor.BoxCalculator;

public class MyVideoView extends VideoView {

    private int originalVideoWidth = 0;
    private int originalVideoHeight = 0;
    private Boolean isAutoCrop = false;
    public boolean isLandscape=false;//是否是横屏视频
    public int screenWidth=-1;//屏幕宽度
    public int offset=0;//正常宽高比的视频播放时距离顶部多远

    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOriginalVideoSize(int w, int h) {
        originalVideoWidth = w;
        originalVideoHeight = h;
        // A square video counts as not landscape and uses the non-landscape paths.
        isLandscape=originalVideoWidth>originalVideoHeight;
    }

    public void enableAutoCrop() {
        isAutoCrop = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d("MyVideoView", "on measure");
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        Log.d("MyVideoView", String.format("MeasureSpec w: %d h: %d", measureWidth, measureHeight));
        resetVideoLayout();
        // Landscape is checked first, so it wins even when the specs are not exact.
        if(isLandscape){ //横向视频拉伸
            scaleByWidth(measureWidth,measureHeight);
        }else if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            scaleByHeight(measureWidth, measureHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    protected void resetVideoLayout() {
        setY(0);
    }

    protected void scaleByWidth(int measureWidth,int measuredHeight) {
        Log.d("MyVideoView", "scale by width");
        //因为是横向视频

        int videoHeight= (int) ((measureWidth/(float)originalVideoWidth)*originalVideoHeight);

        setMeasuredDimension(measureWidth, videoHeight);

        // Centers within the offered height, then moves up by half of offset using integer
        // division: height 1920, video 607, offset 100 gives 656.5 - 50 = 606.5.
        setY((measuredHeight-videoHeight)/2f-Math.abs(offset)/2);
    }

    protected void scaleByHeight(int measuredWidth, int measuredHeight) {
        int w = measuredWidth;
        int h = measuredHeight;
        // With auto-crop on, the spec size is replaced by the parent's current size before the box
        // is worked out, so the parent must be a View.
        if (isAutoCrop) {
            View parent = (View) getParent();
            w = parent.getWidth();
            h = parent.getHeight();
            BoxCalculator boxCalculator = new BoxCalculator(w, h);
            BoxCalculator.Box resizedBox = boxCalculator.where(originalVideoWidth, originalVideoHeight);
            w = resizedBox.width;
            h = resizedBox.height;
        }

        Log.d("MyVideoView", String.format("scale by height, w: %d, h: %d", w, h));

        setMeasuredDimension(w, h);
    }
}
