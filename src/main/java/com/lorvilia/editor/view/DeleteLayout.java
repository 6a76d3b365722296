/*
 * A linear layout that, on a long press, shows a delete popup near a separate anchor view and then
 * sends its own String tag to a listener when the popup is tapped. onTouchEvent stores the raw
 * touch-down point, and the long-click handler uses it as the popup's x offset, pulled back if the
 * popup would run past the right side of the screen. The popup is made on the first long press and
 * used again after that. Its click handler reads the tag when it is tapped, so it reports whatever
 * tag is set at that moment.
 */
package com.lorvilia.editor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class DeleteLayout extends LinearLayout {

    private OnClickDeleteListener listener;
    private View tagView;

    public DeleteLayout(Context context) {
        super(context);
        init(context);
    }

    public DeleteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DeleteLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setOnClickDeleteListener(OnClickDeleteListener listener) {
        this.listener = listener;
    }

    private float downX;
    private float downY;



    public interface OnClickDeleteListener {
        void onClickDeleteVideo(String viewTag);
    }

    private View locationView;
    DeletePopupWindow mWindow;
    /**
     * Sets up the long-click handler; the anchor from setLocationView and a non-empty String tag
     * must be in place before a long press does anything.
     */
    private void init(final Context context){
        tagView = this;
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String tag = (String) tagView.getTag();
                // Returning false leaves the long press unconsumed when there is no anchor or no
                // usable tag.
                if (locationView == null || tag == null || !(tag.length() > 0)) return false;
                int i = (int)downX ;
                if(mWindow==null){
                    mWindow=new DeletePopupWindow(context);
                    mWindow.getContentView().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // If no listener is set, a tap does nothing and the popup stays open.
                            if (listener != null) {
                                String tag = (String) tagView.getTag();
                                listener.onClickDeleteVideo(tag);
                                if(mWindow.isShowing()){
                                    mWindow.dismiss();
                                }
                            }
                        }
                    });
                }
                /*
                * 小窗口默认的靠左边展示的，大于屏幕宽度的一半的弹窗大部分都会超屏，所以要控制一下x坐标
                * 由于超屏时，超的是x坐标的值，所以得需要真实的x坐标值，而不是显示出来的x坐标
                * */
                int maxX=(int)(context.getResources().getDisplayMetrics().widthPixels-Math.abs(mWindow.getContentView().getMeasuredWidth())/2.0);
                // The x offset is capped at the screen width minus half the popup's measured
                // width: on a 1080-pixel screen with a 400-pixel popup, the cap is 880, so a touch
                // at 950 uses 880.
                if(downX>maxX){
                    i=maxX;
                }

                // showAsDropDown places the popup below the anchor's bottom-left corner, so the
                // negative y lifts it above the anchor: anchor 100 and this layout 140 give -(100
                // + 100) = -200.
                mWindow.showAsDropDown(locationView, i, (int)(-locationView.getHeight()-getHeight()/1.4));
                return true;
            }
        });
    }

    public void setLocationView(View view){
        locationView = view;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            // Raw screen coordinates are used, the same units as the screen-width limit used when
            // the popup is shown.
            downX = event.getRawX();
            downY = event.getRawY();
        }
        return super.onTouchEvent(event);
    }
}
