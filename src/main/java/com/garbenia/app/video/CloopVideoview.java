/*
 * Video player built on GSYVideoPlayer's standard view that uses its own layout and turns off
 * several touch behaviours: double-tap does nothing, full-screen swipes no longer seek or change
 * volume or brightness, and the control-overlay auto-hide timer never starts or cancels. A cover
 * view from the layout starts hidden and is toggled by setCoverShow.
 */
package com.garbenia.app.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.garbenia.app.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class CloopVideoview extends StandardGSYVideoPlayer{
    private RelativeLayout relativeLayoutCover;

    public CloopVideoview(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public CloopVideoview(Context context) {
        super(context);
    }

    public CloopVideoview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void touchDoubleUp() {

    }

    @Override
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        super.touchSurfaceMoveFullLogic(absDeltaX, absDeltaY);
        //不给触摸快进，如果需要，屏蔽下方代码即可
        mChangePosition = false;

        //不给触摸音量，如果需要，屏蔽下方代码即可
        mChangeVolume = false;

        // Also clears mLockCurScreen after the parent's move handling.
        mLockCurScreen = false;

        //不给触摸亮度，如果需要，屏蔽下方代码即可
        mBrightness = false;
    }

    @Override
    protected void cancelDismissControlViewTimer() {
    }

    @Override
    protected void startDismissControlViewTimer() {
        //屏蔽掉
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_layout_cloop;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //noinspection ResourceType
        relativeLayoutCover = (RelativeLayout) findViewById(R.id.fl_video_cover);
        // Needs fl_video_cover in video_layout_cloop; the cover starts hidden.
        setCoverShow(false);
    }

    /**
     * 需要在 onFinishInflate() 之后设置才有效
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Clicks go to the video surface container, and its touch listener is cleared so the
        // player's own touch handling there no longer runs.
        mTextureViewContainer.setOnClickListener(l);
        mTextureViewContainer.setOnTouchListener(null);
    }

    public void setCoverShow(boolean b){
        if(b){
            relativeLayoutCover.setVisibility(VISIBLE);
        }else{
            relativeLayoutCover.setVisibility(GONE);
        }
    }

}
