/*
 * A TextView used as a draggable range bar inside its parent. Dragging its right half changes its
 * width, dragging its left half moves its left margin while the right edge stays put, and a short,
 * small tap counts as a click. setSize places the bar from start and end fractions of a maximum
 * width. init reads the parent width minus padding, the parent's left padding and the current
 * width, and keeps the layout params. init runs on the first setSize or on a move while maxWidth
 * is still not positive. During a move, the new left and right edges, measured from the parent's
 * left padding, go to OnScrollListener, and the start and end of each touch go to
 * OnTouchScrollTextListener.
 */
package com.lorvilia.editor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

public class ScrollTextView extends TextView {
    private OnScrollListener onScrollListener;
    ViewGroup.MarginLayoutParams params = null;
    /**
     * Zero means not set up yet; setSize replaces the parent-based value with its max argument.
     */
    private int maxWidth;//设计的最大面板长度
    /**
     * Used as the smallest width allowed; init replaces it with the current width, and touch-down
     * sets it only if it is still 0.
     */
    private int normalWidth=200;//默认宽度
    private int startWidth;//点击时的宽度
    /**
     * Edges at touch-down measured from the parent's left padding, the same basis as leftMargin.
     */
    private int startLeft=0,startRight=0;
    private float startX;//点击时的x坐标
    boolean touchRight=false;//点击的是否是右边区域，是的话滑动改变宽度，否则，改变左边距
    long startTime=0;
    private int parentPaddingLeft;//父组件的左内边的宽度

    public ScrollTextView(Context context) {
        super(context);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs the view to be attached to a ViewGroup parent and to have MarginLayoutParams.
     */
    private void init(){
        ViewGroup vg= (ViewGroup) this.getParent();
        maxWidth=vg.getWidth();
        parentPaddingLeft=vg.getPaddingLeft();
        maxWidth =maxWidth -vg.getPaddingLeft()-vg.getPaddingRight();
        normalWidth=this.getWidth();
        // The params object is read once, and later margin changes are written into this same
        // object.
        if(params==null)
            params = (ViewGroup.MarginLayoutParams) ScrollTextView.this.getLayoutParams();


    }

    /**
     *
     * @param scale 标视频总时间的百分比
     */
    public void setSize(double scale, double endScale, int max){
        if(maxWidth ==0){
            init();
        }
       // The given max replaces the width from init, so in this path init only supplies padding,
       // normalWidth and params.
       maxWidth =max;
        System.out.println(scale+"-----"+endScale+"-----"+ maxWidth +"-----"+(this.getText()==null?"":this.getText()));
        // A start of exactly 0 changes neither the margin nor the width.
        if(scale==0){
            return;
        }
         // The start is held back so the smallest width still fits: max 1000, normalWidth 200,
         // scale 0.9 gives 900, which is cut to 800.
         double px= maxWidth *scale;
        if(px+normalWidth> maxWidth){
          px= maxWidth -normalWidth;
        }
        params.leftMargin = (int)px;
        // If the end comes before the start, only the margin is updated.
        if(endScale<scale){
            return;
        }
        // The end is capped at max: endScale 1.2 gives 1200, cut to 1000, so the width is 1000 -
        // 800 = 200.
        double endpx= maxWidth *endScale;
        if(endpx> maxWidth){
            endpx= maxWidth;
        }
        double startpx=px;
        this.setWidth((int)(endpx-startpx));

    }
    public interface OnTouchScrollTextListener{
        void onTouchScrollText(boolean isTouch);
    }
    public interface  OnScrollListener {
        //滑动时回调
        void onScroll(int l,int r, int maxWidth);
        //点击滑动时回调
        void onClick();
    }
    public void setONScrollListener(OnScrollListener onScrollListener){
        this.onScrollListener=onScrollListener;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                //滑动开始
                startTime=System.currentTimeMillis();
                startX=event.getRawX();
                startWidth=getWidth();
                // Edges are taken from the layout and then shifted by the parent's left padding,
                // so they line up with margin values.
                startLeft=getLeft()-parentPaddingLeft;
                startRight=getRight()-parentPaddingLeft;
                if(normalWidth==0){
                    normalWidth=startWidth;
                }
                // Which side is being dragged is chosen once, at touch-down, from the local x
                // against half the width.
                touchRight=event.getX()> getWidth()/2;
                if(listener!=null){
                    listener.onTouchScrollText(true);
                }
                // Returning true on down is what keeps the move and up events coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                //滑动中
                float x=event.getRawX();
                if(maxWidth <=0){
                    //如果宽度未计算，则重新计算

                    init();
                }
                float newwidth;
                if(touchRight){
                     // Dragging the right side changes the width by how far the finger moved and
                     // leaves the margin as it is.
                     newwidth=(startWidth+(x-startX));
                }else{
                    // Dragging the left side moves the margin by the finger's movement, limited to
                    // between 0 and maxWidth - normalWidth. The width becomes startRight - px:
                    // with left 300, right 500 and a 50-pixel drag to the left, the margin is 250
                    // and the width is 250.
                    float px=(startLeft-(startX-x));
                    if(px> maxWidth -normalWidth){
                        px= maxWidth -normalWidth;
                    }
                    if(px<0){
                        px=0;
                    }
                    if(params!=null) {
                        params.leftMargin = (int)px;
                    }

                    newwidth=(startRight-px);
                }
                // The width is always kept between normalWidth and, once it is known, maxWidth.
                if(newwidth<normalWidth){
                    newwidth=normalWidth;
                }
                if( maxWidth >0 && newwidth> maxWidth){
                    newwidth= maxWidth;
                }
                setWidth((int)newwidth);
                System.out.println((touchRight?"滑动右边":"滑动左边")+"新宽度"+(int)newwidth);
                System.out.println("最大宽度的"+maxWidth);
                if(onScrollListener!=null){
                    //返回相对父组件左内边距的左右位置
                    int realleft=getLeft()-parentPaddingLeft;
                    int realright=getRight()-parentPaddingLeft;

                    onScrollListener.onScroll(realleft,realright,maxWidth );
                }


                return true;

            case MotionEvent.ACTION_UP:
                //点击结束
                if(listener!=null){
                    listener.onTouchScrollText(false);
                }
                      long ctm=System.currentTimeMillis();
                      // It counts as a click only if the touch lasted under 200 ms and moved less
                      // than 100 raw pixels across.
                      if(ctm-startTime<200&&onScrollListener!=null){
                         //时间小于200认为是单击事件
                                 //距离差小于100像素才认为是点击
                            if(Math.abs(event.getRawX()-startX)<100){
                                    onScrollListener.onClick();
                            }

                         }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends the touch as UP does, without a click.
                if(listener!=null){
                    listener.onTouchScrollText(false);
                }
                break;

        }

        // Up and cancel events return false, while down and move return true.
        return false;
    }

    public void setCanScroll(boolean canScroll){
    }

    OnTouchScrollTextListener listener;
    public void setOnTouchScrollTextListener(OnTouchScrollTextListener listener){
              this.listener=listener;
    }
}
